// Stand-in for xUtils3's HTTP manager (x.http().post): hands the transfer to okhttp 2.7.5 off the main
// thread and calls the callback back on the main thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;

/**
 * A final class with only post; in xUtils3 HttpManager is an interface that also offers get,
 * request and synchronous calls.
 */
public final class HttpManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public Callback.Cancelable post(RequestParams params, final Callback.CommonCallback<String> callback) {
        final Request.Builder rb = new Request.Builder().url(params.getUri()).post(body(params));
        for (String[] h : params.getHeaders()) {
            if (h[1] != null) rb.addHeader(h[0], h[1]);
        }
        final Call call = client.newCall(rb.build());
        final Transfer t = new Transfer(call, callback);
        call.enqueue(new com.squareup.okhttp.Callback() {
            public void onFailure(Request request, IOException e) {
                t.deliver(null, e);
            }

            public void onResponse(Response response) {
                try {
                    String text = response.body().string();
                    t.deliver(response.isSuccessful() ? text : null,
                            response.isSuccessful() ? null : new HttpException(response.code(), text));
                } catch (IOException e) {
                    t.deliver(null, e);
                }
            }
        });
        return t;
    }

    private static RequestBody body(RequestParams params) {
        if (params.isMultipart() && !params.getBodyParams().isEmpty()) {
            MultipartBuilder mb = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Object[] p : params.getBodyParams()) {
                String name = (String) p[0];
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    mb.addFormDataPart(name, f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f));
                } else {
                    mb.addFormDataPart(name, p[1] == null ? "" : (String) p[1]);
                }
            }
            return mb.build();
        }
        if (params.getBodyParams().isEmpty()) {
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new byte[0]);
        }
        FormEncodingBuilder fb = new FormEncodingBuilder();
        for (Object[] p : params.getBodyParams()) {
            fb.add((String) p[0], p[1] == null ? "" : String.valueOf(p[1]));
        }
        return fb.build();
    }

    /** One request: exactly one of onSuccess / onError / onCancelled, then onFinished, on the main thread. */
    private final class Transfer implements Callback.Cancelable {
        private final Call call;
        private final Callback.CommonCallback<String> callback;
        private boolean done;

        Transfer(Call call, Callback.CommonCallback<String> callback) {
            this.call = call;
            this.callback = callback;
        }

        private synchronized boolean finish() {
            if (done) return false;
            done = true;
            return true;
        }

        void deliver(final String result, final Throwable error) {
            main.post(new Runnable() {
                public void run() {
                    if (!finish()) return;
                    if (error == null) {
                        callback.onSuccess(result);
                    } else {
                        // The second argument is always false and an exception thrown by onSuccess
                        // is not caught here, whereas the library reports such an exception
                        // through onError with that flag set to true.
                        callback.onError(error, false);
                    }
                    callback.onFinished();
                }
            });
        }

        public void cancel() {
            call.cancel();
            if (!finish()) return;
            main.post(new Runnable() {
                public void run() {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    callback.onFinished();
                }
            });
        }
    }
}
