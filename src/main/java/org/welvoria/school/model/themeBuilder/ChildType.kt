/*
 * Template cell kinds; each value string repeats its constant's name.
 */
package org.welvoria.school.model.themeBuilder

enum class ChildType(val value: String) {
    Text("Text"),
    Image("Image"),
    Button("Button"),
    Object("Object")
}
