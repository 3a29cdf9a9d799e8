/* Replacement for the unserved androidx.databinding runtime's DataBindingComponent, written from the app's callers. */
package androidx.databinding;

/** Handed through to the binding classes; the app declares no binding adapters that need one. */
public interface DataBindingComponent {
}
