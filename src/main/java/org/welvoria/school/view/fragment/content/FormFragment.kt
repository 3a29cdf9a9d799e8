/*
 * Keeps the setup of a form screen in companion fields that every FormFragment shares. newInstance
 * stores the model, form id, API link and method, and seeds formEntity with one empty entry per
 * field name.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.form.Form

class FormFragment : BaseFragment() {

    companion object {
        private var pageNumber = 0
        var data: TileAdapterModel = TileAdapterModel()
        var formId = ""
        var apiLink = ""
        var apiMethod = ""
        /**
         * Maps field name to entered value; nothing here clears it, so each newInstance adds or
         * resets keys and keeps any others.
         */
        private var formEntity = mutableMapOf<String, String>()

        fun newInstance(data: TileAdapterModel, formId: String, apiLink: String,
                        apiMethod: String, formData: Form): FormFragment {
            val args = Bundle()
            Companion.data = data
            Companion.formId = formId
            Companion.apiLink = apiLink
            Companion.apiMethod = apiMethod
            // start every field of every page with an empty value
            formData.pages!!.forEach {
                // The !! calls throw NullPointerException when pages or a page's fields is null; a
                // name used on two pages maps to one entry.
                it.fields!!.forEach {
                    formEntity.put(it.fieldName, "")
                }
            }
            val fragment = FormFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
