/*
 * Typed binding for fragment_feedback: inflate resolves the layout through inflateInternal and the
 * default DataBindingComponent, and returns a concrete subclass. It has no fields or variables, so
 * its binding pass writes nothing, and callers use getRoot() for the inflated view.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;

/** The binding of layout/fragment_feedback.xml. */
public abstract class FragmentFeedbackBinding extends ViewDataBinding {

  protected FragmentFeedbackBinding(DataBindingComponent component, View root) {
    super(component, root);
  }

  public static FragmentFeedbackBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_feedback, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
