/*
 * Runs the blocking OAID lookup on the fetcher's executor thread with a one-second wait, then
 * posts a CallbackRunner to the fetcher's main-thread handler to deliver the result. The one-slot
 * results array carries the value between the two threads. It holds "" when binding fails and null
 * after an interrupt or a lookup that did not finish in time.
 */
package app.qos;

import java.util.concurrent.TimeUnit;

class AsyncOaidTask implements Runnable {
    final OaidFetcher fetcher;
    final String[] results;
    final OaidFetcher.Callback callback;

    AsyncOaidTask(OaidFetcher fetcher, String[] results, OaidFetcher.Callback callback) {
        this.fetcher = fetcher;
        this.results = results;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.results[0] = this.fetcher.fetchOaid(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.fetcher.handler.post(new CallbackRunner(this));
    }
}
