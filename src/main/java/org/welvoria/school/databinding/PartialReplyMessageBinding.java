/*
 * Binding base of the partial_reply_message layout, with neither bound views nor variables; the
 * inflate call below is its only entry point.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/partial_reply_message.xml. */
public abstract class PartialReplyMessageBinding extends ViewDataBinding {

  protected PartialReplyMessageBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * The caller's root and attachToRoot go to the inflater unchanged, along with DataBindingUtil's
   * default component.
   */
  public static PartialReplyMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.partial_reply_message, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
