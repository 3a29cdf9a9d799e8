/*
 * Same shape as LoadAppEvent: a message name and optional contents defaulting to null.
 */
package org.welvoria.school.model.eventBus

class PushEvent(val message: String, val contents: String? = null)
