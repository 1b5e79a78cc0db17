// Stand-in for the native library "dradatra": the handle registry that every shadow of
// works.ar.arengine.internal shares, since calls cross between them (view -> session,
// player -> view, link -> glasses engine, ring -> view).
package shadows;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeHandles {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, Object> STATES = new ConcurrentHashMap<>();

    private NativeHandles() {}

    /** Registers the state of a new native object and returns its handle. */
    public static long add(Object state) {
        long handle = NEXT.getAndIncrement();
        STATES.put(handle, state);
        return handle;
    }

    /** The state behind a handle, or null for 0, an unknown handle or one of another kind. */
    public static <T> T get(long handle, Class<T> kind) {
        Object state = handle == 0 ? null : STATES.get(handle);
        return kind.isInstance(state) ? kind.cast(state) : null;
    }

    /** Forgets a handle; returns its state, or null. */
    public static Object remove(long handle) {
        return handle == 0 ? null : STATES.remove(handle);
    }
}
