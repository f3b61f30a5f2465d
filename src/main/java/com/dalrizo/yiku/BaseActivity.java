/*
 * Base activity for screens that post HTTP requests through xUtils, show a shared loading dialog
 * while they run, and turn the server's JSON reply into HttpCallBack calls. onCreate binds views
 * and makes the dialog. onPost shows the dialog, adds the access token header, sends the request
 * and records its Cancelable. onDestroy later cancels every recorded request and unregisters a
 * receiver if a subclass set one. A 401 reply clears the stored login table and asks the user to
 * log in again. onResume and onPause report page start and end to MobclickAgent, keyed by the
 * runtime class name.
 */
package com.dalrizo.yiku;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.smile.im.ImSuperActivity;
import com.umeng.analytics.MobclickAgent;
import com.dalrizo.Broadcast.MyBroadcastReceiver;
import com.dalrizo.activity.LoginActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends ImSuperActivity implements LoadingDialog.DialogCancel{
	/**
	 * Set to this in onCreate and null before it; showToast and the login dialog's confirm handler
	 * rely on it.
	 */
	public Context context;
	private DialogFragment httpLoadingFragment;
	 /**
	  * Holds only the most recently started request, so onDialogCancel cancels that one while
	  * earlier overlapping requests keep running.
	  */
	 private Callback.Cancelable httpCancelable;
	/**
	 * Every onPost adds to this list and entries are not removed when a request completes;
	 * onDestroy walks the whole list.
	 */
	private List<Callback.Cancelable> httpCancelables = new ArrayList<Callback.Cancelable>();
	/**
	 * Subclasses assign and register this; onDestroy unregisters it only when it is non-null.
	 */
	public MyBroadcastReceiver myBroadcastReceiver; 
	@ViewInject(R.id.ibtn_back)
	private ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Binds @ViewInject fields and @Event handlers of this instance and its subclasses, after
		 // the platform onCreate has run.
		 x.view().inject(this);
		 // Built with an empty message and not shown here; onPost rebuilds it if it is ever null.
		 httpLoadingFragment = new LoadingDialog("", true);
		this.context = this;
	}
	/**
	 * The switch only reacts to the back button; it finishes this activity.
	 */
	@Event(value = R.id.ibtn_back, type = View.OnClickListener.class)
	private void onTitleClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window; the edited attributes take effect only
	 * once written back with setAttributes.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	private Toast myToast;
	/**
	 * One Toast is reused, so a new message replaces the text of the current one instead of
	 * queueing another toast.
	 */
	public void showToast(String strMsgString) {
		if (myToast == null) {
			myToast = Toast.makeText(context, strMsgString, Toast.LENGTH_LONG);
		}else {
			myToast.setText(strMsgString);
			myToast.setDuration(Toast.LENGTH_LONG);
		}
		myToast.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request that onPost started during this activity's life.
		for (Callback.Cancelable cancelable : httpCancelables) {
			cancelable.cancel();
		}
		
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}
    /**
     * onSuccess receives the reply's data and message when result_code is "1"; onFailure receives
     * the server message, an error text or a JSON parse error; onFinish is called from xUtils'
     * onFinished after the dialog is hidden.
     */
    public static interface HttpCallBack{
    	public void onSuccess(String dataStr,String messageStr);
    	public void onFailure(String strError);
    	public void onFinish();
    }
	
	
	/**
	 * Returns true only for an EditText, ImageButton or Button whose window rectangle does not
	 * contain the touch; the tests are strict, so a view at left 10 and width 100 gives right 110,
	 * and a touch at x=110 counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null &&(v instanceof EditText || v instanceof ImageButton || v instanceof Button)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right  
            		&& event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        } 
        // 如果不是EditText、ImageButton或Button则忽略
        return false;
    }
    /**
     * Same as the three-argument form with the loading dialog shown.
     */
    public void onPost(RequestParams params,final HttpCallBack callBack) {
    	onPost(params, true, callBack);
    }
	public void onPost(RequestParams params,boolean shouProgress,final HttpCallBack callBack) {
		if (shouProgress) {
			if (httpLoadingFragment == null) {
				httpLoadingFragment = new LoadingDialog("", true);
			}
			// One dialog serves overlapping requests: it is added again only once it is no longer showing.
			if (httpLoadingFragment.getDialog() == null || !httpLoadingFragment.getDialog().isShowing()) {
				httpLoadingFragment.show(getFragmentManager().beginTransaction(), "post");
			}
		}
		// Appconfig.loginInfo must already be set, since its access token is read for every
		// request.
		params.addHeader("Access_token", Appconfig.loginInfo.getAccess_token());
		// No cookies, zero cache size and zero cache age, so each post goes to the network.
		params.setUseCookie(false);
		params.setCacheSize(0);
		params.setCacheMaxAge(0);
		httpCancelable = x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				MyLog.V("http post cancel");
			}
			@Override
			public void onError(Throwable throwable, boolean error) {
				// On 401 the caller gets the expiry message, the LoginInfo table is dropped and
				// the login prompt is shown; the return skips the generic failure, so onFailure
				// runs once. Any other error is passed on as throwable.toString().
				if (throwable instanceof HttpException) {
					HttpException httpEx = (HttpException)throwable;
					if (httpEx.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						callBack.onFailure("登陆信息已过期，请重新登陆");
						//清除登录信息
						try {
							CommUtil.onGetDb().dropTable(LoginInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						onGotoLogin();
						return;
					}
				}
				callBack.onFailure(throwable.toString());
			}
			@Override
			public void onFinished() {
				// Dismisses only when the dialog exists and is showing.
				if (httpLoadingFragment != null && httpLoadingFragment.getDialog() != null && httpLoadingFragment.getDialog().isShowing()) {
					httpLoadingFragment.dismiss();
				}
				callBack.onFinish();
			}

			@Override
			public void onSuccess(String result) {
				MyLog.V(result);
				JSONTokener jsonTokener = new JSONTokener(result);
				JSONObject jsonObject;
				try {
					// Example: {"result_code":"1","data":"x","message":"ok"} leads to
					// onSuccess("x","ok"); a missing key throws JSONException and is reported as a
					// JSON format error.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					MyLog.V(jsonObject.toString(1));
					    if (jsonObject.getString("result_code").equals("1")) {
					    	callBack.onSuccess(jsonObject.getString("data"),jsonObject.getString("message"));
							
						}else {
							callBack.onFailure(jsonObject.getString("message"));
						}
				} catch (JSONException e) {
					callBack.onFailure("JSON格式错误："+e.getMessage());
				}	
			}
		});
		httpCancelables.add(httpCancelable);
	}
	/**
	 *登陆信息过期， 重新登陆
	 */
	private void onGotoLogin() {
		// The prompt cannot be dismissed by back or by an outside touch; confirming opens
		// LoginActivity and leaves this activity on the stack.
		SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("登陆信息已过期，请重新登陆？").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismissWithAnimation();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDialogCancel() {
		// Called when the loading dialog is cancelled; it stops only the latest request.
		if (httpCancelable != null) {
			httpCancelable.cancel();
		}
	}
}
