/*
 * Hosts the shop page in a WebView, gives it a JsToJava bridge, and relays page start and finish
 * as package-scoped broadcasts when enabled. The view and its setup are built once and reused on
 * later onCreateView calls, so the page keeps its state. A PayReceiver registered during setup
 * turns pay-UI password, Alipay and UnionPay broadcasts into javascript: calls on the same
 * WebView. onDestroy unregisters it.
 */
package com.dalrizo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrizo.bean.ZhifuBaoResult;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PayUtil;
import com.dalrizo.view.PopPayUi;
import com.dalrizo.yiku.JsToJava;
import com.dalrizo.yiku.Manifest;
import com.dalrizo.yiku.R;
import com.dalrizo.yinlian.YinlianActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 网页商城：MainActivity的第2页，也是每个WebViewActivity的唯一一页。
 * 打开宿主intent的"url"（没有时为商城首页），页面通过JsToJava（JS对象名android）调用应用；
 * 支付宝、银联、支付密码的结果以javascript:调用交给页面。
 */
public class MainTabShop extends BaseFragment {
	/** 页面开始加载的广播（MainActivity） */
	public static String WEBSHOPINTENTBROCASTSTART = "WEBSHOPINTENTBROCASTSTART";
	/** 页面加载完成的广播（MainActivity、WebViewActivity） */
	public static String WEBSHOPINTENTBROCASTFINISH = "WEBSHOPINTENTBROCASTFINISH";
	/**
	 * Extra keys for the page URL and title in both page broadcasts; a null value is sent as an
	 * empty string.
	 */
	public static String WEBSHOPINTENTBROINTENTURL = "WEBSHOPINTENTBROINTENTURL";
	public static String WEBSHOPINTENTBROINTENTTITLE = "WEBSHOPINTENTBROINTENTTITLE";
	/** 商城搜索页 */
	private static final String URL_SHOP_SEARCH = Appconfig.URL_SHOP_ROOT + "search.php";

	/**
	 * Built on the first onCreateView and kept afterwards; being non-null is what stops onInit
	 * from running a second time.
	 */
	private View rootView;
	private Activity activity;
	@ViewInject(R.id.webview)
	public WebView webView;
	/** 是否发送页面开始/完成的广播，在加入宿主前设置 */
	private boolean bSendBrodCast = false;
	/**
	 * Non-null from setup until onDestroy; the null check there covers a fragment destroyed before
	 * its view was ever built.
	 */
	private PayReceiver payReceiver;

	public void setbSendBrodCast(boolean bSendBrodCast) {
		this.bSendBrodCast = bSendBrodCast;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			// 缓存的rootView需要先从原parent移除
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_shop, container, false);
			activity = getActivity();
			// Injection must come before onInit, which uses webView at once.
			x.view().inject(this, rootView);
			onInit();
		}
		return rootView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void onInit() {
		// JavaScript must be on for both the bridge object and the javascript: result calls made
		// by PayReceiver.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsToJava(activity, webView), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				sendPageBrocast(WEBSHOPINTENTBROCASTSTART, url, view.getTitle());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				sendPageBrocast(WEBSHOPINTENTBROCASTFINISH, url, view.getTitle());
			}
		});

		// 支付结果：银联支付时本页不在前台，所以从创建视图到onDestroy一直接收
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter(PopPayUi.PAYUIACTION);
		filter.addAction(PayUtil.ZHIFUBAOPAYBRODCAST);
		filter.addAction(YinlianActivity.YinlianActivityACTION);
		// Registered with the SHOP_PAGE permission, so a sender must hold that permission for its
		// broadcast to be delivered here.
		activity.registerReceiver(payReceiver, filter, Manifest.permission.SHOP_PAGE, null);

		String url = activity.getIntent().getStringExtra(Appconfig.INTENTEXTRUEURL);
		// An absent url extra loads the shop home page Appconfig.URL_SHOP.
		webView.loadUrl(url == null ? Appconfig.URL_SHOP : url);
	}

	/**
	 * 发送页面开始/完成广播
	 */
	private void sendPageBrocast(String action, String url, String title) {
		if (!bSendBrodCast || activity == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra(WEBSHOPINTENTBROINTENTURL, url == null ? "" : url);
		intent.putExtra(WEBSHOPINTENTBROINTENTTITLE, title == null ? "" : title);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
	}

	/** 回到商城首页 */
	public void goHome() {
		webView.loadUrl(Appconfig.URL_SHOP);
	}

	/** 网页后退 */
	public void goBack() {
		// With no back history this does nothing.
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	/** 打开商城搜索页 */
	public void onSearch() {
		webView.loadUrl(URL_SHOP_SEARCH);
	}

	@Override
	public void onDestroy() {
		if (payReceiver != null) {
			// Unregisters from the same activity that registered it, which is required for the
			// call to find the receiver.
			activity.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 把支付结果交给页面：支付宝 payResult(结果)，银联 payYLResult(结果)，结果为{"resultCode":..,"message":..}；
	 * 支付密码 payUiResult("密码")，关闭键盘时为空串。
	 */
	class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String js = null;
			if (PopPayUi.PAYUIACTION.equals(action)) {
				String password = (String) intent.getSerializableExtra(PopPayUi.PAYUIRESULT);
				// JSONObject.quote escapes and wraps the text as a valid JavaScript string
				// literal, so 123456 becomes "123456" with the quotes included.
				js = "payUiResult(" + JSONObject.quote(password == null ? "" : password) + ")";
			} else if (PayUtil.ZHIFUBAOPAYBRODCAST.equals(action)) {
				js = "payResult(" + toJson((ZhifuBaoResult) intent.getSerializableExtra(PayUtil.ZHIFUBAOPAYBRODCASTRESULT)) + ")";
			} else if (YinlianActivity.YinlianActivityACTION.equals(action)) {
				js = "payYLResult(" + toJson((ZhifuBaoResult) intent.getSerializableExtra(YinlianActivity.YinlianActivityRESULT)) + ")";
			}
			if (js != null && webView != null) {
				MyLog.V(js);
				webView.loadUrl("javascript:" + js);
			}
		}

		private String toJson(ZhifuBaoResult result) {
			JSONObject jsonObject = new JSONObject();
			try {
				// A null result becomes {"resultCode":"-1","message":""}, so the page function
				// always gets an object.
				jsonObject.put("resultCode", result == null ? "-1" : result.getResultCode());
				jsonObject.put("message", result == null ? "" : result.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
	}
}
