/*
 * Holds one shared set whose single calls each lock the set; iterating over it still needs manual
 * synchronization on registry.
 */
package app.bundle;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SynchronizedSets {
    public static final Set registry;

    static {
        Set set = Collections.synchronizedSet(new HashSet());
        Intrinsics.checkNotNullExpressionValue(set, "synchronizedSet(...)");
        registry = set;
    }
}
