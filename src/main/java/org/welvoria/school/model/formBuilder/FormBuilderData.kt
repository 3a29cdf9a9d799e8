package org.welvoria.school.model.formBuilder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The form the form-element tiles belong to; multi-send forms overwrite the stored values.
 */
class FormBuilderData : Serializable {
    @Expose
    @SerializedName("formId")
    var formId: Int = 0

    @Expose
    @SerializedName("isMultiSend")
    var isMultiSend: Boolean = false
}
