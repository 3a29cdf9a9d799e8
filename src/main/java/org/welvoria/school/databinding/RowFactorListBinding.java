/*
 * Base binding of a factor list row, holding four text views from row_factor_list and the Factors
 * item they show. Values reach the views only through setFactor in the Impl, which stores mFactor
 * and triggers a rebind, and getFactor returns the last item set, or null before any.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.shop.Factors;

/** The binding of layout/row_factor_list.xml. */
public abstract class RowFactorListBinding extends ViewDataBinding {
  public final TextView tvFactorTitle;
  public final TextView tvFactorNumber;
  public final TextView tvFactorPrice;
  /**
   * Shown or hidden by the factor's paid flag instead of being given text.
   */
  public final TextView tvFactorPaid;
  protected Factors mFactor;

  protected RowFactorListBinding(DataBindingComponent component, View root, TextView tvFactorTitle, TextView tvFactorNumber, TextView tvFactorPrice, TextView tvFactorPaid) {
    super(component, root);
    this.tvFactorTitle = tvFactorTitle;
    this.tvFactorNumber = tvFactorNumber;
    this.tvFactorPrice = tvFactorPrice;
    this.tvFactorPaid = tvFactorPaid;
  }

  public abstract void setFactor(Factors factor);

  public Factors getFactor() {
    return mFactor;
  }

  /**
   * Uses DataBindingUtil's default component.
   */
  public static RowFactorListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.row_factor_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
