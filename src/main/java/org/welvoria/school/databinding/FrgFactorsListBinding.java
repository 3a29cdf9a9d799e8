/*
 * Typed binding for the frg_factors_list layout: it has a single list, rcFactorsList, and a
 * factorsAdapter variable that the Impl places on the list when the bindings run.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** The binding of layout/frg_factors_list.xml. */
public abstract class FrgFactorsListBinding extends ViewDataBinding {
  public final RecyclerView rcFactorsList;
  /**
   * Holds the adapter between setFactorsAdapter and the binding pass, so getFactorsAdapter may
   * return an adapter the list does not use yet.
   */
  protected RecyclerView.Adapter mFactorsAdapter;

  protected FrgFactorsListBinding(DataBindingComponent component, View root, RecyclerView rcFactorsList) {
    super(component, root);
    this.rcFactorsList = rcFactorsList;
  }

  public abstract void setFactorsAdapter(RecyclerView.Adapter factorsAdapter);

  public RecyclerView.Adapter getFactorsAdapter() {
    return mFactorsAdapter;
  }

  /**
   * With attachToRoot false, adding the view is left to the caller.
   */
  public static FrgFactorsListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.frg_factors_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
