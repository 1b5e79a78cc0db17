package app.bundle;

import kotlin.jvm.internal.Intrinsics;

public final class PackageException extends Exception {
    /**
     * Never null, and the message is required as well.
     */
    public final PackageErrorCode error;

    public PackageException(PackageErrorCode error, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(error, "error");
        Intrinsics.checkNotNullParameter(message, "message");
        this.error = error;
    }
}
