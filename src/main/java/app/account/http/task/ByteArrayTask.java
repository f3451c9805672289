/*
 * Posts a form request on the worker pool shared with StringTask and delivers the binary reply, or
 * the exception, to subclasses through a Handler on the main looper. The request's reply fields
 * are saved before the success is posted, so getCookies is filled by the time onSuccess runs.
 */
package app.account.http.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalvovia.request.ByteFetcher;
import net.jalvovia.request.FormPostRequest;
import net.jalvovia.request.RequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Like StringTask for a binary reply; keeps the reply cookies named in keepCookies.
 */
public abstract class ByteArrayTask {

    private final RequestInfo info;

    private final ArrayList<String> keepCookies;

    /**
     * Starts empty and stays so until a request succeeds; a failure leaves the previous value.
     */
    private Map<String, String> cookies = new HashMap<String, String>();

    public ByteArrayTask(Context context, RequestInfo info, ArrayList<String> keepCookies) {
        this.info = info;
        this.keepCookies = keepCookies;
    }

    public void execute() {
        // Built on the caller's thread but bound to the main looper, so execute may be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        StringTask.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                FormPostRequest request = new FormPostRequest(keepCookies);
                request.setUri(info.getUri());
                request.addHeader("Cookie", info.getHeader("Cookie"));
                request.setText(info.getText());
                try {
                    // fetch runs on the worker, so a slow reply does not block the main thread.
                    final byte[] body = new ByteFetcher(request).fetch();
                    cookies = request.getResponseFields();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(e);
                        }
                    });
                }
            }
        });
    }

    protected abstract void onSuccess(byte[] result);

    public abstract void onError(Exception e);

    public Map<String, String> getCookies() {
        return cookies;
    }
}
