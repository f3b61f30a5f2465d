/*
 * Runs an OkHttp request asynchronously and delivers its outcome to an HttpCallback on the thread
 * that created the task. execute enqueues the call on a shared static client. OkHttp then calls
 * onFailure or onResponse on its own thread, and each of these posts a message to this Handler.
 * handleMessage turns that message into success or fail. The task's resultCode goes back with
 * every callback, so one callback can serve several requests.
 */
package com.smile.im.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class HttpAsyncTask extends Handler implements DialogInterface.OnDismissListener, Callback {

    private static final int WHAT_SUCCESS = 0x1;
    private static final int WHAT_FAIL = 0x2;
    private static final int WHAT_DISMISS = 0x3;

    private Dialog loadingDialog;
    private HttpCallback callback;
    private int resultCode;
    /**
     * Shared by all instances and created lazily on first construction, with a 60-second connect
     * timeout.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * The Context is not used; this constructor fixes resultCode at 0.
     */
    public HttpAsyncTask(Context context, HttpCallback callback) {
        this(callback, 0);
    }

    public HttpAsyncTask(HttpCallback callback, int resultCode) {
        httpClientInstance();
        this.callback = callback;
        this.resultCode = resultCode;
    }

    public void execute(Request req) {
        mOkHttpClient.newCall(req).enqueue(this);
    }

    public OkHttpClient httpClientInstance() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            mOkHttpClient.setConnectTimeout(60000, TimeUnit.MILLISECONDS);
        }
        return mOkHttpClient;
    }

    /**
     * 当请求失败时候
     *
     * @param request
     * @param e
     */
    @Override
    public void onFailure(Request request, IOException e) {
        // Every IOException, like an HTTP error status, ends up as the same fixed "No Net Work!"
        // message. The exception text is not passed on.
        sendEmptyMessage(WHAT_FAIL);
    }

    /**
     * 当请求成功后，会返回一个response
     *
     * @param response
     * @throws IOException
     */
    @Override
    public void onResponse(Response response) throws IOException {
        Message m = new Message();
        // An HTTP error status (404, 500, ...) is a failure; its body is not a result.
        m.what = response.isSuccessful() ? WHAT_SUCCESS : WHAT_FAIL;
        Bundle b = new Bundle();
        // The body is read in full here on the OkHttp thread, so only a String crosses to the
        // handler thread.
        String result = response.body().string();
        b.putString("result", result);
        m.setData(b);
        sendMessage(m);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        sendEmptyMessage(WHAT_DISMISS);
    }

    /**
     * 当UI线程操作发生的时候
     *
     * @param m
     */
    public void handleMessage(Message m) {
        super.handleMessage(m);
        if (callback == null) {
            return;
        }
        switch (m.what) {
            // A JSONException thrown by the callback's own parsing is turned into fail with the
            // exception's message.
            case WHAT_SUCCESS:
                String result = m.getData().getString("result");
                try {
                    callback.success(result, resultCode);
                } catch (JSONException e) {
                    callback.fail(e.getMessage(), resultCode);
                }
                break;
            case WHAT_FAIL:
                callback.fail("No Net Work!", resultCode);
                break;
            default:
                break;
        }
        // Runs after every message, including WHAT_DISMISS, which invokes no callback; the early
        // return for a null callback skips this step.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
