// Stand-in for an unidentified library batch queue: pending items, and release() that closes a batch.
package batch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class BatchQueue {
    public final Collection pending = Collections.synchronizedList(new ArrayList());

    public static void release(List items) {
        for (Object item : items) {
            try {
                ((AutoCloseable) item).close();
            } catch (Exception ignored) {
            }
        }
    }
}
