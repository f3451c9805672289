/*
 * Blocks on a Future until it completes, ignoring interrupts while waiting. Each interrupt is
 * noted and the wait is retried. The thread's interrupt flag is set again before the result is
 * returned or the failure is rethrown.
 */
package lib.common.util.concurrent.support;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {
    // Keeps waiting through interrupts and restores the interrupt flag afterwards.
    public static <V> V getUninterruptibly(Future<V> future) throws ExecutionException {
        boolean interrupted = false;
        while (true) {
            try {
                // Called again after every InterruptedException.
                V v = future.get();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return v;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Throwable throwable) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Precise rethrow: only ExecutionException or unchecked throwables, such as
                // CancellationException, can reach this point.
                throw throwable;
            }
        }
    }
}
