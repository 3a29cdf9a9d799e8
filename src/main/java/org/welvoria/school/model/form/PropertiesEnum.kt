/*
 * Names six form property kinds, such as Placeholder, Regex and ErrorText.
 */
package org.welvoria.school.model.form

enum class PropertiesEnum {
    Placeholder,
    Regex,
    ErrorText,
    ButtonAction,
    ContentApi,
    UploadApi
}
