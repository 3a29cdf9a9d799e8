package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/fragment_bottom_pay_dialog.xml by id and writes its variables into them. */
public class FragmentBottomPayDialogBindingImpl extends FragmentBottomPayDialogBinding {

  public FragmentBottomPayDialogBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
