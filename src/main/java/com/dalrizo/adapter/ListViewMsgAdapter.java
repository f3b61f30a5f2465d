/*
 * Renders recent conversations from MessageRecent items: user name, latest content, time, an
 * unread badge and an avatar. The avatar starts as a text placeholder, and the image request
 * through CommUtil.displayImage hides that placeholder when its callback's finish runs. Names of
 * senders equal to Appconfig.kefuId or Appconfig.gonggaoId are drawn red, and all others use the
 * contact_name colour. getItem always returns null and getItemId returns the position.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.List;

public class ListViewMsgAdapter extends BaseAdapter {

	private List<MessageRecent> listMessageRecents;
	private Context context;
	private LayoutInflater inflater;

	public ListViewMsgAdapter(Context context, List<MessageRecent> listMessageRecents) {

		this.inflater = LayoutInflater.from(context);
		this.listMessageRecents = listMessageRecents;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listMessageRecents.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_msg_recently, null);
			viewHolder = new ViewHolder();

			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.countImageView = (ImageView) convertView.findViewById(R.id.iv_count);
			viewHolder.headTextView = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.msgTextView = (TextView) convertView.findViewById(R.id.tv_recent);
			viewHolder.relativeLayoutCount = (RelativeLayout) convertView.findViewById(R.id.rl_count);
			viewHolder.textViewCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		MessageRecent msgRecent = listMessageRecents.get(position);
		viewHolder.nameTextView.setText(msgRecent.getUserName());
		viewHolder.msgTextView.setText(msgRecent.getContent());
		viewHolder.timeTextView.setText(msgRecent.getDateTime());
		// An unread count of 0 hides the whole badge; otherwise the badge shows the number, so 3
		// unread messages display as "3".
		if (msgRecent.getUnread() == 0) {
			viewHolder.relativeLayoutCount.setVisibility(View.GONE);

		} else {
			viewHolder.relativeLayoutCount.setVisibility(View.VISIBLE);
			// The count is turned into a String first because TextView.setText(int) would treat
			// the number as a string resource id.
			viewHolder.textViewCount.setText(Integer.toString(msgRecent.getUnread()));

		}
		// Reset on every bind, because a recycled row's placeholder may have been hidden by an
		// earlier image load.
		viewHolder.headTextView.setVisibility(View.VISIBLE);
		// the avatar placeholder shows the last two characters of the user name
		String headNameString = "";
		// getUserName() must not be null here. A name such as "Alice" (length 5) takes
		// substring(3, 5), giving "ce"; an empty name leaves the placeholder empty.
		if (msgRecent.getUserName().length() > 1) {
			headNameString = msgRecent.getUserName().substring(msgRecent.getUserName().length() - 2, msgRecent.getUserName().length());
		} else if (msgRecent.getUserName().length() == 1) {
			headNameString = msgRecent.getUserName();
		}
		viewHolder.headTextView.setText(headNameString);
		// A final copy is needed so the anonymous callback below can reach the placeholder.
		final TextView headTextView = viewHolder.headTextView;
		// Clearing the drawable stops a recycled row from showing the previous user's image while
		// the new one loads.
		viewHolder.headImageView.setImageDrawable(null);
		CommUtil.displayImage(msgRecent.getHeadImg(), viewHolder.headImageView, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {
				headTextView.setVisibility(View.GONE);
			}
		});
		// getSender() must not be null, since equals is called on it.
		if (msgRecent.getSender().equals(Appconfig.kefuId) || msgRecent.getSender().equals(Appconfig.gonggaoId)) {
			viewHolder.nameTextView.setTextColor(Color.RED);
		} else {
			viewHolder.nameTextView.setTextColor(context.getResources().getColor(R.color.contact_name));
		}

		return convertView;
	}

	class ViewHolder {

		public ImageView headImageView, countImageView;
		public TextView headTextView, nameTextView, msgTextView, timeTextView, textViewCount;
		public RelativeLayout relativeLayoutCount;
	}
}
