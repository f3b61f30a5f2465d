/*
 * Shows a received or sent red packet from the "hongbaoAll" extra: sender name, avatar, message,
 * amount and the list of users who took part. When hb_info is present, the amount shown is that
 * grabbed money; otherwise it is the packet total. A "self" extra of true hides the tip line.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.adapter.ListViewHongbaoDetailAdapter;
import com.dalrizo.hongbao.HongBaoInfo;
import com.dalrizo.hongbao.HongbaoAll;
import com.dalrizo.hongbao.HongbaoUser;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类名:HongbaoDetailActivity
 */
@ContentView(R.layout.activity_hongbao_detail)
public class HongbaoDetailActivity extends BaseActivity {
	@ViewInject(R.id.iv_head)
	private ImageView imageViewHead;

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;

	@ViewInject(R.id.tv_head)
	private TextView textViewHead;

	@ViewInject(R.id.tv_username)
	private TextView textViewUserName;

	@ViewInject(R.id.tv_amount)
	private TextView textViewAmount;

	@ViewInject(R.id.tv_msg)
	private TextView textViewMsg;

	@ViewInject(R.id.tv_tip)
	private TextView textViewTip;

	@ViewInject(R.id.listview)
	private MyListView listView;

	private ListViewHongbaoDetailAdapter adapter;

	private List<HongBaoInfo> list = new ArrayList<HongBaoInfo>();

	private HongbaoAll hongbaoAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private void onInit() {
		textViewTitle.setText("红包详情");
		if(getIntent().getBooleanExtra("self", false)){
			textViewTip.setVisibility(View.GONE);
		}
		hongbaoAll = (HongbaoAll) getIntent().getSerializableExtra("hongbaoAll");
		HongbaoUser hongbaoUser = hongbaoAll.getHongbao().getUser();
		HongBaoInfo hongBaoInfo = hongbaoAll.getHongbao();

		// 抢红包之后的信息
		HongBaoInfo grabbedInfo = hongbaoAll.getHb_info();

		// 用户list
		list = hongbaoAll.getU_list();
		// The adapter is only attached when the user list is non-empty; otherwise the list view
		// stays without an adapter.
		if (list != null && list.size() > 0) {
			adapter = new ListViewHongbaoDetailAdapter(context, list);
			listView.setAdapter(adapter);
		}

		String amount;
		// The two branches differ in spacing (" 元" versus "元"), but both end with the unit as
		// their last character, which the spans below rely on.
		if (grabbedInfo == null) {
			amount = hongBaoInfo.getAmount() + " 元";
		} else {
			amount = grabbedInfo.getMoney() + "元";
		}

		// Everything except the last character is sized at 60dip and the unit at 15dip. For "8.88
		// 元" (length 6), characters 0–4 are large and character 5 is small.
		SpannableString WordtoSpan = new SpannableString(amount);
		// 修改数字字体大小
		WordtoSpan.setSpan(new AbsoluteSizeSpan(60, true), 0, amount.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 修改单位字体大小
		WordtoSpan.setSpan(new AbsoluteSizeSpan(15, true), amount.length() - 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String userName = hongbaoUser.getUser_name();
		textViewUserName.setText(userName + "的红包");
		textViewMsg.setText(hongBaoInfo.getMsg());
		textViewAmount.setText(WordtoSpan);
		// The text avatar shows the last two characters of the name, so "张小明" becomes "小明"; a
		// one-character name is shown whole.
		if (userName != null && !TextUtils.isEmpty(userName)) {
			if (userName.length() >= 2) {
				userName = userName.substring(userName.length() - 2, userName.length());
				textViewHead.setText(userName);
			} else if (userName.length() == 1) {
				textViewHead.setText(userName);
			}
		}
		// The text avatar is a placeholder; the loader's finish callback hides it so the loaded
		// image shows instead.
		CommUtil.displayImage(hongbaoUser.getHeadimg(), imageViewHead, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {

			@Override
			public void finish() {
				textViewHead.setVisibility(View.GONE);
			}
		});

	}
}
