/*
 * Typed binding for the fragment_shopping_cart layout: it exposes the shopping list and the
 * create-invoice button, plus a shoppingAdapter variable that the Impl attaches to the list when
 * the bindings run.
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

/** The binding of layout/fragment_shopping_cart.xml. */
public abstract class FragmentShoppingCartBinding extends ViewDataBinding {
  public final RecyclerView rcShoppingList;
  public final Button btnCreateInvoice;
  /**
   * Set only through setShoppingAdapter. getShoppingAdapter reads it back directly, so it can
   * return an adapter the list has not received yet.
   */
  protected RecyclerView.Adapter mShoppingAdapter;

  protected FragmentShoppingCartBinding(DataBindingComponent component, View root, RecyclerView rcShoppingList, Button btnCreateInvoice) {
    super(component, root);
    this.rcShoppingList = rcShoppingList;
    this.btnCreateInvoice = btnCreateInvoice;
  }

  public abstract void setShoppingAdapter(RecyclerView.Adapter shoppingAdapter);

  public RecyclerView.Adapter getShoppingAdapter() {
    return mShoppingAdapter;
  }

  /**
   * Pass attachToRoot false when the caller adds the inflated view itself; root then only supplies
   * layout params.
   */
  public static FragmentShoppingCartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_shopping_cart, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
