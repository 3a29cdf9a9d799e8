package org.welvoria.school.controller.extention

import org.welvoria.school.model.themeBuilder.DynamicApiResult

/**
 * This only delegates to insertTemplateResult, so it suspends for as long as that call does.
 */
suspend fun processTemplateResult(result: DynamicApiResult) {
    insertTemplateResult(result)
}
