/*
 * Typed binding for the item_feedback_file layout: inflate hands the layout id and the default
 * DataBindingComponent to inflateInternal and returns the concrete subclass it builds. No view
 * fields or variables are exposed, so getRoot() is the only way to reach the view.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/item_feedback_file.xml. */
public abstract class ItemFeedbackFileBinding extends ViewDataBinding {

  protected ItemFeedbackFileBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static ItemFeedbackFileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_feedback_file, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
