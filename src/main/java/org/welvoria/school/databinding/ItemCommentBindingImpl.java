/*
 * Looks up the row's four views by id and, on each binding pass, copies the author, content and
 * date from the comment into the text views.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.commnet.Comments;

/** Finds the views of layout/item_comment.xml by id and writes its variables into them. */
public class ItemCommentBindingImpl extends ItemCommentBinding {

  public ItemCommentBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.imv_message_avatar), root.findViewById(R.id.tv_comment_author), root.findViewById(R.id.tv_comment_content), root.findViewById(R.id.tv_comment_date));
  }

  @Override
  public void setComment(Comments comment) {
    mComment = comment;
    // This schedules the binding pass rather than writing the texts at once.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // With a null comment nothing is written, so the views keep the texts they last showed.
    if (mComment != null) {
      tvCommentAuthor.setText(mComment.getUserAuthor());
      tvCommentContent.setText(mComment.getContent());
      tvCommentDate.setText(mComment.getDate());
    }
  }
}
