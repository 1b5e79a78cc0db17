// Stand-in for AppCompat's AppCompatDelegate.SerialExecutor: runs tasks one after another on the delegate.
package androidx.appcompat.app;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.bundle.DispatchRunnable;

public abstract class AppCompatDelegate {
    public static final class SerialExecutor implements Executor {
        private final Object lock = new Object();
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private final Executor executor;
        private Runnable active;

        public SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void execute(Runnable task) {
            synchronized (lock) {
                tasks.add(new DispatchRunnable(this, task, 4));
                if (active == null) {
                    scheduleNext();
                }
            }
        }

        public void scheduleNext() {
            synchronized (lock) {
                active = tasks.poll();
                if (active != null) {
                    executor.execute(active);
                }
            }
        }
    }
}
