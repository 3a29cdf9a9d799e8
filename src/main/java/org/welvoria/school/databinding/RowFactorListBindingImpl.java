/*
 * Looks up the four factor views once in the constructor. On each rebind it copies title, number
 * and price into them and shows the paid label only for a paid factor.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.shop.Factors;

/** Finds the views of layout/row_factor_list.xml by id and writes its variables into them. */
public class RowFactorListBindingImpl extends RowFactorListBinding {

  public RowFactorListBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.tv_factor_title), root.findViewById(R.id.tv_factor_number), root.findViewById(R.id.tv_factor_price), root.findViewById(R.id.tv_factor_paid));
  }

  @Override
  public void setFactor(Factors factor) {
    mFactor = factor;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // A null factor leaves the views as they were, so the row still shows its previous factor.
    if (mFactor != null) {
      tvFactorTitle.setText(mFactor.getTitle());
      tvFactorNumber.setText(mFactor.getFactorNumber());
      tvFactorPrice.setText(mFactor.getPrice());
      tvFactorPaid.setVisibility(mFactor.isPaid() ? View.VISIBLE : View.GONE);
    }
  }
}
