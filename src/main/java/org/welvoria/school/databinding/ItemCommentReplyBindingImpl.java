package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/item_comment_reply.xml by id and writes its variables into them. */
public class ItemCommentReplyBindingImpl extends ItemCommentReplyBinding {

  public ItemCommentReplyBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
