// Stand-in for AndroidX OnBackPressedDispatcher: a(owner, callback) is addCallback; a Back press
// goes to the last added callback that is enabled.
package androidx.activity;

import java.util.ArrayList;

public final class i0_2 {
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();
    /** The window's back invoker, handed over by the observer g on ON_CREATE. */
    public android.window.OnBackInvokedDispatcher invoker;

    public void a(Object owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    /** onBackPressed: true if an enabled callback took the press. */
    public boolean b() {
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
