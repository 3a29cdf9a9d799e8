/*
 * Typed binding for the fragment_bottom_pay_dialog layout, with no view fields or variables; the
 * inflated view is reached through getRoot().
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/fragment_bottom_pay_dialog.xml. */
public abstract class FragmentBottomPayDialogBinding extends ViewDataBinding {

  protected FragmentBottomPayDialogBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * With attachToRoot false, root only lends layout params and the caller adds the view itself.
   */
  public static FragmentBottomPayDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_bottom_pay_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
