package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/row_factor_info_item.xml by id and writes its variables into them. */
public class RowFactorInfoItemBindingImpl extends RowFactorInfoItemBinding {

  public RowFactorInfoItemBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
