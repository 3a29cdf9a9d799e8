package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/fragment_discussion.xml by id and writes its variables into them. */
public class FragmentDiscussionBindingImpl extends FragmentDiscussionBinding {

  public FragmentDiscussionBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
