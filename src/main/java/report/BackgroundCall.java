/*
 * Holds the three callbacks of one background job, fixed at construction.
 */
package report;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Work run on a worker thread (DispatchTask kind 4); [post] carries its result to [done] on the main thread. */
public final class BackgroundCall {
    public final Function0 work;
    public final Function1 post;
    public final Function1 done;

    public BackgroundCall(Function0 work, Function1 post, Function1 done) {
        this.work = work;
        this.post = post;
        this.done = done;
    }
}
