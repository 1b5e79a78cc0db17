// Stand-in for AndroidX ComponentActivity: a plain Activity with a lifecycle registry (f_3) and
// the OnBackPressedDispatcher (h()), to which the Back press goes first.
package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;

public class r_2 extends Activity {
    public final Registry f_3 = new Registry();
    private i0_2 dispatcher;

    public final i0_2 h() {
        if (dispatcher == null) {
            dispatcher = new i0_2();
        }
        return dispatcher;
    }

    @Override
    public void onBackPressed() {
        if (!h().b()) {
            super.onBackPressed();
        }
    }

    /** Stand-in for LifecycleRegistry: a(observer) is addObserver. */
    public static final class Registry {
        public final ArrayList<Object> observers = new ArrayList<>();

        public void a(Object observer) {
            observers.add(observer);
        }
    }
}
