/*
 * Binding base of the partial_reply_comment layout, which has no bound views or variables, so the
 * inflate call below is all it offers.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/partial_reply_comment.xml. */
public abstract class PartialReplyCommentBinding extends ViewDataBinding {

  protected PartialReplyCommentBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  /**
   * root and attachToRoot reach the inflater as passed, and DataBindingUtil's default component
   * goes with them.
   */
  public static PartialReplyCommentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.partial_reply_comment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
