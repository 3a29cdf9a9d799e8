/*
 * Typed binding for the dialog_rating layout: it holds the send, cancel, comment and star views
 * that the Impl constructor finds. It also holds two variables, a sending flag and the rated tile;
 * the Impl implements their setters, and each setter schedules a rebind.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;
import org.welvoria.school.model.TileAdapterModel;

/** The binding of layout/dialog_rating.xml. */
public abstract class DialogRatingBinding extends ViewDataBinding {
  public final Button btnSendRate;
  public final EditText edRateCommentTxt;
  public final RatingBar rbRateStar;
  public final Button btnCancelDialog;
  /**
   * isSending reads this field straight back, so the getter shows a new value at once, before the
   * rebind reaches the views.
   */
  protected boolean mSending;
  protected TileAdapterModel mTileData;

  protected DialogRatingBinding(DataBindingComponent component, View root, Button btnSendRate, EditText edRateCommentTxt, RatingBar rbRateStar, Button btnCancelDialog) {
    super(component, root);
    this.btnSendRate = btnSendRate;
    this.edRateCommentTxt = edRateCommentTxt;
    this.rbRateStar = rbRateStar;
    this.btnCancelDialog = btnCancelDialog;
  }

  public abstract void setSending(boolean sending);

  public boolean isSending() {
    return mSending;
  }

  public abstract void setTileData(TileAdapterModel tileData);

  public TileAdapterModel getTileData() {
    return mTileData;
  }

  /**
   * Returns a subclass instance. The base class never looks views up itself, so the four fields
   * hold whatever its subclass constructor passed in.
   */
  public static DialogRatingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.dialog_rating, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
