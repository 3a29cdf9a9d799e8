package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/fragment_replies.xml by id and writes its variables into them. */
public class FragmentRepliesBindingImpl extends FragmentRepliesBinding {

  public FragmentRepliesBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
