/*
 * Typed binding for the fragment_receipt_cart layout: it exposes the receipt list and the pay
 * button, plus a receiptCartAdapter variable that the Impl installs on the list.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** The binding of layout/fragment_receipt_cart.xml. */
public abstract class FragmentReceiptCartBinding extends ViewDataBinding {
  public final RecyclerView rcReceiptCart;
  public final Button btnPayReceipt;
  /**
   * Only the Impl setter writes this field. getReceiptCartAdapter returns the new adapter at once,
   * even before the list has received it.
   */
  protected RecyclerView.Adapter mReceiptCartAdapter;

  protected FragmentReceiptCartBinding(DataBindingComponent component, View root, RecyclerView rcReceiptCart, Button btnPayReceipt) {
    super(component, root);
    this.rcReceiptCart = rcReceiptCart;
    this.btnPayReceipt = btnPayReceipt;
  }

  public abstract void setReceiptCartAdapter(RecyclerView.Adapter receiptCartAdapter);

  public RecyclerView.Adapter getReceiptCartAdapter() {
    return mReceiptCartAdapter;
  }

  /**
   * With attachToRoot true the view is added to root; with false, root only supplies layout
   * params.
   */
  public static FragmentReceiptCartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_receipt_cart, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
