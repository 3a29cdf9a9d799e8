/* Replacement for the unserved androidx.databinding runtime's ViewDataBinding, written from the app's callers. */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the binding classes: holds the layout's root, and runs the subclass's
 * executeBindings now (executePendingBindings) or on the next frame after a variable changes
 * (requestRebind).
 */
public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private boolean mPending;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /** Writes the variables' current values into the views. */
    protected abstract void executeBindings();

    public void executePendingBindings() {
        mPending = false;
        executeBindings();
    }

    protected void requestRebind() {
        if (mPending) return;
        mPending = true;
        mRoot.post(() -> {
            if (mPending) executePendingBindings();
        });
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent component) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, component);
    }
}
