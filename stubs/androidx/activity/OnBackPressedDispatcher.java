// Stand-in for AndroidX OnBackPressedDispatcher: a Back press goes to the last added callback
// that is enabled.
package androidx.activity;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();
    /** The window's back invoker, handed over by BackInvokerObserver on ON_CREATE. */
    public android.window.OnBackInvokedDispatcher invoker;

    /**
     * The owner is ignored here; AndroidX ties the callback to the owner's lifecycle.
     */
    public void addCallback(Object owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    /** True if an enabled callback took the press. */
    public boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
