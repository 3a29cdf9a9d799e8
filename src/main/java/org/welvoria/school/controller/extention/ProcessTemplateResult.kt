package org.welvoria.school.controller.extention

import org.welvoria.school.controller.adapter.home.ApiProcess
import org.welvoria.school.model.themeBuilder.DynamicApiResult

/**
 * Stores the answer and hands it to the home rows that poll ApiProcess for it.
 */
suspend fun processTemplateResult(result: DynamicApiResult) {
    insertTemplateResult(result)
    ApiProcess.getInstance().let { it.put(it.templateApiResult, result) }
}
