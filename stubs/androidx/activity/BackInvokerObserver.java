// Stand-in for the LifecycleEventObserver that ComponentActivity adds for the back invoker:
// on ON_CREATE it hands the activity's OnBackInvokedDispatcher to the OnBackPressedDispatcher.
package androidx.activity;

public final class BackInvokerObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final ComponentActivity activity;

    public BackInvokerObserver(OnBackPressedDispatcher dispatcher, ComponentActivity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    public void onCreate() {
        dispatcher.invoker = activity.getOnBackInvokedDispatcher();
    }
}
