/*
 * Delivers the stored OAID to the callback on the handler's thread. It then shuts down and clears
 * the fetcher's executor, so the next getOaidAsync call creates a fresh one.
 */
package app.qos;

class CallbackRunner implements Runnable {

    final AsyncOaidTask task;

    CallbackRunner(AsyncOaidTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.callback.onResult(task.results[0]);
        if (this.task.fetcher.executor != null) {
            this.task.fetcher.executor.shutdownNow();
            this.task.fetcher.executor = null;
        }
    }
}
