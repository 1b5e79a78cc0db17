// Stand-in for the LifecycleEventObserver that ComponentActivity adds for the back invoker:
// on ON_CREATE it hands the activity's OnBackInvokedDispatcher to the OnBackPressedDispatcher.
package androidx.activity;

public final class g {
    public final i0_2 dispatcher;
    public final r_2 activity;

    public g(i0_2 dispatcher, r_2 activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    public void onCreate() {
        dispatcher.invoker = activity.getOnBackInvokedDispatcher();
    }
}
