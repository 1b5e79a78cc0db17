/*
 * Carries the error kind and a detail text for a failed import, with value equality over both
 * fields; the constructor requires both to be non-null.
 */
package app.bundle;

import kotlin.jvm.internal.Intrinsics;
import result.ImportResult;

/**
 * A rejected import; [detail] carries the technical detail.
 */
public final class ImportFailed extends ImportResult {
    /** Why the import failed. */
    public final ImportError error;
    /** Technical detail of the failure. */
    public final String detail;

    public ImportFailed(ImportError error, String detail) {
        super();
        Intrinsics.checkNotNullParameter(error, "error");
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.error = error;
        this.detail = detail;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImportFailed)) {
            return false;
        }
        ImportFailed importFailed = (ImportFailed) other;
        // The enum error compares by identity; detail compares by content.
        return error == importFailed.error && Intrinsics.areEqual(detail, importFailed.detail);
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, so equal error and detail
        // always give equal hashes.
        return detail.hashCode() + (error.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Failed(error=" + error + ", detail=" + detail + ")";
    }
}
