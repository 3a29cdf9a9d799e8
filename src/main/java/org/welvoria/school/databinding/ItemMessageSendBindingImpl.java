package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Finds the views of layout/item_message_send.xml by id and writes its variables into them. */
public class ItemMessageSendBindingImpl extends ItemMessageSendBinding {

  public ItemMessageSendBindingImpl(DataBindingComponent component, View root) {
    super(component, root);
  }

  @Override
  protected void executeBindings() {
  }
}
