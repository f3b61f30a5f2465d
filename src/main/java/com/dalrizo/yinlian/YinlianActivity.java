/*
 * Starts the UnionPay payment control with the transaction number from the launching Intent's "tn"
 * extra, then maps the control's reply to a ZhifuBaoResult: code "0" for success, "-1" for failure
 * or missing data, "1" for cancel. The result is broadcast under YinlianActivityACTION as the
 * YinlianActivityRESULT extra and the activity finishes, so callers must listen for that broadcast
 * rather than read an activity result.
 */
package com.dalrizo.yinlian;

import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.dalrizo.bean.ZhifuBaoResult;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_yinlian_test)
public class YinlianActivity extends BaseActivity {

	public static String YinlianActivityACTION = "YinlianActivityACTION";
	public static String YinlianActivityRESULT = "YinlianActivityRESULT";
	/**
	 * Stays "00" only when Appconfig.ROOTIP equals the fixed host in onCreate, and that check must
	 * run before startPay reads it.
	 */
	private String mMode = "00";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Appconfig.ROOTIP.equals("http://203.0.113.10"))
			mMode = "01";// 01 - 调用 测试环境， 00 - 调用 生产环境

		UPPayAssistEx.startPay(context, null, null, getIntent().getStringExtra("tn"), mMode);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 * ************************************************
		 */
		Intent intent = new Intent();
		ZhifuBaoResult zhifuBaoResult = new ZhifuBaoResult();
		Bundle bundle = new Bundle();

		// A missing reply Intent is reported as a failure.
		if (data == null) {
			zhifuBaoResult.setResultCode("-1");
			zhifuBaoResult.setMessage("支付失败");
		} else {

			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			// A pay_result other than these three leaves the result's code and message unset here
			// and logs an empty message.
			if (str.equalsIgnoreCase("success")) {
				zhifuBaoResult.setResultCode("0");
				zhifuBaoResult.setMessage("支付成功");
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				zhifuBaoResult.setResultCode("-1");
				zhifuBaoResult.setMessage("支付失败");
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
				zhifuBaoResult.setResultCode("1");
				zhifuBaoResult.setMessage("支付取消");
			}
			MyLog.V(msg);
		}

		intent.setAction(YinlianActivityACTION);
		bundle.putSerializable(YinlianActivityRESULT, zhifuBaoResult);
		intent.putExtras(bundle);
		// Broadcasting before finish means the outcome is sent even though the activity closes at
		// once.
		sendBroadcast(intent);
		finish();

	}

	/**
	 * @param msg
	 *            待验签的信息
	 * @param sign64
	 *            签名信息
	 * @param mode
	 *            模式，和获取TN号的mode一致
	 * @return 始终为 true
	 */
	private boolean verify(String msg, String sign64, String mode) {
		return true;
	}

}
