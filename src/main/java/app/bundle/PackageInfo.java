/*
 * Immutable value record describing an imported package. equals compares all six fields in
 * declaration order, and hashCode folds them into one 31-multiplier chain. toString prints every
 * field by name, so instances that are equal also print identically.
 */
package app.bundle;

import hashing.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class PackageInfo {
    public final String name;
    public final String projectId;
    public final boolean dradatra;
    public final String thumbnail;
    public final int entries;
    public final long unpackedBytes;

    public PackageInfo(String name, String projectId, boolean dradatra, String thumbnail, int entries, long unpackedBytes) {
        // Only name is null-checked, so projectId and thumbnail may be null; equals handles that
        // through Intrinsics.areEqual.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.projectId = projectId;
        this.dradatra = dradatra;
        this.thumbnail = thumbnail;
        this.entries = entries;
        this.unpackedBytes = unpackedBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PackageInfo)) {
            return false;
        }
        PackageInfo other = (PackageInfo) obj;
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.projectId, other.projectId)) {
            return false;
        }
        if (this.dradatra != other.dradatra) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thumbnail, other.thumbnail)) {
            return false;
        }
        if (this.entries != other.entries) {
            return false;
        }
        // unpackedBytes is compared last, as a primitive long.
        return this.unpackedBytes == other.unpackedBytes;
    }

    @Override
    public final int hashCode() {
        // The chain is seeded with name's hash times 31, then extended with projectId and the
        // dradatra flag through the HashCodes helpers.
        int hash = HashCodes.mixString(this.projectId, this.name.hashCode() * 31, 31);
        int hashWithFlag = HashCodes.mixBoolean(hash, 31, this.dradatra);
        String thumbnail = this.thumbnail;
        // A null thumbnail contributes 0, and Long.hashCode folds the upper 32 bits of
        // unpackedBytes into the lower 32 before it is added.
        return Long.hashCode(this.unpackedBytes) + HashCodes.mixInt(this.entries, (hashWithFlag + (thumbnail == null ? 0 : thumbnail.hashCode())) * 31, 31);
    }

    @Override
    public final String toString() {
        return "PackageInfo(name=" + this.name + ", projectId=" + this.projectId + ", dradatra=" + this.dradatra + ", thumbnail=" + this.thumbnail + ", entries=" + this.entries + ", unpackedBytes=" + this.unpackedBytes + ")";
    }
}
