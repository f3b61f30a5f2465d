/*
 * Shows a group's members, as passed in by GroupDetailActivity, and decides from the signed-in
 * user's position in that list which management buttons appear. An edit toggle shows the edit bar
 * and rebuilds the adapter in edit mode; the members marked as selected can then be added as
 * contacts, removed, or made managers. The renmais list is shared by the adapter and every action,
 * and each action reads its isSelect flags.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListGroupMenberAdapter;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @description 群成员
 */
@ContentView(R.layout.activity_group_member)
public class GroupMenberListActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listView;// 群成员列表

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;

	@ViewInject(R.id.ibtn_add)
	private Button imageButtonAdd;

	@ViewInject(R.id.ibtn_delete)
	private Button imageButtonDelete;

	@ViewInject(R.id.ibtn_setting)
	private ImageButton imageButtonSetting;

	@ViewInject(R.id.rl_edit_bar)
	private RelativeLayout relativeLayoutEdit;

	@ViewInject(R.id.ibtn_set_maneger)
	private Button imageButtonManeger;

	/**
	 * Replaced in onInit by the intent's list, whose first element is treated as the group
	 * creator.
	 */
	List<Renmai> renmais = new ArrayList<Renmai>();

	private boolean bEdit = false;

	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textViewTitle.setText("群成员");
		onInit();
	}

	/**
	 * description:初始化
	 */
	private void onInit() {
		renmais = (List<Renmai>) getIntent().getSerializableExtra("renmai");
		groupid = getIntent().getStringExtra("groupid");

		// 设置编辑栏按钮
		// 判断是普通用户、管理员还是创建者
		List<String> listManager = new ArrayList<String>();
		// Starts at 1 because element 0 is compared as creator below, and stops at the first rank
		// other than "2"; with ranks 1,2,2,0,2 only indices 1 and 2 count as managers.
		for (int i = 1; i < renmais.size(); i++) {
			if (renmais.get(i).getGroup_rank().equals("2")) {
				listManager.add(renmais.get(i).getUser_id());
			} else
				break;
		}
		// The creator sees both the set-manager and delete buttons, and a manager sees delete
		// only; for anyone else these buttons keep their layout visibility.
		if (Appconfig.loginInfo.getUser_id().equals(renmais.get(0).getUser_id())) {
			imageButtonManeger.setVisibility(View.VISIBLE);
			imageButtonDelete.setVisibility(View.VISIBLE);
		} else if (listManager.contains(Appconfig.loginInfo.getUser_id())) {
			imageButtonDelete.setVisibility(View.VISIBLE);
		}

		// The adapter takes the edit flag when it is built, so changing bEdit later needs a new
		// adapter.
		adapter = new ListGroupMenberAdapter(context, renmais, bEdit);
		listView.setAdapter(adapter);
	}

	// 点击事件
	@Event({ 2131558582, 2131558571, R.id.ibtn_delete, R.id.ibtn_set_maneger })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_delete:
			onManagerMenber("1");
			break;
		case R.id.ibtn_add:
			onAddRenmai();
			break;
		case R.id.ibtn_setting: // 编辑
			editMenber();
			break;
		case R.id.ibtn_set_maneger:
			onManagerMenber("2");
			break;

		default:
			break;
		}
	}

	ListGroupMenberAdapter adapter;

	/**
	 * description: 编辑群组成员
	 */
	private void editMenber() {
		// Clears every selection first, so each change of mode starts with nothing selected.
		for (int i = 0; i < renmais.size(); i++) {
			renmais.get(i).setIsSelect(false);
		}

		if (relativeLayoutEdit.getVisibility() == View.VISIBLE) {
			relativeLayoutEdit.setVisibility(View.GONE);
			bEdit = false;
		} else {
			relativeLayoutEdit.setVisibility(View.VISIBLE);
			bEdit = true;
		}

		// A new adapter is built because the flag is fixed at construction.
		adapter = new ListGroupMenberAdapter(context, renmais, bEdit);
		listView.setAdapter(adapter);
	}

	/**
	 * description: 添加好友到通讯录 URL_contactsAdd
	 */
	private void onAddRenmai() {
		// Only members marked as selected are sent; if none are, no request is made.
		List<String> userIds = new ArrayList<String>();
		for (Renmai renmai : renmais) {
			if (renmai.isSelect()) {
				userIds.add(renmai.getUser_id());
			}
		}
		if (userIds.size() != 0) {
			RequestParams params = new RequestParams(Appconfig.URL_contactsAdd);
			// The ids travel as one JSON array string, for example ["12","15"].
			params.addBodyParameter("contacts", new Gson().toJson(userIds));
			onPost(params, new HttpCallBack() {

				@Override
				public void onSuccess(String result, String msg) {
					showToast(msg);
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(String msg) {

				}
			});
		}
	}

	/**
	 * description: 移除或设置管理员，参数 group_id、act、users；act 1 移除 2 设置为管理员
	 */
	private void onManagerMenber(final String type) {
		List<String> userIds = new ArrayList<String>();
		for (Renmai renmai : renmais) {
			if (renmai.isSelect()) {
				userIds.add(renmai.getUser_id());
			}
		}
		// With no selection nothing is sent; on success only a toast appears and renmais is left
		// unchanged, so the displayed members stay as they were.
		if (userIds.size() != 0) {
			RequestParams params = new RequestParams(Appconfig.URL_groupsChangeUsers);
			params.addBodyParameter("group_id", groupid);
			params.addBodyParameter("act", type);
			params.addBodyParameter("users", new Gson().toJson(userIds));
			onPost(params, new HttpCallBack() {

				@Override
				public void onSuccess(String result, String msg) {
					showToast(msg);
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(String msg) {

				}
			});
		}
	}

}
