/*
 * Lists industries read from the local ContactsIndustry table and acts on the tapped one. If the
 * caller passed a non-empty "result" extra, the chosen id and name are returned via setResult.
 * Otherwise the id is posted to the user-info update URL. The returned profile is then written
 * locally, and Appconfig.loginInfo is reloaded from the first stored LoginInfo row.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListViewRegionAdapter;
import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类名:com.dalrizo.activity.IndustryActivity
 */
@ContentView(R.layout.activity_region)
public class IndustryActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.tv_title)
	private TextView titleTextView;

	/**
	 * list and listName are filled in the same order, so a clicked row index picks the matching
	 * ContactsIndustry.
	 */
	private List<ContactsIndustry> list = new ArrayList<ContactsIndustry>();

	private List<String> listName = new ArrayList<String>();

	private ListViewRegionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	/**
	 * @Title: onInit
	 * @Description: 程序初始化
	 * @return void 返回类型
	 */
	private void onInit() {
		titleTextView.setText("选择行业");
		try {
			// The loop assumes findAll returns a non-null list. Any DbException leaves the list
			// view without an adapter.
			list = CommUtil.onGetDb().selector(ContactsIndustry.class).findAll();
			for (ContactsIndustry industry : list) {
				listName.add(industry.getName());
			}
			adapter = new ListViewRegionAdapter(context, listName, true, true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listViewItemClick);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: listViewItemClick
	 * @Description: listView点击事件
	 */
	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// The "result" extra selects picker mode (return to caller) over update mode (save to
			// server).
			if (!TextUtils.isEmpty(getIntent().getStringExtra("result"))) {
				// 返回数据
				Intent mIntent = new Intent();
				mIntent.putExtra("id", list.get(index).getId());
				mIntent.putExtra("name", list.get(index).getName());
				setResult(RESULT_OK, mIntent);
				finish();
			} else {
				onUpdateIndustry(list.get(index).getId());
			}

		}
	};

	/**
	 * @Title: onUpdateIndustry
	 * @Description: 修改行业
	 * @return void 返回类型
	 */
	private void onUpdateIndustry(String industry) {
		RequestParams requestParams = new RequestParams(Appconfig.URL_updateUserInfo);
		requestParams.addBodyParameter("industry", industry);
		onPost(requestParams, new HttpCallBack() {

			@Override
			public void onSuccess(String result, String message) {
				// The response is parsed as a LoginInfo, and the local id and access token are
				// copied onto it before it is written back.
				LoginInfo loginInfo = new Gson().fromJson(result, LoginInfo.class);
				loginInfo.setId(Appconfig.loginInfo.getId());
				loginInfo.setAccess_token(Appconfig.loginInfo.getAccess_token());
				showToast(message);
				try {
					CommUtil.onGetDb().update(loginInfo);
					// After the update, the first stored LoginInfo becomes the global session. An
					// empty table is raised as a DbException and shown as a toast.
					List<LoginInfo> list = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
					if (list == null || list.size() == 0) {
						throw new DbException();
					}else{
						Appconfig.loginInfo = list.get(0);
					}
				} catch (DbException e) {
					showToast(e.toString());
					e.printStackTrace();
				} finally {
					// The screen closes whether or not the local write succeeded. On a request
					// failure it only toasts and stays open.
					finish();
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(String errorMsg) {
				showToast(errorMsg);
			}
		});
	}

}
