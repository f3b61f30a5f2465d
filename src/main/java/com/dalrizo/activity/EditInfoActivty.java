/*
 * Edits one text value described by the intent extras "title" and "content". The "result" extra
 * picks the mode. If it is non-empty, the typed text goes back to the caller as "name" with
 * RESULT_OK. If it is empty, the text is posted to the user-update URL under the key named by
 * "param". The returned LoginInfo is then written to the database and reloaded into
 * Appconfig.loginInfo.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_my_info)
public class EditInfoActivty extends BaseActivity {
	@ViewInject(R.id.btn_send)
	private Button button;
	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.et_name)
	private EditText editText;
	@ViewInject(R.id.tv_tip)
	private TextView textViewTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	@Event(R.id.btn_send)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (TextUtils.isEmpty(getIntent().getStringExtra("result"))) {
				onSend();
			} else {
				backResult();
			}
			break;

		default:
			break;
		}
	}

	private void backResult() {
		Intent mIntent = new Intent();
		mIntent.putExtra("name", editText.getText().toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}

	private void onInit() {
		textViewTitle.setText(getIntent().getStringExtra("title"));
		textViewTip.setText("修改您的" + getIntent().getStringExtra("title"));
		editText.setText(getIntent().getStringExtra("content"));
		// The cursor moves to the end of the prefilled text.
		editText.setSelection(editText.getText().toString().length());
		editText.requestFocus();
	}

	private void onSend() {
		RequestParams requestParams = new RequestParams(Appconfig.URL_updateUserInfo);
		// The "param" extra names the server field. The value is sent as typed, even when empty.
		requestParams.addBodyParameter(getIntent().getStringExtra("param"), editText.getText().toString());
		onPost(requestParams, new HttpCallBack() {

			@Override
			public void onSuccess(String content, String message) {
				MyLog.V(content);
				LoginInfo loginInfo = new Gson().fromJson(content, LoginInfo.class);
				// The local id and access token are copied onto the parsed object, so the database
				// update matches the stored row and keeps the current token.
				loginInfo.setId(Appconfig.loginInfo.getId());
				loginInfo.setAccess_token(Appconfig.loginInfo.getAccess_token());

				showToast(message);
				try {
					CommUtil.onGetDb().update(loginInfo);
					List<LoginInfo> list = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
					// An empty table is treated as a database error and reported through the toast
					// in the catch block.
					if (list == null || list.size() == 0) {
						throw new DbException();
					} else {
						Appconfig.loginInfo = list.get(0);
					}
				} catch (DbException e) {
					showToast(e.toString());
					e.printStackTrace();
				} finally {
					// The screen closes in finally, whether or not the database step succeeded.
					finish();
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error_msg) {
				showToast(error_msg);
			}
		});
	}
}
