/*
 * Contacts tab. Four fixed entries open the phone address book, the user's contacts, a group list
 * or the new-contacts screen, and below them a list of up to 50 stored contacts opens a chat on
 * tap. onCreateView inflates once and binds the views. onResume reloads the list from the local
 * database every time and builds a fresh adapter, so the list picks up changes made on other
 * screens.
 */
package com.dalrizo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrizo.activity.AddressbookActivity;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.GroupListActivity;
import com.dalrizo.activity.MyRenmaiActivity;
import com.dalrizo.activity.RenmainActivity;
import com.dalrizo.adapter.ListViewRenmaiAdapter;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainTab02 extends BaseFragment {
	@ViewInject(R.id.ll_contact_tel)
	private LinearLayout contactTelLayout;
	@ViewInject(R.id.ll_contact_yiku)
	private LinearLayout contactYikuLayout;
	@ViewInject(R.id.ll_group_create)
	private LinearLayout groupCreateLinearLayout;
	@ViewInject(R.id.ll_group)
	private LinearLayout groupLinearLayout;
	private List<Renmai> list;
	private ListView listView;
	private View rootView;
	private Activity activity;
	private ListViewRenmaiAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.main_tab_02_1, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview);
			// The activity is captured only on first inflation; onMyClick and myGroup start
			// screens from this cached reference.
			activity = getActivity();
			x.view().inject(this, rootView);
		}
		return rootView;
	}

	/**
	 * xUtils wires this handler to the four layouts during inject in onCreateView; the switch
	 * dispatches on the clicked view's id.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.ll_contact_tel, R.id.ll_contact_yiku, R.id.ll_group_create,
			R.id.ll_group })
	private void onMyClick(View v) {
		switch (v.getId()) {
		// 手机通讯录
		case R.id.ll_contact_tel:
			MyLog.V("手机通讯录");
			Intent intent = new Intent(activity, AddressbookActivity.class);
			activity.startActivity(intent);
			break;
		// 一酷人脉
		case R.id.ll_contact_yiku:
			MyLog.V("一酷人脉");
			activity.startActivity(new Intent(activity, MyRenmaiActivity.class));
			break;
		// 我的群组
		case R.id.ll_group:
			MyLog.V("我的群组");
			myGroup();
			break;
		// 新的人脉
		case R.id.ll_group_create:
			MyLog.V("新的人脉");
			Intent intent1 = new Intent(activity, RenmainActivity.class);
			// RenmainActivity receives a "xinde" extra of "true" plus a title extra.
			intent1.putExtra("xinde", "true");
			intent1.putExtra("title", "新的人脉");
			activity.startActivity(intent1);
			break;
		}
	}

	/**
	 * 常用人脉列表点击，进入聊天
	 */
	private AdapterView.OnItemClickListener listviewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageRecent messageRecent = new MessageRecent();
			// The chat id joins the contact's id and the logged-in user's id with '#', e.g.
			// contact 17 and user 5 give "17#5"; the other fields describe an empty text message
			// with no unread count.
			messageRecent.setGroupId(list.get(position).getUser_id() + "#" + Appconfig.loginInfo.getUser_id());
			messageRecent.setClient("2");
			messageRecent.setContent("");
			messageRecent.setDateTime("");
			messageRecent.setHeadImg(list.get(position).getHeadimg());
			messageRecent.setIsCommessage(false);
			messageRecent.setSender(list.get(position).getUser_id());
			messageRecent.setType("text");
			messageRecent.setUserName(list.get(position).getUser_name());
			messageRecent.setUnread(0);
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			Bundle bundle = new Bundle();
			// The record reaches ChatActivity as a Serializable extra under the key
			// "messageRecent".
			bundle.putSerializable("messageRecent", messageRecent);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	};

	private void myGroup() {
		Intent intent = new Intent(activity, GroupListActivity.class);
		intent.putExtra("title", "我的群组");
		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		// Loading before super.onResume relies on onCreateView having already set listView, which
		// happens earlier in the fragment lifecycle.
		onGetCommonList();
		super.onResume();
	}

	private void onGetCommonList() {
		try {
			// Reads Renmai rows ordered by commonOrder with the descending flag set, capped at 50;
			// a null result becomes an empty list, so the adapter is given an empty list rather
			// than null.
			list = CommUtil.onGetDb().selector(Renmai.class).orderBy("commonOrder", true).limit(50).findAll();
			if (list == null) {
				list = new ArrayList<Renmai>();
			}
			adapter = new ListViewRenmaiAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listviewItemClick);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
