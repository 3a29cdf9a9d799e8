/*
 * Base binding of a receipt cart row, holding the three product views of row_receipt_cart_list and
 * the Product they display. The Impl's setProduct stores mProduct and requests a rebind, and
 * executeBindings then writes the type, count and price.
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
import org.welvoria.school.mvvm.data.models.local.shop.Product;

/** The binding of layout/row_receipt_cart_list.xml. */
public abstract class RowReceiptCartListBinding extends ViewDataBinding {
  public final TextView tvProductType;
  public final TextView tvProductCount;
  public final TextView tvProductPrice;
  /**
   * Null until setProduct is first called; getProduct returns it as stored.
   */
  protected Product mProduct;

  protected RowReceiptCartListBinding(DataBindingComponent component, View root, TextView tvProductType, TextView tvProductCount, TextView tvProductPrice) {
    super(component, root);
    this.tvProductType = tvProductType;
    this.tvProductCount = tvProductCount;
    this.tvProductPrice = tvProductPrice;
  }

  public abstract void setProduct(Product product);

  public Product getProduct() {
    return mProduct;
  }

  /**
   * Inflates row_receipt_cart_list using DataBindingUtil's default component.
   */
  public static RowReceiptCartListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.row_receipt_cart_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
