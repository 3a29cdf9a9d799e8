package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/fragment_feedback.xml by id and writes its variables into them. */
public class FragmentFeedbackBindingImpl extends FragmentFeedbackBinding {

  public FragmentFeedbackBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
