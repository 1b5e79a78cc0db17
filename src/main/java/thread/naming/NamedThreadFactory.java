/*
 * Wraps another ThreadFactory and renames each thread it creates using a shared counter, so a
 * counter starting at 0 yields image-embedder-litertlm-0, then -1, and so on; sharing one
 * AtomicLong across factories keeps the numbers distinct.
 */
package thread.naming;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory delegate;
  public final AtomicLong threadCounter;

  public NamedThreadFactory(
      ThreadFactory delegate,
      AtomicLong threadCounter) {
    this.delegate = delegate;
    this.threadCounter = threadCounter;
  }

  @Override
  public final Thread newThread(Runnable r) {
    Thread t = delegate.newThread(r);
    long count = threadCounter.getAndIncrement();
    Locale locale = Locale.ROOT;
    t.setName("image-embedder-litertlm-" + count);
    return t;
  }
}
