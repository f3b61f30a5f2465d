/*
 * Shows the signed-in user's profile page: header text and badges read from the shared
 * Appconfig.loginInfo, plus a fixed menu list whose rows open web pages or activities. The view is
 * inflated and filled once in onCreateView. Each onResume then posts a refresh request through the
 * hosting MainActivity. A successful reply is saved to the database, replaces Appconfig.loginInfo
 * and reruns onInitDate, which rebuilds the header and list. Clicks on rows, badges and the three
 * header areas build Intents for WebViewActivity with a title and URL, or open other activities.
 */
package com.dalrizo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.dalrizo.activity.MyInfoActivity;
import com.dalrizo.activity.ShangJiActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.adapter.ListViewMyCenterAdapter;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseFragmentActivity;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainTab04 extends BaseFragment {
	private View rootView;
	private Activity activity;

	@ViewInject(R.id.listview)
	private MyListView listView;
	private ListViewMyCenterAdapter adapter;
	@ViewInject(R.id.scollview)
	private ScrollView scrollView;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_head)
	private TextView tv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	@ViewInject(R.id.tv_approve)
	private TextView tv_approve;
	@ViewInject(R.id.tv_wallet)
	private TextView tv_wallet;
	@ViewInject(R.id.tv_gold)
	private TextView tv_gold;
	@ViewInject(R.id.is_approve)
	private ImageView is_approve;

	@ViewInject(R.id.is_provide)
	private ImageView is_provide;

	@ViewInject(R.id.is_supplier)
	private ImageView is_supplier;
	
	@ViewInject(R.id.is_vip)
	private ImageView is_vip;
	@ViewInject(R.id.rl_my)
	private RelativeLayout rl_my;
	@ViewInject(R.id.rl_wallet)
	private RelativeLayout rl_wallet;
	@ViewInject(R.id.rl_kubi)
	private RelativeLayout rl_kubi;

	@ViewInject(R.id.ibtn_add)
	private ImageButton ibtn_add;
	/**
	 * Menu rows in display order. The click handler relies on the position of each row, so
	 * reordering entries changes which row opens the opportunities screen.
	 */
	private List<MyCenter> list = new ArrayList<MyCenter>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On a second call it is detached from
		// its previous parent, because adding a view that still has a parent throws. Injection and
		// the first fill run only once.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.main_tab_04, container, false);
			activity = getActivity();
			// Binds the @ViewInject fields and the @Event click method. It must run before
			// onInitDate, which uses those fields.
			x.view().inject(this, rootView);
			onInitDate();
		}
		return rootView;
	}

	public void onSetScrollStart() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onResume() {
		// Reloads the profile from the server on every resume. The view fields must already be
		// injected, so onCreateView has to have run first.
		onUpdateData();
		scrollView.scrollTo(0, 0);
		super.onResume();
	}

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows with a URL open in WebViewActivity. Here the URL travels under the literal key
			// "url", while the header areas use Appconfig.INTENTEXTRUEURL.
			String str = list.get(position).getURL();
			if (str != null) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", list.get(position).getURL());
				intent.putExtra(Appconfig.INTENTEXTRUETITLE, list.get(position).getName());
				getActivity().startActivity(intent);
			} else {
				// Only a row without a URL reaches this switch. Position 2 is the one row built
				// without a URL, and it opens the user's own opportunity list. Any other URL-less
				// position does nothing.
				switch (position) {
				case 2:
					// 我的商机
					Intent intent = new Intent(getActivity(), ShangJiActivity.class);
					intent.putExtra("id", Appconfig.loginInfo.getUser_id());
					intent.putExtra("my", "true");
					getActivity().startActivity(intent);


					
					break;

				default:
					break;
				}
			}
		}
	};

	private void onInitDate() {
		ibtn_add.setVisibility(View.GONE);

		String name = CommUtil.getString(Appconfig.loginInfo.getUser_name());
		// The head placeholder shows the last two characters of the name, so "张小明" gives "小明". A
		// one-character name is shown whole. An empty name leaves the text as it was.
		if (name.length() >= 2) {
			tv_head.setText(name.substring(name.length() - 2, name.length()));
		} else if (name.length() == 1) {
			tv_head.setText(name);
		}

		CommUtil.displayImage(Appconfig.loginInfo.getHeadimg(), iv_head,
				Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {

					@Override
					public void finish() {
						tv_head.setVisibility(View.GONE);
					
					}
				});

		tv_name.setText(Appconfig.loginInfo.getUser_name());
		tv_id.setText(Appconfig.loginInfo.getMobile_phone());
		tv_approve.setText("");
		tv_wallet.setText(Appconfig.loginInfo.getUser_wallet() + "元");
		tv_gold.setText(Appconfig.loginInfo.getUser_money() + "元");
		// Each flag counts as set only when it equals the string "1". Any other value, including
		// whatever CommUtil.getString returns for missing data, selects the unset text, drawable
		// or GONE.
		tv_approve.setText((CommUtil.getString(Appconfig.loginInfo.getIs_real())
				.equals("1") ? "已认证" : "未认证"));

		is_provide.setVisibility((CommUtil.getString(Appconfig.loginInfo.getIs_provide())
				.equals("1") ? View.VISIBLE : View.GONE));

		is_supplier.setVisibility((CommUtil.getString(Appconfig.loginInfo.getIs_supplier())
				.equals("1") ? View.VISIBLE : View.GONE));

		is_approve.setImageResource((CommUtil.getString(Appconfig.loginInfo.getIs_real())
				.equals("1") ? R.drawable.renzheng : R.drawable.renzheng02));

		is_vip.setImageResource((CommUtil.getString(Appconfig.loginInfo.getIs_vip())
				.equals("1") ? R.drawable.vip : R.drawable.vip02));

		// The VIP badge is always visible. Only its image changes with the flag, unlike the
		// provider and supplier badges, which are hidden when unset.
		is_vip.setVisibility(View.VISIBLE);

		is_approve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getMyActivity(), WebViewActivity.class);
				intent.putExtra("url",
						Appconfig.URL_SHOP_auth);
				intent.putExtra("title",
						"实名认证");
				startActivity(intent);
							}
		});

		is_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getMyActivity(), WebViewActivity.class);
				intent.putExtra("url",
						Appconfig.URL_SHOP_vip);
				intent.putExtra("title",
						"VIP服务");
				startActivity(intent);


			}
		});

		// onInitDate runs again after every successful refresh. Clearing first keeps the rows from
		// being appended a second time, and a new adapter is then attached.
		list.clear();
		MyCenter myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.myservice);
		myCenter.setName("我的服务");
		myCenter.setURL(Appconfig.URL_SHOP_my_service_index);
		myCenter.setNewMessage(false);
		list.add(myCenter);

		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.mydingdan);
		myCenter.setName("我的订单");
		myCenter.setURL(Appconfig.URL_SHOP_order);
		myCenter.setNewMessage(false);
		list.add(myCenter);


		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.myshangji);
		myCenter.setName("我的商机");
		myCenter.setNewMessage(false);
		list.add(myCenter);

		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.mycomment);
		myCenter.setName("我的评价");
		myCenter.setURL(Appconfig.URL_SHOP_comment);
		myCenter.setNewMessage(false);
		list.add(myCenter);

		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.myfavo);
		myCenter.setName("我的收藏");
		myCenter.setURL(Appconfig.URL_SHOP_collection_list);
		myCenter.setNewMessage(false);
		list.add(myCenter);



		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.myshop);
		myCenter.setName("商户中心");
		myCenter.setURL(Appconfig.URL_SHOP_supplier);
		// This sets the adapter's head flag on this row only.
		myCenter.setHead(true);
		myCenter.setNewMessage(false);
		list.add(myCenter);

		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.suppliercenter);
		myCenter.setName("供应商中心");
		myCenter.setURL(Appconfig.URL_SHOP_provide);
		myCenter.setNewMessage(false);
		list.add(myCenter);



		myCenter = new MyCenter();
		myCenter.setDrawable(R.drawable.proxycenter);
		myCenter.setName("代理商中心");
		myCenter.setNewMessage(false);
		myCenter.setURL(Appconfig.URL_SHOP_agency);
		list.add(myCenter);
		adapter = new ListViewMyCenterAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onListItemClick);

	}


	/**
	 * Asks for confirmation before logging out. Confirming dismisses the dialog and hands over to
	 * CommUtil.gotoLogin. Cancelling, pressing back or touching outside only dismisses it.
	 */
	private void showExit() {
		SweetAlertDialog sw = new SweetAlertDialog(getActivity(),
				SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定要退出登录吗？").setConfirmText("确定").setCancelText("取消")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();


						CommUtil.gotoLogin(getActivity(), null);
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();

					}
				});
		sw.setCancelable(true);
		sw.setCanceledOnTouchOutside(true);
		sw.show();

	}
	/**
	 * Bound by xUtils during injection to the profile, wallet and coin areas. It is dispatched by
	 * view id.
	 */
	@Event(value = {
			R.id.rl_my, R.id.rl_wallet, R.id.rl_kubi
	})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_my:
			getActivity().startActivity(
					new Intent(getActivity(), MyInfoActivity.class));

			break;
		case R.id.rl_wallet: {
			// The wallet and coin pages also pass a label and URL for a second "交易明细" (transaction
			// details) link to WebViewActivity.
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra(Appconfig.INTENTEXTRUETITLE, "我的钱包");
			intent.putExtra(Appconfig.INTENTEXTRUEURL,
					Appconfig.URL_SHOP_wallet);
			intent.putExtra(Appconfig.INTENTEXTRUERIGHTNAME, "交易明细");
			intent.putExtra(Appconfig.INTENTEXTRUERIGHTURL,
					Appconfig.URL_SHOP_wallet_detailed);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.rl_kubi: {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra(Appconfig.INTENTEXTRUEURL,
					Appconfig.URL_SHOP_kubi);
			intent.putExtra(Appconfig.INTENTEXTRUETITLE, "我的酷币");
			intent.putExtra(Appconfig.INTENTEXTRUERIGHTNAME, "交易明细");
			intent.putExtra(Appconfig.INTENTEXTRUERIGHTURL,
					Appconfig.URL_SHOP_kubi_detailed);
			getActivity().startActivity(intent);

			break;
		}
		}
	}

	private void onUpdateData(){
		// The host activity must be a MainActivity. Otherwise the cast below throws
		// ClassCastException.
		RequestParams params = new RequestParams(Appconfig.URL_updateUserInfo);
		((MainActivity)getActivity()).onPost(params, false,new BaseFragmentActivity.HttpCallBack() {

			@Override
			public void onSuccess(String result, String msg) {
				MyLog.V("刷新个人资料"+result);
				LoginInfo info = new Gson().fromJson(result,LoginInfo.class);
				// The id and access token from the current login are copied onto the parsed
				// object, so the stored record and the in-memory login keep them after the
				// replacement.
				info.setId(Appconfig.loginInfo.getId());
				info.setAccess_token(Appconfig.loginInfo.getAccess_token());
				try {
					// The stored record is updated before it replaces the in-memory login. If updating
					// throws, both the old login info and the displayed data stay as they were.
					CommUtil.onGetDb().update(info);
					Appconfig.loginInfo = info;
					onInitDate();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void onFinish() {

			}});
	};
}
