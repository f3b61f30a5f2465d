/*
 * Personal centre tab: a five-row menu built once in onInit drives navigation by row position. Row
 * 0 opens ShangJiActivity, rows 1, 2 and 4 open WebViewActivity with the row's URL and name, and
 * row 3 shares the registration link with the user id appended. The click handler indexes the same
 * list the adapter shows, so the order of entries in onInit and the cases in the switch must
 * change together.
 */
package com.dalrizo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrizo.activity.ShangJiActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.adapter.ListViewMyCenterAdapter;
import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainTab03 extends BaseFragment {

	private View rootView;
	@ViewInject(R.id.listview)
	private ListView listView;
	private Activity activity;
	/**
	 * Filled only by onInit, which runs on first inflation; the list is never cleared, so running
	 * onInit again would append duplicate rows.
	 */
	List<MyCenter> list = new ArrayList<MyCenter>();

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
			rootView = inflater.inflate(R.layout.main_tab_03, container, false);
			activity = getActivity();
			x.view().inject(this, rootView);
			onInit();
		}
		return rootView;
	}

	private void onInit() {
		MyCenter center = new MyCenter();
		center.setDrawable(R.drawable.shangji);
		center.setName("商机");
		center.setNewMessage(false);
		center.setHead(true);
		list.add(center);
		center = new MyCenter();
		center.setDrawable(R.drawable.qinghuo);
		center.setName("清货");
		center.setNewMessage(false);
		center.setURL(Appconfig.URL_SHOP_clearance);
		center.setHead(true);
		list.add(center);
		center = new MyCenter();
		center.setDrawable(R.drawable.qiandao);
		center.setName("签到");
		center.setHead(true);
		center.setURL(Appconfig.URL_SHOP_user_sign);
		center.setNewMessage(false);
		list.add(center);
		center = new MyCenter();
		center.setDrawable(R.drawable.share);
		center.setName("分享");
		// This row sets no URL, so the click switch must route position 3 to onShare rather than
		// to the web view.
		center.setHead(false);
		center.setNewMessage(false);
		list.add(center);
		center = new MyCenter();
		center.setDrawable(R.drawable.duobao);
		center.setName("夺宝");
		center.setURL(Appconfig.URL_SHOP_luckd);
		center.setHead(false);
		center.setNewMessage(false);
		list.add(center);
		listView.setAdapter(new ListViewMyCenterAdapter(getActivity(), list));
		listView.setOnItemClickListener(listviewItemClick);
	}

	/**
	 * 列表项点击
	 */
	private AdapterView.OnItemClickListener listviewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				getActivity().startActivity(new Intent(getActivity(), ShangJiActivity.class));
				break;
			case 1:
			case 2:
			case 4:
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// Every row that reaches here had a URL set in onInit; the row name doubles as the
				// title extra.
				intent.putExtra("url", list.get(position).getURL());
				intent.putExtra(Appconfig.INTENTEXTRUETITLE, list.get(position).getName());
				getActivity().startActivity(intent);
				break;
			case 3:// 分享
				onShare();
				break;
			}
		}

	};

	/**
	 * 分享
	 */
	private void onShare() {
		// Passes a fixed invitation text, an empty second argument, the same register link that
		// CreateImageActivity encodes and the user's avatar URL.
		CommUtil.onShare(getActivity(), "邀请您加入一酷社交电商平台", "", Appconfig.URL_SHOP_REGISTER+Appconfig.loginInfo.getUser_id(), Appconfig.loginInfo.getHeadimg());
	}
}
