// Replacement for the unserved ir.hamiResane.lib.Model.NameValue, written from the app's callers.
package ir.hamiResane.lib.Model

/** A named object, e.g. an adapter or view kept under its web-service key. */
class NameValue {
    var name: String = ""
    lateinit var value: Any
}
