/*
 * Typed binding for the fragment_discussion layout, reached only through inflate, which has
 * ViewDataBinding's inflateInternal build the concrete subclass with the default
 * DataBindingComponent. It carries no view fields or variables; the inflated view is reached with
 * getRoot().
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/fragment_discussion.xml. */
public abstract class FragmentDiscussionBinding extends ViewDataBinding {

  protected FragmentDiscussionBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static FragmentDiscussionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_discussion, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
