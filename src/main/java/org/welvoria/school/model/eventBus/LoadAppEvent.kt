/*
 * A message name plus optional contents; unlike Event, contents defaults to null.
 */
package org.welvoria.school.model.eventBus

class LoadAppEvent(val message: String, val contents: String? = null)
