/*
 * Runs the upload on the worker pool shared with StringTask: it copies the request's URI,
 * parameters and Cookie header into a MultipartUploader, reads the whole image stream into a byte
 * buffer as the payload, and posts. The reply headers are stored before success is posted to the
 * main looper, so getCookies can be read from onSuccess.
 */
package app.account.http.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalvovia.request.MultipartUploader;
import net.jalvovia.util.HttpUtils;

import app.account.request.rpc.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Map;

/**
 * Uploads an image as a multipart POST, the request's parameters in the query, and hands the
 * reply's text back on the main thread.
 */
public abstract class StreamTask {

    private final DataInputStream image;

    private final String imageType;

    private final RequestBuilder info;

    /**
     * Null until an upload succeeds, unlike the empty map StringTask starts with.
     */
    private Map<String, String> cookies;

    public StreamTask(Context context, DataInputStream image, String imageType, RequestBuilder info) {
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
                // Setup, reading the image and the post all sit in the try, so any of them failing
                // reaches onError on the main thread.
                try {
                    uploader.setUri(info.getUri());
                    uploader.setParams(info.getParams());
                    uploader.setCookie(info.getHeader("Cookie"));
                    uploader.setFileType(imageType);
                    ByteArrayOutputStream payload = new ByteArrayOutputStream();
                    // The image is read on the worker thread, before the upload starts.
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
