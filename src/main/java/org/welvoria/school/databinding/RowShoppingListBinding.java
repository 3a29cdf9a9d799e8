/*
 * Base binding of a shopping list row, holding three product text views, three buttons and the
 * Product shown. The Impl fills only the text views from mProduct when a rebind runs. The plus,
 * minus and delete buttons are public fields the binding never writes to, so any click handling
 * must be attached through them by whoever holds the binding.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.shop.Product;

/** The binding of layout/row_shopping_list.xml. */
public abstract class RowShoppingListBinding extends ViewDataBinding {
  public final TextView tvProductType;
  public final TextView tvProductCount;
  public final TextView tvProductPrice;
  public final ImageButton btnProductPlus;
  public final ImageButton btnProductMinus;
  public final ImageButton btnProductDelete;
  /**
   * Set through setProduct, which also requests the rebind; it is null before the first call.
   */
  protected Product mProduct;

  protected RowShoppingListBinding(DataBindingComponent component, View root, TextView tvProductType, TextView tvProductCount, TextView tvProductPrice, ImageButton btnProductPlus, ImageButton btnProductMinus, ImageButton btnProductDelete) {
    super(component, root);
    this.tvProductType = tvProductType;
    this.tvProductCount = tvProductCount;
    this.tvProductPrice = tvProductPrice;
    this.btnProductPlus = btnProductPlus;
    this.btnProductMinus = btnProductMinus;
    this.btnProductDelete = btnProductDelete;
  }

  public abstract void setProduct(Product product);

  public Product getProduct() {
    return mProduct;
  }

  /**
   * Inflates row_shopping_list with the default component; attachToRoot decides whether the row is
   * added to root.
   */
  public static RowShoppingListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.row_shopping_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
