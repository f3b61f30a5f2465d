/*
 * Fills each row of a red-packet detail list from one HongBaoInfo: the grabber's name, the amount
 * with "元" appended, and an avatar. While the avatar image loads, a text badge holding the end of
 * the name stands in for it, and the image loader's finish callback hides the badge. Rows are
 * recycled through a ViewHolder kept in the view's tag, so every bind resets the badge and the
 * image before loading.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.hongbao.HongBaoInfo;
import com.dalrizo.hongbao.HongbaoUser;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.List;

/**
 * 红包详情：抢到红包的人（头像、名字、金额）
 */
public class ListViewHongbaoDetailAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it on every call.
	 */
	private List<HongBaoInfo> list;
	private LayoutInflater inflater;

	public ListViewHongbaoDetailAdapter(Context context, List<HongBaoInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_hongbao_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.imageViewHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.textViewHead = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.textViewMoney = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HongBaoInfo hongBaoInfo = list.get(position);
		HongbaoUser user = hongBaoInfo.getUser();
		// A missing name becomes an empty string, so the length and substring calls below always
		// have a string to work on.
		String userName = user.getUser_name() == null ? "" : user.getUser_name();
		viewHolder.textViewName.setText(userName);
		// The amount is joined as text, so a null money value shows as "null元".
		viewHolder.textViewMoney.setText(hongBaoInfo.getMoney() + "元");
		// 头像未加载时显示名字后两个字
		viewHolder.textViewHead.setText(userName.length() > 2 ? userName.substring(userName.length() - 2) : userName);
		// A recycled row may still have the badge hidden from its previous image, and its old
		// picture is cleared so that picture does not show while the new one loads.
		viewHolder.textViewHead.setVisibility(View.VISIBLE);
		viewHolder.imageViewHead.setImageDrawable(null);
		final TextView textViewHead = viewHolder.textViewHead;
		CommUtil.displayImage(user.getHeadimg(), viewHolder.imageViewHead, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {
				textViewHead.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView imageViewHead;
		public TextView textViewHead, textViewName, textViewMoney;
	}
}
