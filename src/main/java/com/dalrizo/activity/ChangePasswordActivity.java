/*
 * Changes either the login password or the pay password, chosen by the intent's "type" extra ("0"
 * or "1"), and shows the "title" extra as the screen title. onSend checks that the new and
 * confirmation fields are filled in and equal, then posts the old and new values to the
 * system-settings URL under field names that depend on the type. The screen closes only when the
 * server reports success.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_change_passwowrd)
public class ChangePasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.et_pwd_original)
    private EditText editTextOriginal;
    @ViewInject(R.id.et_pwd_new)
    private EditText editTextNew;
    @ViewInject(R.id.et_pwd_affirm)
    private EditText editTextAffirm;

    @ViewInject(R.id.btn_send)
    private Button buttonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    /**
     * 初始化
     */
    private void onInit() {
        titleTextView.setText(getIntent().getStringExtra("title"));
    }

    @Event(value = {R.id.btn_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send: // 发送
                onSend();
                break;
        }
    }

    /**
     * 发送
     */
    private void onSend() {
        String original = editTextOriginal.getText().toString();
        String newPwd = editTextNew.getText().toString();
        String affirmPwd = editTextAffirm.getText().toString();
        // Only the new and confirmation fields must be non-empty; the original password may be
        // sent empty.
        if (TextUtils.isEmpty(affirmPwd) || TextUtils.isEmpty(newPwd)) {
            showToast("请将信息填写完整");
            return;
        }
        // The comparison is exact, so values that differ only in case or spacing are rejected.
        if (!newPwd.equals(affirmPwd)) {
            showToast("确认密码输入错误");
            return;
        }
        RequestParams params = new RequestParams(Appconfig.URL_systemSettings);
        // "0" sends the login-password fields and "1" sends the pay-password fields; any other
        // type adds no password fields at all.
        if (getIntent().getStringExtra("type").equals("0")) { // 登录密码
            params.addBodyParameter("password", newPwd);
            params.addBodyParameter("password_old", original);
        } else if (getIntent().getStringExtra("type").equals("1")) {  // 支付密码
            params.addBodyParameter("pay_password", newPwd);
            params.addBodyParameter("pay_password_old", original);
        }

        onPost(params, new HttpCallBack() {
            @Override
            public void onSuccess(String json, String msg) {
                // The server message is shown in both outcomes, but only success closes the
                // screen, so after a failure the user can edit and send again.
                showToast(msg);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
