/*
 * Finds the three product views once and, on each rebind, writes the product's type, count and
 * price into them as text.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.shop.Product;

/** Finds the views of layout/row_receipt_cart_list.xml by id and writes its variables into them. */
public class RowReceiptCartListBindingImpl extends RowReceiptCartListBinding {

  public RowReceiptCartListBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.tv_product_type), root.findViewById(R.id.tv_product_count), root.findViewById(R.id.tv_product_price));
  }

  @Override
  public void setProduct(Product product) {
    mProduct = product;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Nothing is written when no product is set, so the views keep their old values.
    if (mProduct != null) {
      tvProductType.setText(mProduct.getProductType());
      // String.valueOf gives plain digits with no grouping or currency, so a price of 125000 shows
      // as "125000".
      tvProductCount.setText(String.valueOf(mProduct.getProductCount()));
      tvProductPrice.setText(String.valueOf(mProduct.getProductPrice()));
    }
  }
}
