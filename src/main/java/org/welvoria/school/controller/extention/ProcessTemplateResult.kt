package org.welvoria.school.controller.extention

import com.google.gson.Gson
import org.welvoria.school.controller.adapter.home.ApiProcess
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.DynamicApiResult

/**
 * Stores the answer (the processed tile) and hands its rows to the home rows that poll ApiProcess
 * for them.
 */
suspend fun processTemplateResult(result: DynamicApiResult) {
    insertTemplateResult(result)
    val rows = Gson().toJson(Gson().fromJson(result.result, TileAdapterModel::class.java).childs)
    ApiProcess.getInstance().let { it.put(it.templateApiResult, DynamicApiResult().apply { apiAddress = result.apiAddress; this.result = rows }) }
}
