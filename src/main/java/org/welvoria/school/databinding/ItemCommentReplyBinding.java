/*
 * Typed binding for the item_comment_reply layout: inflate passes the layout id and the default
 * DataBindingComponent to ViewDataBinding's inflateInternal, which returns a concrete subclass.
 * The binding exposes no views or variables, so callers use getRoot() alone.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/item_comment_reply.xml. */
public abstract class ItemCommentReplyBinding extends ViewDataBinding {

  protected ItemCommentReplyBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static ItemCommentReplyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_comment_reply, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
