package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/dialog_file_type.xml by id and writes its variables into them. */
public class DialogFileTypeBindingImpl extends DialogFileTypeBinding {

  public DialogFileTypeBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
