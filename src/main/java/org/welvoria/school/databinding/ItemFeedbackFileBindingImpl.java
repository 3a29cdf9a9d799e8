package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/item_feedback_file.xml by id and writes its variables into them. */
public class ItemFeedbackFileBindingImpl extends ItemFeedbackFileBinding {

  public ItemFeedbackFileBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
