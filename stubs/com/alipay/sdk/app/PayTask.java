// Stand-in for the Alipay SDK's PayTask (billing): pay() answers at once "not paid" (resultStatus 6001,
// cancelled). Only a test's own code may set resultStatus to another value such as "9000".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "用户取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
