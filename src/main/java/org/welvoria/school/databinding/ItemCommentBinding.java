/*
 * Typed binding for the item_comment row: it holds the avatar, author, content and date views,
 * plus a comment variable whose text fields the Impl writes into the three text views.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ir.hamiResane.lib.view.CircleImageView;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.commnet.Comments;

/** The binding of layout/item_comment.xml. */
public abstract class ItemCommentBinding extends ViewDataBinding {
  /**
   * The Impl's executeBindings writes only the three text views and never this avatar.
   */
  public final CircleImageView imvMessageAvatar;
  public final TextView tvCommentAuthor;
  public final TextView tvCommentContent;
  public final TextView tvCommentDate;
  /**
   * Backing field for setComment. getComment returns the new comment even before the row's texts
   * show it.
   */
  protected Comments mComment;

  protected ItemCommentBinding(DataBindingComponent component, View root, CircleImageView imvMessageAvatar, TextView tvCommentAuthor, TextView tvCommentContent, TextView tvCommentDate) {
    super(component, root);
    this.imvMessageAvatar = imvMessageAvatar;
    this.tvCommentAuthor = tvCommentAuthor;
    this.tvCommentContent = tvCommentContent;
    this.tvCommentDate = tvCommentDate;
  }

  public abstract void setComment(Comments comment);

  public Comments getComment() {
    return mComment;
  }

  /**
   * For list rows pass attachToRoot false, since the list adds each row itself.
   */
  public static ItemCommentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_comment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
