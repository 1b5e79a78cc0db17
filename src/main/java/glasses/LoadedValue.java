/*
 * A marker result type that carries no data and is one of LoadResult's two cases.
 */
package glasses;

public final class LoadedValue implements LoadResult {
}
