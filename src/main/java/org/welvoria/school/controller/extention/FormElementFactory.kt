/*
 * Decodes a form element from the tile's eventData and builds the matching input in its container:
 * a RadioGroup for single choice, a column of CheckBoxes for multiple choice, and an EditText for
 * any other field type. Every change saves the field's new value through the form builder DAO on
 * the IO dispatcher, keyed by the form's id and the element's field name. The container's earlier
 * views are removed before the new input is added.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.form.FieldTypeEnum
import org.welvoria.school.model.form.PropertiesEnum
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.formBuilder.FormElementData

/**
 * Builds a form element tile's input into its container: a single or multiple choice from the
 * element's items, or a text box. What the user enters is stored as the field's value of the form,
 * from which the form is sent.
 */
fun formElementFactory(context: Context, container: RelativeLayout, tile: TileAdapterModel, form: FormBuilderData) {
    val element = Gson().fromJson(tile.eventData, FormElementData::class.java)
    // Each save starts its own GlobalScope coroutine, so saves are not cancelled with the view,
    // and quick successive edits run independently on the IO threads with no guaranteed order.
    val save = { value: String ->
        GlobalScope.launch(Dispatchers.IO) {
            MApp.database!!.formBuilderDao.updateFormElement(value, form.formId, element.fieldName)
        }
    }
    val items = element.items.orEmpty()
    val input = when (element.fieldType) {
        FieldTypeEnum.SingleSelectField.name -> RadioGroup(context).apply {
            items.forEach { item ->
                addView(RadioButton(context).apply {
                    text = item.value
                    // A single choice is stored as the chosen item's id, so the button whose item
                    // id equals the stored value starts checked.
                    isChecked = item.id == element.fieldValue
                    setOnClickListener { save(item.id) }
                })
            }
        }
        FieldTypeEnum.MultiSelectField.name -> LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // A multiple choice is stored as item ids joined by commas; splitting an empty value
            // yields one empty string, which the filter drops, so nothing starts checked. For
            // example, "a,b" checks items a and b, and unchecking b then saves "a".
            val chosen = element.fieldValue.split(",").filter { it.isNotEmpty() }.toMutableSet()
            items.forEach { item ->
                addView(CheckBox(context).apply {
                    text = item.value
                    isChecked = item.id in chosen
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) chosen.add(item.id) else chosen.remove(item.id)
                        save(chosen.joinToString(","))
                    }
                })
            }
        }
        else -> EditText(context).apply {
            setText(element.fieldValue)
            hint = element.properties.orEmpty().firstOrNull { it.id == PropertiesEnum.Placeholder.name }?.value
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    save(s.toString())
                }
            })
        }
    }
    container.removeAllViews()
    container.addView(input, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
}
