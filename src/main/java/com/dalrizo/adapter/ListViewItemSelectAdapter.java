/*
 * Turns a list of Common beans into rows inflated from listview_item_select. Each row's child
 * views are cached in a ViewHolder stored as the row's tag, so a recycled row skips the lookups.
 * Every bind writes the name and content, hides the separator only on the last row, and shows or
 * hides the image according to bArrow, which is fixed when the adapter is built. The list is kept
 * by reference, so edits the caller makes to it appear on the next bind.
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

public class ListViewItemSelectAdapter extends BaseAdapter {

	/**
	 * Both constructors replace this empty list with the caller's.
	 */
	private List<com.dalrizo.bean.Common> list = new ArrayList<com.dalrizo.bean.Common>();
	private Context context;
	private LayoutInflater inflater;
	private boolean bArrow;

	/**
	 * Shows the image on every row by defaulting bArrow to true.
	 */
	public ListViewItemSelectAdapter(Context context, List<com.dalrizo.bean.Common> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bArrow = true;

	}

	public ListViewItemSelectAdapter(Context context, List<com.dalrizo.bean.Common> list, boolean bArrow) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.bArrow = bArrow;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the Common at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_select, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.line = convertView.findViewById(R.id.endline);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		com.dalrizo.bean.Common common = list.get(position);
		viewHolder.tvName.setText(common.getName());
		viewHolder.tvContent.setText(common.getContent());

		// the last item hides its separator line
		if (position == list.size() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			// Both branches are needed because a recycled row that was once last may now sit in
			// the middle.
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		if (bArrow) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvContent;
		public View line;
		public ImageView imageView;

	}
}
