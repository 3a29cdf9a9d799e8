/* Replacement for the unserved ir.hamiResane.lib.TemplateServiceStatus, written from the app's callers. */
package ir.hamiResane.lib;

/** The state of a template row's web-service call. */
public enum TemplateServiceStatus {
    Pending, Success, Failure
}
