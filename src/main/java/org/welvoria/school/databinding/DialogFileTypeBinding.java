/*
 * Typed binding for the dialog_file_type layout: inflate hands the layout id and the default
 * DataBindingComponent to ViewDataBinding's inflateInternal, which returns a concrete subclass. It
 * exposes no views or variables, so callers use only getRoot().
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/dialog_file_type.xml. */
public abstract class DialogFileTypeBinding extends ViewDataBinding {

  protected DialogFileTypeBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static DialogFileTypeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.dialog_file_type, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
