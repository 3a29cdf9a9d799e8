/*
 * Binding base of the item_message_receive layout, which exposes no views and no variables, so
 * inflating it is all a caller can do with it.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/item_message_receive.xml. */
public abstract class ItemMessageReceiveBinding extends ViewDataBinding {

  protected ItemMessageReceiveBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * root and attachToRoot go to the inflater as given, with the component that DataBindingUtil
   * holds as default.
   */
  public static ItemMessageReceiveBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_message_receive, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
