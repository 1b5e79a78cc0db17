/*
 * Immutable two-element holder compared field by field, with null allowed in either slot.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Pair me)) return false;
        // Intrinsics.areEqual is null-safe, so Pair(null, x) equals another Pair(null, x).
        return Intrinsics.areEqual(this.first,  me.first) && Intrinsics.areEqual(this.second, me.second);
    }

    @Override
    public final int hashCode() {
        // Null counts as 0. Example: Pair(1, 2) gives 1 * 31 + 2 = 33, and Pair(null, 2) gives 2.
        return (this.first == null ? 0 : this.first.hashCode()) * 31 + (this.second != null ? this.second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
