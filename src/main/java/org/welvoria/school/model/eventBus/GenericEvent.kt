package org.welvoria.school.model.eventBus

/**
 * A SignalR message handed to the screens: the method name and its parsed data.
 */
class GenericEvent(val message: String, val dataModel: Any? = null)
