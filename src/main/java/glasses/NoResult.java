/*
 * The stateless LoadResult case for a load that yields nothing, shared as INSTANCE.
 */
package glasses;

public final class NoResult implements LoadResult {
    public static final NoResult INSTANCE = new NoResult();
}
