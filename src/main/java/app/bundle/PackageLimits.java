/*
 * Fixed size caps for package contents, exposed as constants. Every instance equals every other
 * instance, and hashCode uses only the constants, so all instances hash alike.
 */
package app.bundle;

public final class PackageLimits {
    public static final int MAX_ENTRIES = 2048;
    public static final long MAX_MANIFEST_BYTES = 1000000L;
    public static final long MAX_DOCUMENT_BYTES = 50000000L;
    public static final long MAX_DRADATRA_JSON_BYTES = 1000000L;
    /**
     * This is 2^31, one more than Integer.MAX_VALUE, so it needs a long.
     */
    public static final long MAX_UNPACKED_BYTES = 2147483648L;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PackageLimits)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int entriesHash;
        int manifestHash;
        int accumulated;
        int dradatraJsonHash;
        int unpackedHash;
        entriesHash = Integer.valueOf(2048).hashCode();
        manifestHash = Long.valueOf(1000000L).hashCode();
        // The fields fold in order: entries, manifest, document, dradatraJson, unpacked, each step
        // multiplying by 31.
        accumulated = (Long.valueOf(50000000L).hashCode() + ((manifestHash + (entriesHash * 31)) * 31)) * 31;
        dradatraJsonHash = Long.valueOf(1000000L).hashCode();
        // For 2147483648L, Long.hashCode gives (int) 0x80000000, which is Integer.MIN_VALUE.
        unpackedHash = Long.valueOf(2147483648L).hashCode();
        return unpackedHash + ((dradatraJsonHash + accumulated) * 31);
    }

    @Override
    public final String toString() {
        return "PackageLimits(maxEntries=2048, maxManifestBytes=1000000, maxDocumentBytes=50000000, maxDradatraJsonBytes=1000000, maxUnpackedBytes=2147483648)";
    }
}
