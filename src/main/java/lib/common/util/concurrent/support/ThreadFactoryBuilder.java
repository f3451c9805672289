/*
 * Collects optional thread settings and turns them into a ThreadFactory. The factory wraps a
 * backing factory, which defaults to Executors.defaultThreadFactory. Each setting left null keeps
 * the backing factory's choice, and any other is applied to every new thread. Only the name format
 * and priority have setters here. A name format takes a counter starting at 0 per built factory,
 * e.g. "worker-%d" gives worker-0, worker-1.
 */
package lib.common.util.concurrent.support;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import lib.common.util.base.Checks;

public final class ThreadFactoryBuilder {
    private ThreadFactory backingThreadFactory = null;
    private String nameFormat = null;
    private Boolean daemon = null;
    private Integer priority = null;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

    private static String format(String pattern, Object... args) {
        // Locale.ROOT keeps formatted numbers independent of the default locale.
        return String.format(Locale.ROOT, pattern, args);
    }

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        // fails early when the format is invalid
        format(nameFormat, 0);
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setPriority(int i) {
        // 1 to 10 matches Thread.MIN_PRIORITY and Thread.MAX_PRIORITY.
        Checks.checkArgument(i >= 1, "Thread priority (%s) must be >= %s", i, 1);
        Checks.checkArgument(i <= 10, "Thread priority (%s) must be <= %s", i, 10);
        this.priority = i;
        return this;
    }

    public ThreadFactory build() {
        return buildFor(this);
    }

    /**
     * Copies the settings into locals, so changing the builder afterwards does not affect
     * factories already built.
     */
    private static ThreadFactory buildFor(ThreadFactoryBuilder builder) {
        String nameFormat = builder.nameFormat;
        Boolean daemon = builder.daemon;
        Integer priority = builder.priority;
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        final ThreadFactory backingThreadFactory = builder.backingThreadFactory;
        ThreadFactory threadFactory = backingThreadFactory == null ? Executors.defaultThreadFactory() : backingThreadFactory;
        // One counter per built factory, shared by its threads. It is atomic, so concurrent
        // newThread calls get distinct numbers.
        final AtomicLong count = nameFormat != null ? new AtomicLong(0L) : null;
        return new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = threadFactory.newThread(runnable);
                String name = nameFormat;
                if (name != null) {
                    thread.setName(ThreadFactoryBuilder.format(name, count.getAndIncrement()));
                }
                Boolean isDaemon = daemon;
                if (isDaemon != null) {
                    thread.setDaemon(isDaemon.booleanValue());
                }
                Integer threadPriority = priority;
                if (threadPriority != null) {
                    thread.setPriority(threadPriority.intValue());
                }
                Thread.UncaughtExceptionHandler handler = uncaughtExceptionHandler;
                if (handler != null) {
                    thread.setUncaughtExceptionHandler(handler);
                }
                return thread;
            }
        };
    }
}
