/*
 * Lets the user send a red packet into the chat session passed in as the "messageRecent" extra.
 * onInit checks whether the session's group id contains "#". If it does, the form is treated as
 * one-to-one: the count row and the group tip are hidden. It also limits the price field to two
 * decimals and mirrors the price in the amount label. The send button runs onSendHongbao, which
 * validates the form and posts it to Appconfig.URL_hongbao. On success, onSaveMsg stores the
 * message and a recent-session row locally, hands both back to the caller through setResult, and
 * finishes.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.bean.Hongbao;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类名:HongbaoActivity
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_hongbao)
public class HongbaoActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;

	@ViewInject(R.id.rl_hongbao_count)
	private RelativeLayout relativeLayoutCount;

	@ViewInject(R.id.ll_gourp_hongbao_tip)
	private LinearLayout linearLayoutHongbaoTip;

	@ViewInject(R.id.et_price)
	private EditText editTextPrice;

	@ViewInject(R.id.et_hongbao_count)
	private EditText editTextCount;

	@ViewInject(R.id.btn_gourp_hongbao_tip)
	private Button buttonGroupHongbaoTip;

	@ViewInject(R.id.btn_send)
	private Button buttonSend;

	@ViewInject(R.id.et_msg)
	private EditText editTextMsg;

	@ViewInject(R.id.tv_gourp_hongbao_tip)
	private TextView textViewGroupHongbaoTip;

	/**
	 * Preview of the entered price, rewritten by the price watcher's afterTextChanged on every
	 * edit.
	 */
	@ViewInject(R.id.tv_amount)
	private TextView textViewAmount;
	/**
	 * Label switched in onInit between the single-amount text for "#" sessions and the
	 * total-amount text for group sessions.
	 */
	@ViewInject(R.id.tv_price_tip)
	private TextView textViewPriceTip;

	// 当前聊天会话
	private MessageRecent messageRecent;

	// mtype 为1则为随机红包 0为固定金额红包
	private String mtype = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textViewTitle.setText("发红包");
		onInit();
	}

	/**
	 * 初始化数据
	 */
	private void onInit() {
		// The caller must supply this extra; there is no null check, so a missing extra fails on
		// the next line.
		messageRecent = (MessageRecent) getIntent().getSerializableExtra("messageRecent");
		// A "#" in the group id marks a one-to-one session. The same test is repeated in
		// onSendHongbao and onSaveMsg, so they must stay in step.
		if (messageRecent.getGroupId().contains("#")) {
			relativeLayoutCount.setVisibility(View.GONE);
			linearLayoutHongbaoTip.setVisibility(View.GONE);
			textViewPriceTip.setText("单个金额");
		} else {
			relativeLayoutCount.setVisibility(View.VISIBLE);
			linearLayoutHongbaoTip.setVisibility(View.VISIBLE);
			textViewPriceTip.setText("总金额");
		}

		// 输入框监听设置
		editTextPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String price = s.toString();
				// Truncates to two decimals. For "12.345", index is 2 and 2+3=5 < 6, so the text
				// becomes "12.34". The setText re-enters this watcher, but then 5 < 5 is false, so
				// the recursion stops. setSelection keeps the cursor at the end.
				if (price.contains(".")) {
					int index = price.indexOf(".");
					if (index + 3 < price.length()) {
						price = price.substring(0, index + 3);
						editTextPrice.setText(price);
						editTextPrice.setSelection(price.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows "¥0.00" only for an empty field; otherwise the raw text is copied, so "5."
				// displays as "¥5.".
				if (TextUtils.isEmpty(editTextPrice.getText().toString())) {
					textViewAmount.setText("¥0.00");
				} else {
					textViewAmount.setText("¥" + editTextPrice.getText().toString());
				}
			}
		});

	}

	/**
	 * 点击事件
	 */
	@Event({ R.id.btn_send, R.id.btn_gourp_hongbao_tip })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			onSendHongbao();
			break;
		case R.id.btn_gourp_hongbao_tip:
			onSetGrupHongbao();
			break;
		default:
			break;
		}
	}

	/**
	 * 群红包设置
	 */
	private void onSetGrupHongbao() {
		// mtype starts at "1", so the first click switches to "0" (fixed amount) and the button
		// then offers switching back.
		if (mtype.equals("0")) {
			mtype = "1";
			buttonGroupHongbaoTip.setText("改为普通红包");
			textViewGroupHongbaoTip.setText("每人抽到的金额随机，");
		} else {
			mtype = "0";
			buttonGroupHongbaoTip.setText("改为随机红包");
			textViewGroupHongbaoTip.setText("群里每人收到固定金额，");
		}
	}

	/**
	 * 发送指定红包
	 */
	private void onSendHongbao() {
		// 红包总金额
		String messagePrice = editTextPrice.getText().toString();
		// 红包消息
		String messageContent = editTextMsg.getText().toString();
		// 红包数量
		String messageCount = editTextCount.getText().toString();

		// A lone "." is rejected here because Float.parseFloat would throw on it; "5." parses as
		// 5. The upper bound is inclusive, so 200 itself is accepted.
		if (TextUtils.isEmpty(messagePrice) || messagePrice.equals(".")) {
			showToast("请输入金额");
		} else if (Float.parseFloat(messagePrice) > 200) {
			showToast("输入金额不能大于200");
		} else if (!messageRecent.getGroupId().contains("#")
				&& (TextUtils.isEmpty(messageCount) || Integer.parseInt(messageCount) <= 0)) {
			showToast("输入红包个数");
		} else {
			// An empty message falls back to the field's hint text, so "msg" is never sent empty
			// unless the hint is.
			if (TextUtils.isEmpty(messageContent)) {
				messageContent = editTextMsg.getHint().toString();
			}

			// 红包类型 0为个人红包 1为群红包
			String type;
			// One-to-one sessions send type "0" and a fixed num of "1"; group sessions send type
			// "1" and the entered count.
			if (messageRecent.getGroupId().contains("#")) {
				type = "0";
			} else {
				type = "1";
			}
			// 红包数量
			String num;
			if (messageRecent.getGroupId().contains("#")) {
				num = "1";
			} else {
				num = messageCount;
			}

			// mtype is sent for both session kinds, even though the toggle button is hidden for
			// one-to-one sessions.
			RequestParams requestParams = new RequestParams(Appconfig.URL_hongbao);
			requestParams.addBodyParameter("type", type);
			requestParams.addBodyParameter("amount", messagePrice);
			requestParams.addBodyParameter("num", num);
			requestParams.addBodyParameter("msg", messageContent);
			requestParams.addBodyParameter("to_id", messageRecent.getSender());
			requestParams.addBodyParameter("mtype", mtype);

			// On success the result string is parsed as a Hongbao. Its msg and hid become the
			// stored message; failures only toast and log.
			onPost(requestParams, new HttpCallBack() {

				@Override
				public void onSuccess(String result, String message) {
					MyLog.V(message);
					Hongbao hongbao = new Gson().fromJson(result, Hongbao.class);
					onSaveMsg(hongbao);
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(String errorMsg) {
					showToast(errorMsg);
					MyLog.V(errorMsg);
				}
			});
		}

	}

	/**
	 * 点击发送完红包之后逻辑操作
	 */
	private void onSaveMsg(Hongbao hongbao) {
		// imMessageAll
		ImMessageAll imMessageAll = new ImMessageAll();
		// The stored message is authored by the logged-in user (sender, name and avatar from
		// Appconfig.loginInfo) and typed as a red-packet message.
		imMessageAll.setGroupId(messageRecent.getGroupId());
		imMessageAll.setClient(messageRecent.getClient());
		imMessageAll.setContent(hongbao.getMsg());
		imMessageAll.setDateTime(getDate());
		imMessageAll.setHeadImg(Appconfig.loginInfo.getHeadimg());
		imMessageAll.setIsCommessage(false);
		imMessageAll.setSender(Appconfig.loginInfo.getUser_id());
		imMessageAll.setType(Appconfig.MSGTYPE_HONGBAO);
		imMessageAll.setUserName(Appconfig.loginInfo.getUser_name());
		imMessageAll.setHid(hongbao.getHid());
		imMessageAll.setVoicedir("");
		String groupId;
		// For one-to-one sessions the id is rebuilt as "<own user id>#<peer sender>"; for example,
		// user 7 chatting with 12 gives "7#12". Group ids are kept as they are.
		if (messageRecent.getGroupId().contains("#")) {
			groupId = Appconfig.loginInfo.getUser_id() + "#" + messageRecent.getSender();
		} else {
			groupId = messageRecent.getGroupId();
		}

		// The recent-session row shows "[红包]" as its preview, with zero unread and the current
		// epoch millis as shorttime for ordering.
		MessageRecent messageRecentNew = new MessageRecent();
		messageRecentNew.setGroupId(groupId);
		messageRecentNew.setClient(messageRecent.getClient());
		messageRecentNew.setContent("[红包]");
		messageRecentNew.setDateTime(getDate());
		messageRecentNew.setIsCommessage(false);
		messageRecentNew.setSender(messageRecent.getSender());
		messageRecentNew.setType(Appconfig.MSGTYPE_HONGBAO);
		messageRecentNew.setUnread(0);
		messageRecentNew.setShorttime(new Date().getTime());
		messageRecentNew.setHeadImg(messageRecent.getHeadImg());
		messageRecentNew.setUserName(messageRecent.getUserName());
		messageRecentNew.setSelfid(Appconfig.loginInfo.getUser_id());

		// A database failure is only printed; the result is still returned and the activity still
		// finishes.
		try {
			// 保存本地数据个人数据
			CommUtil.onGetDb().save(imMessageAll);
			CommUtil.onGetDb().saveOrUpdate(messageRecentNew);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The caller reads the two objects back under the keys "imMessageAll" and
		// "messageRecentNew".
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("imMessageAll", imMessageAll);
		bundle.putSerializable("messageRecentNew", messageRecentNew);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * 获取时间 MM-dd HH:mm格式
	 */
	private String getDate() {
		// Month-day hour:minute with no year, built per call in the default locale.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm"); // 设置日期格式
		return df.format(new Date());
	}

}
