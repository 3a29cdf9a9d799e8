/*
 * Finds the receipt list and the pay button by id, and hands the adapter variable to the list on
 * each binding pass.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** Finds the views of layout/fragment_receipt_cart.xml by id and writes its variables into them. */
public class FragmentReceiptCartBindingImpl extends FragmentReceiptCartBinding {

  public FragmentReceiptCartBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.rc_receipt_cart), root.findViewById(R.id.btn_pay_receipt));
  }

  @Override
  public void setReceiptCartAdapter(RecyclerView.Adapter receiptCartAdapter) {
    mReceiptCartAdapter = receiptCartAdapter;
    // This only schedules the pass, so the list keeps its old adapter until executeBindings runs.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // A null adapter leaves the list with no adapter.
    rcReceiptCart.setAdapter(mReceiptCartAdapter);
  }
}
