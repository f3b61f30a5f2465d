/*
 * Shows a paged list of business entries, filtered by type, region, industry and optionally by one
 * user, with pull-down reload and pull-up append. onInit builds one radio button per locally
 * stored type plus an "全部" entry, shows the last cached first page and wires the pull view.
 * onCreate then starts a header refresh. Every filter change sets one of strType_id, strRegion or
 * strIndustry and starts another header refresh, which sends all filters with page 1 through
 * onGetShangejiData. The startIndex field is shared by the footer listener and the request
 * callback.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalrizo.adapter.ListViewShangJiAdapter;
import com.dalrizo.bean.ShangJi;
import com.dalrizo.bean.ShangJiType;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PxDpUtil;
import com.dalrizo.view.MyListViewInnrHS;
import com.dalrizo.view.PopIndustry;
import com.dalrizo.view.PopRegion;
import com.dalrizo.view.PullToRefreshView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_shangji)
public class ShangJiActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PopRegion.RegionSelect, PopIndustry.IndustrySelect {

	@ViewInject(R.id.radiogroup)
	private RadioGroup radioGroup;
	/**
	 * Injected from the same view id as pullView below, so both fields refer to one view.
	 * Listeners are set through this field, while refreshes are started and completed through the
	 * other.
	 */
	@ViewInject(R.id.pullview)
	private PullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.listview)
	private MyListViewInnrHS listView;
	@ViewInject(R.id.pullview)
	private PullToRefreshView pullView;
	@ViewInject(R.id.ll_select)
	private LinearLayout linearLayoutSelect;
	private PopRegion popRegion;
	private PopIndustry popIndustry;

	@ViewInject(R.id.btn_region)
	private Button regionButton;
	@ViewInject(R.id.btn_industry)
	private Button industryButton;
	@ViewInject(R.id.ibtn_shangji)
	private Button shangjiButton;

	/**
	 * Drives the radio buttons. After onInit its first element is the added "全部" entry with id
	 * 9898, and every type_id must parse as an int because it becomes a view id.
	 */
	private List<ShangJiType> shangJiTypes = new ArrayList<ShangJiType>();
	private List<ShangJi> shangJis = new ArrayList<ShangJi>();
	ListViewShangJiAdapter adapter;
	/**
	 * Filter values sent with every list request; an empty string means no filter on that field.
	 */
	private String strType_id = "";
	private String strRegion = "";
	private String strIndustry = "";
	/**
	 * Empty when no "id" extra is given. Otherwise it restricts the list to that user and becomes
	 * part of the key of the cached first page.
	 */
	private String user_id;
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	/**
	 * Sent as the "page" parameter for footer loads but advanced by the number of entries
	 * received, so it equals 1 plus the count loaded. After a first page of 20 and a second of 15
	 * it is 36.
	 */
	private int startIndex = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("商机");
		onInit();
		// onInit must run first so the refresh listeners, the list and the adapter exist before
		// the first reload starts.
		pullView.headerRefreshing();
	}

	@Event(value = { R.id.btn_region, R.id.ibtn_shangji, R.id.btn_industry }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_region:
			onShowPop();
			break;
		case R.id.btn_industry:
			onShowPopIndustry();
			break;
		case R.id.ibtn_shangji:
			startActivity(new Intent(this, ShangjiFabuActivity.class));
			break;
		}
	}

	private void onShowPop() {
		// The popup is created once and reused. Losing focus dismisses it, and setFocusable(true)
		// before showing lets it take that focus.
		if (popRegion == null) {
			popRegion = new PopRegion(this);
			popRegion.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						popRegion.dismiss();
					}
				}
			});
		}
		popRegion.setFocusable(true);
		popRegion.showAsDropDown(regionButton, 0, 0);
		popRegion.update();
	}

	private void onShowPopIndustry() {
		if (popIndustry == null) {
			popIndustry = new PopIndustry(this);
			popIndustry.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						popIndustry.dismiss();
					}
				}
			});
		}
		popIndustry.setFocusable(true);
		// Anchored to the region button like the region popup, but shifted right by half the
		// display width.
		popIndustry.showAsDropDown(regionButton, getWindowManager().getDefaultDisplay().getWidth() / 2, 0);
		popIndustry.update();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		MyLog.V(checkedId + "");
		onSetRadioColor(checkedId);
		// The "全部" button carries id 9898, which maps to an empty type filter; any other button's
		// id is the type id itself.
		if (Integer.parseInt("9898") == checkedId) {
			strType_id = "";
		}else {
			strType_id = Integer.toString(checkedId);
		}
		pullView.headerRefreshing();
	}

	/**
	 * 设置textview的颜色
	 * 
	 * @param checkedId
	 */
	private void onSetRadioColor(int checkedId) {
		// Resets every type button to black and then colours only the checked one. Each lookup
		// uses the type_id as view id, as set in onInit.
		for (ShangJiType shangJiType : shangJiTypes) {
			((RadioButton) findViewById(Integer.parseInt(shangJiType.getType_id()))).setTextColor(Color.BLACK);
		}
		((RadioButton) findViewById(checkedId)).setTextColor(getResources().getColor(R.color.title_green));
	}

	/**
	 * 初始化pullview,设置头部和底部刷新
	 */
	private void onInitPullView() {
		// The header always requests page 1, which replaces the list. The footer requests the
		// current startIndex, which appends.
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				onGetShangejiData(1);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				onGetShangejiData(startIndex);
			}

		});
		mPullToRefreshView.setFooter(true);
	}

	private void onInit() {
		// The business types and industries are fetched only to be handed to CommUtil for saving.
		// The radio buttons below are built from the types already in the local database when this
		// code runs.
		RequestParams params = new RequestParams(Appconfig.URL_BUSINESSTYPE);
		onPost(params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String result, String deData) {
				CommUtil.onSaveBussinessType(result);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(String error) {

			}
		});
		params = new RequestParams(Appconfig.URL_ContactsIndustry);
		onPost(params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String result, String deData) {
				CommUtil.onSaveIndustry(result);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(String error) {

			}
		});
		user_id = getIntent().getStringExtra("id");
		// A given user id hides the ll_select layout and is sent with every list request.
		if (user_id == null) {
			user_id = "";
		} else {
			linearLayoutSelect.setVisibility(View.GONE);
		}
		onInitPullView();
		// A DbException leaves an empty list, so only "全部" is shown.
		try {
			shangJiTypes = CommUtil.onGetDb().selector(ShangJiType.class).findAll();
		} catch (DbException e) {
			shangJiTypes = new ArrayList<ShangJiType>();
			e.printStackTrace();
		}
		// Before the type table exists the selector returns null; then too only "全部" is shown.
		if (shangJiTypes == null) {
			shangJiTypes = new ArrayList<ShangJiType>();
		}
		// 添加全部的类别选择
		ShangJiType shangJiType = new ShangJiType();
		shangJiType.setType_id("9898");
		shangJiType.setName("全部");
		shangJiTypes.add(0, shangJiType);

		for (ShangJiType type : shangJiTypes) {
			RadioButton tempBnButton = new RadioButton(context);
			tempBnButton.setLayoutParams(new ViewGroup.LayoutParams(PxDpUtil.dip2px(context, 100), ViewGroup.LayoutParams.MATCH_PARENT));
			tempBnButton.setText(type.getName());
			tempBnButton.setTextColor(getResources().getColor(R.color.contact_name));
			tempBnButton.setButtonDrawable(android.R.color.transparent);
			tempBnButton.setCompoundDrawables(null, null, null, null);
			tempBnButton.setGravity(Gravity.CENTER);
			// Using the parsed type id as view id lets onCheckedChanged recover the type from the
			// checked button; a type_id that is not an integer throws NumberFormatException here.
			tempBnButton.setId(Integer.parseInt(type.getType_id()));
			tempBnButton.setBackgroundResource(R.drawable.radio_kind);
			// Only the first element, "全部", starts checked and in green.
			if (type.getType_id() == shangJiTypes.get(0).getType_id()) {
				tempBnButton.setTextColor(getResources().getColor(R.color.title_green));
				tempBnButton.setChecked(true);
			}
			radioGroup.addView(tempBnButton);
		}
		// The listener is attached after the initial check, so building the buttons sends no
		// request.
		radioGroup.setOnCheckedChangeListener(this);

		// Reuses the raw JSON of the last first-page response for this user, so the list shows
		// entries before the network answers. With 20 cached entries, startIndex becomes 21.
		String shangJiForm = CommUtil.getRecentRecord(Appconfig.TYPE_SHANGJI + user_id);
		shangJis = new Gson().fromJson(shangJiForm, new TypeToken<List<ShangJi>>() {
		}.getType());
		if (shangJis == null) {
			shangJis = new ArrayList<ShangJi>();
		}else {
			startIndex += shangJis.size();
		}
		// Any "my" extra, whatever its value, makes the adapter take its extra true argument.
		boolean myself = (getIntent().getStringExtra("my") != null);
		if (myself) {
			adapter = new ListViewShangJiAdapter(context, shangJis, true);
		} else {
			adapter = new ListViewShangJiAdapter(context, shangJis);
		}
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setAdapter(adapter);
	}

	/**
	 * The parameter shadows the field. The parameter decides between replacing and appending,
	 * while ShangJiActivity.this.startIndex is the value that is advanced.
	 */
	private void onGetShangejiData(final int startIndex) {
		RequestParams params = new RequestParams(Appconfig.URL_businessList);
		params.addBodyParameter("page", Integer.toString(startIndex));
		params.addBodyParameter("size", Integer.toString(pageSize));
		params.addBodyParameter("type_id", strType_id);
		params.addBodyParameter("region", strRegion);
		params.addBodyParameter("industry", strIndustry);
		params.addBodyParameter("user_id", user_id);
		onPost(params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String result, String deData) {
				if (result != null && !TextUtils.isEmpty(result)) {
					List<ShangJi> listTemp = new Gson().fromJson(result, new TypeToken<List<ShangJi>>() {
					}.getType());
					// Page 1 replaces the list and rewrites the cache with the raw response; a
					// later page appends. For example, page 1 returning 20 entries sets the field
					// to 21.
					if (startIndex == 1) {
						if (listTemp != null) {
							ShangJiActivity.this.startIndex = 1 + listTemp.size();
							shangJis.clear();
							for (ShangJi shangji : listTemp) {
								shangJis.add(shangji);
							}
						}
						pullView.onHeaderRefreshComplete();
						CommUtil.setRecentRecord(Appconfig.TYPE_SHANGJI + user_id, result);
					} else {
						for (ShangJi shangji : listTemp) {
							shangJis.add(shangji);
						}
						ShangJiActivity.this.startIndex += listTemp.size();
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty body shows "no more"; only a first-page reload empties the displayed list.
					showToast("没有更多的商机");
					pullView.onHeaderRefreshComplete();
					pullView.onFooterRefreshComplete();
					if (startIndex == 1) {
						shangJis.clear();
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				// Stops both indicators, including the footer one, which the non-empty success
				// path does not stop itself.
				pullView.onHeaderRefreshComplete();
				pullView.onFooterRefreshComplete();
			}

			@Override
			public void onFailure(String error) {
				MyLog.V(error);
				showToast("获取商机失败，请重试" + error);
			}
		});
	}

	@Override
	public void onRegionSelect(String id, String name, String shortName) {
		regionButton.setText(name);
		MyLog.V(id + name + shortName);
		// The region id becomes the filter, and the list reloads from page 1 with the other
		// filters kept.
		strRegion = id;
		pullView.headerRefreshing();
	}

	@Override
	public void oIndustrySelect(String id, String name, String introduce) {
		industryButton.setText(name);
		// The "全部" industry is matched by name and clears the filter; any other selection filters
		// by its id.
		if (name.equals("全部")) {
			strIndustry = "";
		}else {
			strIndustry = id;
		}
		pullView.headerRefreshing();
	}
}
