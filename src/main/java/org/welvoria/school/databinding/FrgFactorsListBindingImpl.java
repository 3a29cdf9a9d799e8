/*
 * Looks up rcFactorsList by id and sets the held adapter on it on each binding pass.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** Finds the views of layout/frg_factors_list.xml by id and writes its variables into them. */
public class FrgFactorsListBindingImpl extends FrgFactorsListBinding {

  public FrgFactorsListBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.rc_factors_list));
  }

  @Override
  public void setFactorsAdapter(RecyclerView.Adapter factorsAdapter) {
    mFactorsAdapter = factorsAdapter;
    // The adapter reaches the list only on the next pass, not inside this call;
    // executePendingBindings forces that pass.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    rcFactorsList.setAdapter(mFactorsAdapter);
  }
}
