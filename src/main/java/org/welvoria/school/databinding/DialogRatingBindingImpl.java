/*
 * Fills DialogRatingBinding by looking up its four views by id, and shows the sending flag on the
 * send button.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;
import org.welvoria.school.model.TileAdapterModel;

/** Finds the views of layout/dialog_rating.xml by id and writes its variables into them. */
public class DialogRatingBindingImpl extends DialogRatingBinding {

  public DialogRatingBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.btn_send_rate), root.findViewById(R.id.ed_rate_comment_txt), root.findViewById(R.id.rb_rate_star), root.findViewById(R.id.btn_cancel_dialog));
  }

  @Override
  public void setSending(boolean sending) {
    mSending = sending;
    // requestRebind only schedules executeBindings, so the button changes on the next binding pass
    // or when executePendingBindings is called.
    requestRebind();
  }

  @Override
  public void setTileData(TileAdapterModel tileData) {
    mTileData = tileData;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // For example, setSending(true) disables the send button once the rebind runs, and
    // setSending(false) enables it again.
    btnSendRate.setEnabled(!mSending);
  }
}
