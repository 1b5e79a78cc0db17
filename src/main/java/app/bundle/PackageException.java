package app.bundle;

import runtime.Checks;

public final class PackageException extends Exception {
    /**
     * Never null, and the message is required as well.
     */
    public final PackageErrorCode error;

    public PackageException(PackageErrorCode error, String message) {
        super(message);
        Checks.checkParameter(error, "error");
        Checks.checkParameter(message, "message");
        this.error = error;
    }
}
