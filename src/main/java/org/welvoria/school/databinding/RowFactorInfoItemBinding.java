/*
 * Binding base of the row_factor_info_item layout, which binds no views or variables; callers get
 * an instance only through inflate below.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/row_factor_info_item.xml. */
public abstract class RowFactorInfoItemBinding extends ViewDataBinding {

  protected RowFactorInfoItemBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * root and attachToRoot pass straight through, and the component is whatever DataBindingUtil
   * holds as default.
   */
  public static RowFactorInfoItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.row_factor_info_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
