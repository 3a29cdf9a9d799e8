package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/partial_reply_message.xml by id and writes its variables into them. */
public class PartialReplyMessageBindingImpl extends PartialReplyMessageBinding {

  public PartialReplyMessageBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
