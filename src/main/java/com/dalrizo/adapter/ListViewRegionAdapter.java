package com.dalrizo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.yiku.R;

import java.util.List;

/**
 * Rows of names for the region, industry and item pickers (the Pop* columns and the
 * Region/Industry/SelectItem pages). bArrow shows the trailing arrow on a column whose rows lead
 * on (PopRegion's upper columns, the picker pages); bLine splits the rows with a line, as on the
 * picker pages. The row given to setSelectItem is highlighted, marking the branch opened in the
 * next column.
 */
public class ListViewRegionAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;
	private LayoutInflater inflater;
	private boolean bArrow;
	private boolean bLine;
	private int selectItem = -1;

	public ListViewRegionAdapter(Context context, List<String> list, boolean bArrow) {
		this(context, list, bArrow, false);
	}

	public ListViewRegionAdapter(Context context, List<String> list, boolean bArrow, boolean bLine) {
		this.context = context;
		this.list = list;
		this.bArrow = bArrow;
		this.bLine = bLine;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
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
		viewHolder.tvName.setText(list.get(position));
		viewHolder.tvContent.setText("");
		viewHolder.imageView.setVisibility(bArrow ? View.VISIBLE : View.GONE);
		viewHolder.line.setVisibility(bLine && position != list.size() - 1 ? View.VISIBLE : View.GONE);
		if (position == selectItem) {
			convertView.setBackgroundColor(Color.WHITE);
			viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.title_green));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.tvName.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvContent;
		public ImageView imageView;
		public View line;
	}
}
