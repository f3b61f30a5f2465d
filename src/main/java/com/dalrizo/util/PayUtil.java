/*
 * Runs a payment through the payment SDK's PayTask on a new thread and reports the outcome as a
 * broadcast inside this app. pay keeps the raw result in strPayResult and maps its status to a
 * ZhifuBaoResult code and message. It then sends that result under the ZHIFUBAOPAYBRODCAST action,
 * in the ZHIFUBAOPAYBRODCASTRESULT extra.
 */
package com.dalrizo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dalrizo.bean.ZhifuBaoResult;

public class PayUtil {

    /**
     * Holds the raw result of the latest pay call, written from the worker thread; it stays ""
     * until a call finishes.
     */
    public static String strPayResult = "";

    public static String ZHIFUBAOPAYBRODCAST = "ZHIFUBAOPAYBRODCAST";
    public static String ZHIFUBAOPAYBRODCASTRESULT = "ZHIFUBAOPAYBRODCASTRESULT";

    public static void pay(final String order, final Context context, final WebView webView) {


        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // context is cast to Activity for PayTask, so a non-Activity context throws
                // ClassCastException inside the thread.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(order, true);

                strPayResult = result;

                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                ZhifuBaoResult zhifuBaoResult = new ZhifuBaoResult();

                // Status "9000" gives code "0", "8000" gives "1", and any other or null status
                // gives "-1".
                if (TextUtils.equals(resultStatus, "9000")) {
                    zhifuBaoResult.setResultCode("0");
                    zhifuBaoResult.setMessage("支付成功");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    zhifuBaoResult.setResultCode("1");
                    zhifuBaoResult.setMessage("支付结果确认中");
                } else {
                    zhifuBaoResult.setResultCode("-1");
                    zhifuBaoResult.setMessage("支付失败");
                }

                MyLog.V(result);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(ZHIFUBAOPAYBRODCASTRESULT, zhifuBaoResult);
                intent.setAction(ZHIFUBAOPAYBRODCAST);
                // Setting the package limits delivery of the broadcast to this app's own
                // receivers.
                intent.setPackage(context.getPackageName());
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        };

        new Thread(payRunnable).start();
    }
}
