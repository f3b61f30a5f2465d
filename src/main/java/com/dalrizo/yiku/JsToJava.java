/*
 * Object handed to a WebView so that page script can call the methods marked @JavascriptInterface.
 * These calls show toasts, open login, customer-service or share screens, start payment
 * activities, open a URL in a new WebViewActivity, close the host, and show a password popup.
 * close, pay and showPayUi cast the context to Activity, so the bridge must be built with one. The
 * popup does not return its result to the caller; it sends a broadcast limited to this app's
 * package.
 */
package com.dalrizo.yiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PayUtil;
import com.dalrizo.view.PopPayUi;
import com.dalrizo.yinlian.YinlianActivity;

public class JsToJava {
	private Context context = null;
	private Toast myToast;
	private WebView webView;
	/**
	 * webView is kept only to be passed on to PayUtil.pay.
	 */
	public JsToJava(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	@JavascriptInterface
	public void toast(String msg) {
		showToast(msg);
	}
	
	@JavascriptInterface
	public void login(String msg){
		CommUtil.gotoLogin(context, msg);
	}
	
	/**
	 * Finishes the host activity; the context must be an Activity.
	 */
	@JavascriptInterface
	public void close(){
		((Activity)context).finish();
	}
    @JavascriptInterface  
    public void openKefu(){  
    	CommUtil.openKefu(context);
    }  
	public void showToast(String strMsgString) {
		if (myToast == null) {
			myToast = Toast.makeText(context, strMsgString, Toast.LENGTH_LONG);
		}else {
			myToast.setText(strMsgString);
			myToast.setDuration(Toast.LENGTH_LONG);
		}
		myToast.show();
	}
	@JavascriptInterface
	public void payYL(String stringTn) {
		MyLog.V(stringTn);
		Intent intent = new Intent(context, YinlianActivity.class);
		intent.putExtra("tn", stringTn);
		context.startActivity(intent);
	}
	@JavascriptInterface
	public void pay(String ordernfo) {
		MyLog.V(ordernfo);
		// Forwards the raw order string with the host activity and the WebView.
		PayUtil.pay(ordernfo, (Activity)context, webView);
    }  
	@JavascriptInterface
	public void openNewWindow(String url){
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
    @JavascriptInterface  
    public void openShare(String title,String content,String url,String urlImage){  
        CommUtil.onShare(context, title, content, url, urlImage);
    }
    /**
     * The popup is dismissed once its content view loses focus, and it is focusable so it can take
     * input. It is anchored at the bottom of the first child of the content view.
     */
    @JavascriptInterface  
    public void showPayUi(final String name){  
    	// Page script calls in on the bridge's own thread; the popup is made and shown on the UI thread.
    	((Activity)context).runOnUiThread(new Runnable() {
    	@Override
    	public void run() {
    	final PopPayUi popPayUi = new PopPayUi(context,name);
    	popPayUi.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			if (!hasFocus) {
    				popPayUi.dismiss();
    			}
    		}
    	});
    	popPayUi.setFocusable(true);
    	popPayUi.showAtLocation(((ViewGroup)((Activity)context).findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
    	popPayUi.update();
    	// A finished input broadcasts the password, and a cancel broadcasts an empty string.
    	popPayUi.onSetFinishInput(new PopPayUi.OnFinishInputListener() {
    		
    		@Override
    		public void onInputFinish(String password) {
    			sendPayUiBrocast(password);
    		}

			@Override
			public void onInputCancel() {
				sendPayUiBrocast("");
			}
    	});
    	}
    	});
    }  
    @JavascriptInterface  
    public void showPayUi(){  
    	showPayUi("输入支付密码");
    }  

	/**
	 * 发送广播
	 */
	private void sendPayUiBrocast(String password) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PopPayUi.PAYUIRESULT,password);
		intent.setAction(PopPayUi.PAYUIACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

}
