package app.account.http.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalvovia.request.FormPostRequest;
import net.jalvovia.request.RequestInfo;
import net.jalvovia.request.TextFetcher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Posts a request's text off the main thread and hands the reply's body, or the failure, back on
 * the main thread.
 */
public abstract class StringTask {

    static final Executor WORKERS = Executors.newCachedThreadPool();

    private final RequestInfo info;

    private Map<String, String> cookies = new HashMap<String, String>();

    public StringTask(Context context, RequestInfo info) {
        this.info = info;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // Q and T are the cookies a reply sets for the user.
                FormPostRequest request = new FormPostRequest(Arrays.asList("Q", "T"));
                request.setUri(info.getUri());
                request.addHeader("Cookie", info.getHeader("Cookie"));
                request.setText(info.getText());
                try {
                    final String text = new TextFetcher(request).readText();
                    cookies = request.getResponseFields();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(text);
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

    protected abstract void onSuccess(String result);

    public void onError(Exception e) {
    }

    /**
     * The Q and T cookies of the reply, by name.
     */
    public Map<String, String> getCookies() {
        return cookies;
    }
}
