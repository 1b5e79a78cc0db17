// Stand-in for AndroidX LifecycleRegistry: it keeps the observers added to it.
package androidx.lifecycle;

import java.util.ArrayList;

public final class LifecycleRegistry {
    public final ArrayList<Object> observers = new ArrayList<>();

    /**
     * Observers are stored, never notified.
     */
    public void addObserver(Object observer) {
        observers.add(observer);
    }
}
