/*
 * Binding base of the item_message_send layout, with no bound views or variables; the inflate call
 * below is its only entry point.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/item_message_send.xml. */
public abstract class ItemMessageSendBinding extends ViewDataBinding {

  protected ItemMessageSendBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * The caller's root and attachToRoot pass through unchanged, and DataBindingUtil's default
   * component is used.
   */
  public static ItemMessageSendBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_message_send, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
