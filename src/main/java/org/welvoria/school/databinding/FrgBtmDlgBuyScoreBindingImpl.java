package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/frg_btm_dlg_buy_score.xml by id and writes its variables into them. */
public class FrgBtmDlgBuyScoreBindingImpl extends FrgBtmDlgBuyScoreBinding {

  public FrgBtmDlgBuyScoreBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
