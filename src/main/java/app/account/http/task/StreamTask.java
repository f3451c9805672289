package app.account.http.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalvovia.request.MultipartUploader;
import net.jalvovia.request.RequestInfo;
import net.jalvovia.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

/**
 * Uploads an image as a multipart POST, the request's parameters in the query, and hands the
 * reply's text back on the main thread.
 */
public abstract class StreamTask {

    private final DataInputStream image;

    private final String imageType;

    private final RequestInfo info;

    private Map<String, String> cookies;

    public StreamTask(Context context, DataInputStream image, String imageType, RequestInfo info) {
        this.image = image;
        this.imageType = imageType;
        this.info = info;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        StringTask.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                MultipartUploader uploader = new MultipartUploader();
                try {
                    uploader.setUri(URI.create(info.getUri() + "?" + info.getText()));
                    uploader.setCookie(info.getHeader("Cookie"));
                    uploader.setFileType(imageType);
                    ByteArrayOutputStream payload = new ByteArrayOutputStream();
                    payload.write(HttpUtils.readBytes(image));
                    uploader.setPayload(payload);
                    final String text = uploader.post();
                    cookies = uploader.getResponseHeaders();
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

    public abstract void onError(Exception e);

    /**
     * The reply's headers and cookies by name.
     */
    public Map<String, String> getCookies() {
        return cookies;
    }
}
