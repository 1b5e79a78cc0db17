/*
 * Bundles a loader callback, its enabled flag and an error callback; [result] starts null and
 * holds the LoadResult once something assigns it.
 */
package glasses;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** A load run by DispatchTask kind 1: [loader] gives a LoadedValue, a failure goes to [errorSink]. */
public final class LoadTask {
    public final Function0 loader;
    public final boolean enabled;
    public final Function1 errorSink;
    public LoadResult result;

    public LoadTask(Function0 loader, boolean enabled, Function1 errorSink) {
        this.loader = loader;
        this.enabled = enabled;
        this.errorSink = errorSink;
    }
}
