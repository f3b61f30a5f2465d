/*
 * Supplies the twelve cells of a phone-style keypad grid, each showing a key symbol and the
 * letters or mark beneath it, chosen purely from the cell position; row views are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrizo.yiku.R;

/**
 * 
 * 九宫格数字适配器
 * 
 */
public class GridViewDialAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GridViewDialAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// One cell per key, in order 1 to 9, then *, 0 and #.
		return 12;
	}

	public Object getItem(int position) {
		// There are no data objects; each label comes from its position.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gradview_item_dial, null);
			viewHolder = new ViewHolder();
			viewHolder.numTextView = (TextView) convertView.findViewById(R.id.tv_dial_num);
			viewHolder.charTextView = (TextView) convertView.findViewById(R.id.tv_dial_char);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// position + 1 gives the key number, e.g. position 9 becomes case 10 and shows "*" over
		// ",", and position 11 shows "#". Every case sets both views, so a recycled cell never
		// keeps its old labels.
		switch (position + 1) {
		case 1:
			viewHolder.numTextView.setText("1");
			viewHolder.charTextView.setText("");
			break;
		case 2:
			viewHolder.numTextView.setText("2");
			viewHolder.charTextView.setText("ABC");
			break;
		case 3:
			viewHolder.numTextView.setText("3");
			viewHolder.charTextView.setText("DEF");
			break;
		case 4:
			viewHolder.numTextView.setText("4");
			viewHolder.charTextView.setText("GHI");
			break;
		case 5:
			viewHolder.numTextView.setText("5");
			viewHolder.charTextView.setText("JKL");
			break;
		case 6:
			viewHolder.numTextView.setText("6");
			viewHolder.charTextView.setText("MNO");
			break;
		case 7:
			viewHolder.numTextView.setText("7");
			viewHolder.charTextView.setText("PQRS");
			break;
		case 8:
			viewHolder.numTextView.setText("8");
			viewHolder.charTextView.setText("TUV");
			break;
		case 9:
			viewHolder.numTextView.setText("9");
			viewHolder.charTextView.setText("WXYZ");
			break;
		case 10:
			viewHolder.numTextView.setText("*");
			viewHolder.charTextView.setText(",");
			break;
		case 11:
			viewHolder.numTextView.setText("0");
			viewHolder.charTextView.setText("+");
			break;
		case 12:
			viewHolder.numTextView.setText("#");
			viewHolder.charTextView.setText("");
			break;

		}

		return convertView;
	}

	/**
	 * Cached in the cell's tag so recycled cells skip the view lookups.
	 */
	class ViewHolder {
		public TextView numTextView;
		public TextView charTextView;
	}
}
