package glasses;

/** What a LoadTask ended with: a LoadedValue or NoResult. */
public interface LoadResult {
}
