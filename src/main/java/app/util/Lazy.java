package app.util;

import java.io.Serializable;

import functions.ValueSupplier;

import intrinsics.Intrinsics;

/**
 * Computes its value once, on the first getValue, with double-checked locking on the instance
 * itself.
 */
public final class Lazy implements Serializable {
    public ValueSupplier initializer;
    public volatile Object value;
    public final Object lock;

    public Lazy(ValueSupplier initializer) {
        this.initializer = initializer;
        this.value = CompletionResult.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object v = this.value;
        if (v != CompletionResult.UNINITIALIZED) return v;

        synchronized (this.lock) {
            v = this.value;
            // If the supplier throws, value stays uninitialized and the next call retries. After
            // success the supplier reference is dropped.
            if (v == CompletionResult.UNINITIALIZED) {
                ValueSupplier init = this.initializer;
                Intrinsics.checkNotNull(init);
                v = init.get();
                this.value = v;
                this.initializer = null;
            }
            return v;
        }
    }

    @Override
    public final String toString() {
        // toString never forces initialization.
        return this.value != CompletionResult.UNINITIALIZED
                ? String.valueOf(this.getValue())
                : "Lazy value not initialized yet.";
    }
}
