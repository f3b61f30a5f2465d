/*
 * Binds Common beans into listview_item_info_my rows, showing the name and, in tvContentMy, the
 * content. When bArror is true each row shows a right image, using erweima at position 3 and the
 * default menu image elsewhere. When it is false the right image is hidden on every row.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewMyInfoAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor and kept by reference.
	 */
	private List<com.dalrizo.bean.Common> list = new ArrayList<com.dalrizo.bean.Common>();
	private Context context;
	private LayoutInflater inflater;
	private boolean bArror;

	public ListViewMyInfoAdapter(Context context, List<com.dalrizo.bean.Common> list, boolean bArror) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.bArror = bArror;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read items from their own list by position.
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
			convertView = inflater.inflate(R.layout.listview_item_info_my, null);
			viewHolder = new ViewHolder();
			viewHolder.imageViewRight = (ImageView) convertView.findViewById(R.id.iv_right);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tvContentMy = (TextView) convertView.findViewById(R.id.tv_contentMy);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		com.dalrizo.bean.Common common = list.get(position);
		viewHolder.tvName.setText(common.getName());
		viewHolder.tvContent.setText(common.getContent());
		// The content is written to both text views, but only tvContentMy is made visible;
		// tvContent is hidden on every bind.
		viewHolder.tvContentMy.setText(common.getContent());
		viewHolder.tvContentMy.setVisibility(View.VISIBLE);
		viewHolder.tvContent.setVisibility(View.GONE);

		// Visibility and image are both set each time because recycled rows keep whatever an
		// earlier position set.
		if (bArror) {
			viewHolder.imageViewRight.setVisibility(View.VISIBLE);
			// position 3 shows the QR code icon instead of the arrow
			if (position == 3) {
				viewHolder.imageViewRight.setImageResource(R.drawable.erweima);
			} else {
				viewHolder.imageViewRight.setImageResource(R.drawable.item_signature_iv_menu_defaul);
			}
		} else {
			viewHolder.imageViewRight.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvContent, tvContentMy;
		public ImageView imageViewRight;
	}
}
