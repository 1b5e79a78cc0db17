/*
 * Immutable holder of three strings set once in the constructor.
 */
package app.report;

/** The device check condensed for the player: a verdict, a summary and the details. */
public final class ProbeSummary {
    public final String verdict;
    public final String summary;
    public final String details;

    public ProbeSummary(String verdict, String summary, String details) {
        this.verdict = verdict;
        this.summary = summary;
        this.details = details;
    }
}
