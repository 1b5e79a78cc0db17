/*
 * Checked exception that carries an ImportError next to its message; the constructor rejects a
 * null for either argument.
 */
package app.bundle;

import kotlin.jvm.internal.Intrinsics;

public final class PackageException extends Exception {
    public final ImportError error;

    public PackageException(ImportError error, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(error, "error");
        Intrinsics.checkNotNullParameter(message, "message");
        this.error = error;
    }
}
