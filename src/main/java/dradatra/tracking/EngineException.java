/*
 * Runtime exception carrying a numeric code. The one-argument constructor sets code to -1.
 */
package dradatra.tracking;

/** Thrown when the tracking session cannot be made or refuses a request; code 0 means no camera. */
public final class EngineException extends RuntimeException {
    public final int code;

    public EngineException(String message) {
        this(message, -1);
    }

    public EngineException(String message, int code) {
        super(message);
        this.code = code;
    }
}
