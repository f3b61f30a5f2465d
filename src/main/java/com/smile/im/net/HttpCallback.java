/*
 * Receives results from HttpAsyncTask; requestCode carries the task's resultCode so requests can
 * be told apart.
 */
package com.smile.im.net;

import org.json.JSONException;

public interface HttpCallback {

    public void success (String result, int requestCode) throws JSONException;
    public void fail (String msg, int requestCode);

}
