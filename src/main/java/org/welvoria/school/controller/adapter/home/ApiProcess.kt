package org.welvoria.school.controller.adapter.home

import java.util.concurrent.atomic.AtomicReference
import org.welvoria.school.model.themeBuilder.DynamicApiResult

/**
 * The latest template and rate answers; home rows watch them and draw the entry under their key
 * (optionData) once it arrives.
 */
class ApiProcess private constructor() {
    val templateApiResult = AtomicReference(DynamicApiResult())
    val rateApiResult = AtomicReference(DynamicApiResult())

    /** Adds an answer, under its key, to one of the holders above. */
    fun put(holder: AtomicReference<DynamicApiResult>, r: DynamicApiResult) = holder.updateAndGet { old ->
        DynamicApiResult().apply { apiAddress = r.apiAddress; result = r.result; optionData = HashMap(old.optionData).also { it[r.apiAddress] = r.result } }
    }

    companion object {
        private val instance = ApiProcess()

        fun getInstance() = instance
    }
}
