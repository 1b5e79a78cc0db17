// Stand-in for AppCompat's AppCompatDelegate.SerialExecutor: runs tasks one after another on the delegate (a() is scheduleNext).
package f;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.bundle.DispatchRunnable;

public final class m_2 implements Executor {
    private final Object lock = new Object();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public m_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (lock) {
            tasks.add(new DispatchRunnable(this, task, 4));
            if (active == null) {
                a();
            }
        }
    }

    public void a() {
        synchronized (lock) {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
