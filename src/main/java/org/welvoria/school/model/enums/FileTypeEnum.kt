/*
 * Four file formats, JPG, PNG, JSON and PDF, with no attached values.
 */
package org.welvoria.school.model.enums

enum class FileTypeEnum {
    JPG,
    PNG,
    JSON,
    PDF
}
