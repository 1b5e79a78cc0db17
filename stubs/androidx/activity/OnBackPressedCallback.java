// Stand-in for AndroidX OnBackPressedCallback: a(enabled) is setEnabled.
package androidx.activity;

public abstract class OnBackPressedCallback {
    public boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final void a(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
