/*
 * Base type whose getThrowable is protected; outside callers reach it through ThrowableAccess.
 */
package lib.common.util.concurrent.support.internal;

public abstract class ThrowableSource {
    protected ThrowableSource() {}

    protected abstract Throwable getThrowable();
}
