package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/partial_reply_comment.xml by id and writes its variables into them. */
public class PartialReplyCommentBindingImpl extends PartialReplyCommentBinding {

  public PartialReplyCommentBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
