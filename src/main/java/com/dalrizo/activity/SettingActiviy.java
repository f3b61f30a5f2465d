/*
 * Builds the fixed rows of a settings screen, shows them through ListViewMyCenterAdapter and turns
 * a tap into an action chosen only by the row's position. onInit fills the shared list and binds
 * it. It then asks the server for the system setting and, when the answer arrives, swaps the
 * switch image of the fourth row. Taps open the password screens, clear the image disk cache, or
 * show confirmation dialogs before dropping the stored chat table or going to login. The row order
 * in onInit, the position switch and the list.get(3) in the server callback must stay in step.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrizo.adapter.ListViewMyCenterAdapter;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.SystemSetting;
import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_setting)
public class SettingActiviy extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView listView;
	/**
	 * Rows in display order. Their indexes are positional keys for the click switch and the
	 * settings callback, so inserting a row shifts the action of every row below it.
	 */
	private List<MyCenter> list = new ArrayList<MyCenter>();
	private ListViewMyCenterAdapter adapter;

	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("系统设置");
		onInit();
	}

	/**
	 * Adds nine rows, at positions 0 to 8, before creating the adapter. It then starts the
	 * settings request, whose callback edits row 3 in place and calls notifyDataSetChanged instead
	 * of rebuilding the list.
	 */
	private void onInit() {
		MyCenter      center;

		center = new MyCenter();
		center.setDrawable(R.drawable.shangji);
		center.setName("登陆密码");
		center.setNewMessage(false);
		center.setHead(false);
		list.add(center);

		center = new MyCenter();
		center.setName("支付密码");
		center.setNewMessage(false);
		center.setURL(Appconfig.URL_SHOP_clearance);
		center.setHead(false);
		list.add(center);

		center = new MyCenter();
		center.setName("新消息提醒");
		center.setHead(false);
		// This row's selected flag comes only from the stored "brecivemsg" preference; no server
		// value changes it.
		center.setbSelect(PreferencesUtils.getSharePreBoolean(context, "brecivemsg"));
		center.setSelectDrawable(-1);
		center.setURL(Appconfig.URL_SHOP_user_sign);
		center.setNewMessage(false);
		list.add(center);


		center = new MyCenter();
		center.setName("允许搜到我");
		center.setHead(false);
		// The "bsearchme" preference sets the selected flag, but the image starts as off and is
		// replaced by the server's is_allow value once the request succeeds.
		center.setbSelect(PreferencesUtils.getSharePreBoolean(context, "bsearchme"));
		center.setSelectDrawable(R.drawable.off);
		center.setNewMessage(false);
		list.add(center);

		center = new MyCenter();
		center.setName("清理存储空间");
		center.setHead(false);
		center.setNewMessage(false);
		list.add(center);

		center = new MyCenter();
		center.setName("清空聊天记录");
		center.setURL(Appconfig.URL_SHOP_luckd);
		center.setHead(false);
		center.setNewMessage(false);
		list.add(center);

		center = new MyCenter();
		center.setName("联系客服");
		center.setURL(Appconfig.URL_SHOP_luckd);
		center.setHead(true);
		center.setNewMessage(false);
		list.add(center);

		center = new MyCenter();
		center.setName("关于一酷");
		center.setURL(Appconfig.URL_SHOP_luckd);
		center.setHead(false);
		center.setNewMessage(false);
		list.add(center);

		center = new MyCenter();
		center.setName("退出登录");
		center.setURL(Appconfig.URL_SHOP_luckd);
		center.setHead(true);
		center.setNewMessage(false);
		list.add(center);

		adapter = new ListViewMyCenterAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listviewItemClick);

		RequestParams params = new RequestParams(Appconfig.URL_systemSettings);
		onPost(params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String result, String deData) {
				SystemSetting setting = new Gson().fromJson(result, SystemSetting.class);
				// Only the exact string "1" turns the image on; any other value shows it off.
				if (setting.getIs_allow().equals("1")) {
					list.get(3).setSelectDrawable(R.drawable.on);
				} else {
					list.get(3).setSelectDrawable(R.drawable.off);
				}
				adapter.notifyDataSetChanged();
			}

			// onFinish and onFailure are empty, so a failed request leaves row 3 with the off
			// image set above.
			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	private AdapterView.OnItemClickListener listviewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			// Positions 2 and 3 have no case, so tapping either switch row does nothing here.
			switch (position) {


				// Both password rows open the same screen. The "type" extra "0" or "1" separates
				// the login password from the payment password, and the title extra supplies the
				// heading.
				case 0:
					intent = new Intent(context, ChangePasswordActivity.class);
					intent.putExtra("title", "修改登录密码");
					intent.putExtra("type", "0");
					context.startActivity(intent);
					break;
				case 1:
					intent = new Intent(context, ChangePasswordActivity.class);
					intent.putExtra("title", "修改支付密码");
					intent.putExtra("type", "1");
					context.startActivity(intent);
					break;
				case 4:
					// Clears only Universal Image Loader's disk cache; its memory cache is
					// untouched.
					ImageLoader.getInstance().clearDiskCache();
					showToast("已清除");
					break;
				case 5:
					onClearChat();
					break;
				case 6:
					CommUtil.openKefu(context);
					break;
				case 7:
					startActivity(new Intent(context, AboutActivity.class));
					break;
				case 8:
					showExit();
					break;
			}
		}
	};

	/**
	 * 清空聊天记录
	 */
	private void onClearChat(){
		SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定要清除聊天记录吗？")
				.setConfirmText("确定")
				.setCancelText("取消")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						try {
							// The stored chat messages live in ImMessageAll; the whole table is
							// dropped rather than its rows deleted.
							CommUtil.onGetDb().dropTable(ImMessageAll.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// This toast shows even when dropTable threw, because the exception is
						// only printed.
						showToast("已清空聊天记录");
					}

				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}
				});
		// Back press or an outside touch closes the dialog without clearing anything.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.show();
	}

	/**
	 * 退出登录
	 */
	private void showExit(){
		SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定要退出登录吗？")
				.setConfirmText("确定")
				.setCancelText("取消")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						// Logging out is handed to CommUtil.gotoLogin with no extra data; this
						// screen clears nothing itself.
						CommUtil.gotoLogin(context, null);
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}
				});
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.show();
	}
}
