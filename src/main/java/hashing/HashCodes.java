/*
 * Static steps for chaining field hashes, applied one field after another with the same
 * multiplier.
 */
package hashing;

/** The data-class hashCode step: adds one field's hash to the running hash, then multiplies. */
public final class HashCodes {
    public static int mixString(String value, int hash, int multiplier) {
        // A null string adds 0.
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int mixInt(int value, int hash, int multiplier) {
        // Example: mixInt(5, 0, 31) gives (0 + 5) * 31 = 155; overflow wraps as int arithmetic
        // does.
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    public static int mixBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }
}
