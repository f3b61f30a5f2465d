/*
 * Static holder of the SDK's configuration and its single AsyncHttpClient. init loads the app key
 * and agent id from manifest meta-data and restores the saved request mode. initBestUri replaces
 * the proxy address with the endpoint LinkSelectorProxy finds, and post routes requests through
 * that proxy only in IP mode with the VPN flag set. ResponseHandler flips the mode on failure and
 * saveRequestMode persists it.
 */
package com.lzy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.sdk.ExtendDataMode.AgentAddress;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;

public class SDKManager {
    public static int AGENT_ID = 0;
    public static String HTTP = "http://";
    public static String BASE_URL = System.getProperty("yiku.server", "http://203.0.113.10").substring(7);
    // 密钥
    public static String KEY = "";
    // 构建请求客户端
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Each host falls back to api.example when the property is unset and otherwise equals
     * BASE_URL.
     */
    public static String CALL_BASE_URL = System.getProperty("yiku.server") == null ? "api.example" : BASE_URL;
    public static String QUERY_BASE_URL = System.getProperty("yiku.server") == null ? "api.example" : BASE_URL;
    public static String RECHARGE_BASE_URL = System.getProperty("yiku.server") == null ? "api.example" : BASE_URL;
    /**
     * Overwritten by initBestUri with the winning probe's address when one connects.
     */
    public static String g_ProxyIp = "203.0.113.16";
    public static int g_ProxyPort = 8787;
    /**
     * Read and written by getRequestMode, saveRequestMode, ResponseHandler.onFailure and post;
     * only 0 selects the proxy branch in post.
     */
    public static int isUseIpOrHost = 1;//默认采用的是域名，0表示ip，1表示协议host
    /**
     * Set to true by SocketProbeThread once any probe connects.
     */
    public static boolean g_IsOpenVPN = false;
    public static String API_TAG = "/api/";

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler handler) {
        // Unlike post, this does not clear the proxy, so one left by an earlier post still
        // applies.
        client.get(url, params, handler);
    }

    public static void getRequestMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);
        // The current value is the default, so a missing key keeps the mode as it was.
        isUseIpOrHost = preferences.getInt("use_ip_or_host", isUseIpOrHost);
    }

    public static void init(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Only NameNotFoundException is caught; a missing meta-data bundle makes these calls
            // throw.
            KEY = metaData.getString("VIVO_APPKEY");
            AGENT_ID = metaData.getInt("VIVO_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getRequestMode(context);
        SDKUtils.extend(new ExtendDataProvider(context));
    }

    public static void initBestUri(Context context, List<AgentAddress> agent_address) {
        // Blocks the calling thread, polling every 50 ms, until a probe succeeds or all have
        // finished; if none succeeds the previous proxy address stays.
        SocketInfo socketInfo = new LinkSelectorProxy(agent_address).chooceUrl(context);
        if (null != socketInfo) {
            g_ProxyIp = socketInfo.getIp();
            g_ProxyPort = socketInfo.getPort();
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // These static calls register the two timeout exceptions as retryable again on every post.
        AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
        AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
        // The shared client keeps a proxy once set: cleared here, it is set again only where it is used.
        client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        if (isUseIpOrHost == 0) {//用ip
            if (g_IsOpenVPN && !TextUtils.isEmpty(g_ProxyIp) && g_ProxyPort != 0) {
                client.setProxy(g_ProxyIp, g_ProxyPort);
                client.post(url, params, handler);
            } else {
                client.post(url, params, handler);
            }
        } else {//用协议host
            client.post(url, params, handler);
        }
    }

    public static void saveRequestMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("use_ip_or_host", isUseIpOrHost);
        // commit writes synchronously, so the mode is stored before this method returns.
        edit.commit();
    }
}
