/*
 * Registration screen with two actions. One button requests an SMS verification code for the
 * entered mobile number. The other submits mobile, password and code to the register endpoint.
 * Both first validate locally: non-empty input and CommUtil.onCheckPhoneNum. On a failed check
 * they show a toast and stop. Otherwise they post through BaseActivity.onPost and show the
 * server's message. Only a successful registration closes the screen.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.et_mobile)
	private EditText mobileEditText;
	@ViewInject(R.id.et_password)
	private EditText passwordEditText;
	@ViewInject(R.id.et_vcode)
	private EditText vcodeEditText;
	@ViewInject(R.id.btn_vcode)
	private Button vcodeButton;
	@ViewInject(R.id.btn_register)
	private Button registButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs xUtils injection for this activity, so the annotated fields and the @Event click
		// handler are bound before textViewTitle is used on the next line.
		x.view().inject(this);
		textViewTitle.setText("注册");
	}

	/**
	 * Both buttons share this handler, which dispatches on the clicked view's id.
	 */
	@Event(value={R.id.btn_vcode,R.id.btn_register},type = View.OnClickListener.class)
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_vcode:
			onGetVcode();
			break;
		case R.id.btn_register:
			onRegiest();
			break;
		default:
			break;
		}
	}
	
	private void onGetVcode(){
		String mobileString = mobileEditText.getText().toString();
		// Empty input is checked before the format check, so each case gets its own message.
		if(TextUtils.isEmpty(mobileString)){
			showToast("请输入手机号码");
			return;
		}else if(!CommUtil.onCheckPhoneNum(mobileString)){
			showToast("请输入正确的手机号码");
			return;
		}
		
		// The SMS request carries only the mobile number; the result is only reported, and nothing
		// is stored.
		RequestParams requestParams = new RequestParams(Appconfig.URL_SMS);
		requestParams.addBodyParameter("mobile", mobileString);
        onPost(requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                showToast(message);
            }
            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }
            @Override
            public void onFinish() {
            }
        });
	}
	
	private void onRegiest(){
		String mobileString = mobileEditText.getText().toString();
		String passwordString = passwordEditText.getText().toString();
		String vcodeString = vcodeEditText.getText().toString();
		// All three fields are required before the phone format is checked.
		if(TextUtils.isEmpty(mobileString) || TextUtils.isEmpty(passwordString) || TextUtils.isEmpty(vcodeString)){
			showToast("请填满注册信息");
			return;
		}else if(!CommUtil.onCheckPhoneNum(mobileString)){
			showToast("请输入正确的手机号码");
			return;
		}
		RequestParams requestParams = new RequestParams(Appconfig.URL_REGISTER);
		// The body keys are sent exactly as spelled here; changing their case or spelling changes
		// what the server receives.
		requestParams.addBodyParameter("Username", mobileString);
		requestParams.addBodyParameter("Password", passwordString);
		requestParams.addBodyParameter("Vcoded", vcodeString);
        onPost(requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                showToast(message);
                // Only success closes the screen; on failure the form stays filled so the user can
                // retry.
                finish();
            }
            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }
            @Override
            public void onFinish() {
            }
        });
		
	}
	
	
}
