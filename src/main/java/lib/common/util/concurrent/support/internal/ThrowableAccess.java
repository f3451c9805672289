/*
 * Static bridge that lets outside code call ThrowableSource's protected getThrowable.
 */
package lib.common.util.concurrent.support.internal;

public final class ThrowableAccess {
    public static Throwable getThrowable(ThrowableSource throwableSource) {
        return throwableSource.getThrowable();
    }
}
