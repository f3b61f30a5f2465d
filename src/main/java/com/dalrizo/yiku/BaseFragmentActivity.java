/*
 * Gives FragmentActivity screens the same xUtils posting flow as BaseActivity: a loading dialog,
 * an access token header, no cookies or cache, and JSON replies mapped onto HttpCallBack. Each
 * request's Cancelable is recorded so onDestroy can cancel them all. The differences are that it
 * does no view injection or analytics and has no receiver. A 401 drops the LoginInfo table and
 * starts LoginActivity at once, without a prompt.
 */
package com.dalrizo.yiku;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dalrizo.activity.LoginActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements LoadingDialog.DialogCancel{
	/**
	 * Created on the first post that asks for progress, then reused for later posts.
	 */
	private DialogFragment httpLoadingFragment;
	/**
	 * The latest request only; onDialogCancel cancels this one.
	 */
	private org.xutils.common.Callback.Cancelable httpCancelable;
	private List<org.xutils.common.Callback.Cancelable> httpCancelables = new ArrayList<org.xutils.common.Callback.Cancelable>();
	private Toast myToast;
	/**
	 * Reuses one Toast built on this activity, so a new message replaces the one on screen.
	 */
	public void showToast(String strMsgString) {
		if (myToast == null) {
			myToast = Toast.makeText(this, strMsgString, Toast.LENGTH_LONG);
		}else {
			myToast.setText(strMsgString);
			myToast.setDuration(Toast.LENGTH_LONG);
		}
		myToast.show();
	}
    public static interface HttpCallBack{
    	public void onSuccess(String dataStr,String messageStr);
    	public void onFailure(String strError);
    	public void onFinish();
    }
	
    public void onPost(RequestParams params,final HttpCallBack callBack) {
    	onPost(params, true, callBack);
    }
	/**
	 * With shouProgress false no dialog is shown, but onFinished still hides one left showing by
	 * an earlier request.
	 */
	public void onPost(RequestParams params,boolean shouProgress,final HttpCallBack callBack) {
		if (shouProgress) {
			if (httpLoadingFragment == null) {
				httpLoadingFragment = new LoadingDialog("", true);
			}
			// One dialog serves overlapping requests: it is added again only once it is no longer showing.
			if (httpLoadingFragment.getDialog() == null || !httpLoadingFragment.getDialog().isShowing()) {
				// Uses the platform fragment manager, matching the android.app.DialogFragment type
				// of the field.
				httpLoadingFragment.show(getFragmentManager(), "post");
			}
		}
		// Appconfig.loginInfo must be non-null here.
		params.addHeader("Access_token", Appconfig.loginInfo.getAccess_token());
		params.setUseCookie(false);
		params.setCacheSize(0);
		params.setCacheMaxAge(0);
		httpCancelable = x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				MyLog.V("http post cancel");
			}
			@Override
			public void onError(Throwable throwable, boolean error) {
				if (throwable instanceof HttpException) {
					HttpException httpEx = (HttpException)throwable;
					// On 401 the caller gets the expiry message once, the stored login is dropped
					// and LoginActivity is started directly; the return keeps the generic failure
					// from also running.
					if (httpEx.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						callBack.onFailure("登陆信息已过期，请重新登陆");
						//清除登录信息
						try {
							CommUtil.onGetDb().dropTable(LoginInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BaseFragmentActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
				}
				callBack.onFailure(throwable.toString());
			}
			@Override
			public void onFinished() {
				if (httpLoadingFragment != null && httpLoadingFragment.getDialog() != null && httpLoadingFragment.getDialog().isShowing()) {
					httpLoadingFragment.dismiss();
				}
				callBack.onFinish();
			}

			@Override
			public void onSuccess(String result) {
				JSONTokener jsonTokener = new JSONTokener(result);
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					    // A result_code of "1" passes data and message to onSuccess, and the reply
					    // is logged only after that; any other code passes the server message to
					    // onFailure.
					    if (jsonObject.getString("result_code").equals("1")) {
					    	callBack.onSuccess(jsonObject.getString("data"),jsonObject.getString("message"));
							MyLog.V(jsonObject.toString(1));
						}else {
							callBack.onFailure(jsonObject.getString("message"));
						}
				} catch (JSONException e) {
					callBack.onFailure("JSON格式错误："+e.getMessage());
				}	
			}
		});
		// Never removed after completion; onDestroy cancels every entry.
		httpCancelables.add(httpCancelable);
	}
	@Override
	public void onDialogCancel() {
		if (httpCancelable != null) {
			httpCancelable.cancel();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request posted from this activity.
		for (org.xutils.common.Callback.Cancelable cancelable : httpCancelables) {
			cancelable.cancel();
		}
	}
    
}
