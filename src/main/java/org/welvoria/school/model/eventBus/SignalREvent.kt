package org.welvoria.school.model.eventBus

/**
 * A hub event passed on as it came: the method name and its JSON data.
 */
class SignalREvent(val method: String, val data: String)
