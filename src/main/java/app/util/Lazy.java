/*
 * Computes a value on the first getValue call and caches it, with UNINITIALIZED_VALUE as the
 * not-yet-computed marker. The volatile field gives a lock-free fast path, and the lock on the
 * instance makes only one thread run the initializer to completion.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.UNINITIALIZED_VALUE;

import kotlin.jvm.internal.Intrinsics;

public final class Lazy implements Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public Lazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object v = this.value;
        if (v != UNINITIALIZED_VALUE.INSTANCE) return v;

        synchronized (this.lock) {
            // Re-read under the lock because another thread may have finished initialising since
            // the unsynchronised check.
            v = this.value;
            if (v == UNINITIALIZED_VALUE.INSTANCE) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                v = init.invoke();
                this.value = v;
                // Dropping the initializer releases whatever it captured; checkNotNull above
                // throws if the constructor received null. A throwing initializer leaves the
                // marker in place, so a later call tries again.
                this.initializer = null;
            }
            return v;
        }
    }

    @Override
    public final String toString() {
        // Never triggers initialisation, since getValue is called only once a value exists.
        return this.value != UNINITIALIZED_VALUE.INSTANCE
                ? String.valueOf(this.getValue())
                : "Lazy value not initialized yet.";
    }
}
