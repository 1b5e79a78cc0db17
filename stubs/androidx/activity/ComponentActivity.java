// Stand-in for AndroidX ComponentActivity: a plain Activity with a lifecycle registry and the
// OnBackPressedDispatcher, to which the Back press goes first.
package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleRegistry;

public class ComponentActivity extends Activity {
    public final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry();
    private OnBackPressedDispatcher dispatcher;

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        if (dispatcher == null) {
            dispatcher = new OnBackPressedDispatcher();
        }
        return dispatcher;
    }

    @Override
    public void onBackPressed() {
        if (!getOnBackPressedDispatcher().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
