/*
 * Looks up the shopping list and the invoice button by id, and on each binding pass places the
 * held adapter on the list.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** Finds the views of layout/fragment_shopping_cart.xml by id and writes its variables into them. */
public class FragmentShoppingCartBindingImpl extends FragmentShoppingCartBinding {

  public FragmentShoppingCartBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.rc_shopping_list), root.findViewById(R.id.btn_create_invoice));
  }

  @Override
  public void setShoppingAdapter(RecyclerView.Adapter shoppingAdapter) {
    mShoppingAdapter = shoppingAdapter;
    // The list picks up the adapter only on the next binding pass, or sooner if
    // executePendingBindings is called.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // A null adapter leaves the list without one.
    rcShoppingList.setAdapter(mShoppingAdapter);
  }
}
