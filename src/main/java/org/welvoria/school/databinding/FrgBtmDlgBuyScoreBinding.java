/*
 * Typed binding for the frg_btm_dlg_buy_score layout: inflate asks ViewDataBinding's
 * inflateInternal for the layout with the default DataBindingComponent and returns a concrete
 * subclass. It has no view fields or variables, so the inflated view is reached through getRoot().
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/frg_btm_dlg_buy_score.xml. */
public abstract class FrgBtmDlgBuyScoreBinding extends ViewDataBinding {

  protected FrgBtmDlgBuyScoreBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static FrgBtmDlgBuyScoreBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.frg_btm_dlg_buy_score, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
