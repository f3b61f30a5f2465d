/*
 * Shows group members in list order with section headers and an optional selection checkbox. The
 * constructor records the index of the first member whose group_rank is "0". getView then shows
 * "群主" on row 0 when it has rank "1", "管理员" on row 1 when it has rank "2", and "群成员" at the
 * recorded index. In edit mode each checkbox reads and writes the member's isSelect flag, so the
 * selection is kept in the Renmai objects the caller passed in.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.List;

/**
 * 
 * 群成员列表
 * 
 */
public class ListGroupMenberAdapter extends BaseAdapter {
	/**
	 * 构造函数用
	 */
	private LayoutInflater inflater;
	private Context context;

	/**
	 * 界面相关
	 */
	private List<Renmai> list;

	/**
	 * When true, each row shows a checkbox bound to the member's selection.
	 */
	private boolean bEdit;

	/**
	 * Stays 0 when no member has rank "0" or the list is empty.
	 */
	private int normalMenberIndex;

	public ListGroupMenberAdapter(Context context, List<Renmai> list, boolean bEdit) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.bEdit = bEdit;
		// Stops at the first match; each member needs a non-null group_rank for equals to be
		// called.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getGroup_rank().equals("0")) {
				normalMenberIndex = i;
				break;
			}
		}

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0l;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_group_member, null);
			viewHolder = new ViewHolder();
			viewHolder.linearLayoutType = (LinearLayout) convertView.findViewById(R.id.ll_type);
			viewHolder.textViewType = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.imageViewHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.textViewHead = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.rbtn_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Renmai renmai = list.get(position);
		// The first matching branch wins and unmatched rows hide the header, which a recycled row
		// needs. With ranks 1, 2, 2, 0, 0 the index is 3, so headers appear on rows 0, 1 and 3 and
		// not on row 2.
		if (renmai.getGroup_rank().equals("1") && position == 0) {
			viewHolder.linearLayoutType.setVisibility(View.VISIBLE);
			viewHolder.textViewType.setText("群主");

		} else if (renmai.getGroup_rank().equals("2") && position == 1) {
			viewHolder.linearLayoutType.setVisibility(View.VISIBLE);
			viewHolder.textViewType.setText("管理员");

		} else if (normalMenberIndex == position) {
			viewHolder.linearLayoutType.setVisibility(View.VISIBLE);
			viewHolder.textViewType.setText("群成员");
		} else {
			viewHolder.linearLayoutType.setVisibility(View.GONE);
		}

		// 头像
		final ViewHolder finalViewHolder = viewHolder;
		String headNameString = renmai.getUser_name();
		// The placeholder shows the last two characters of the name, e.g. "ABCD" gives "CD"; an
		// empty name leaves it empty.
		if (headNameString.length() > 1) {
			headNameString = headNameString.substring(headNameString.length() - 2, headNameString.length());
		} else if (headNameString.length() == 1) {
			headNameString = renmai.getUser_name();
		}
		viewHolder.textViewHead.setVisibility(View.VISIBLE);
		viewHolder.textViewHead.setText(headNameString);

		// 头像
		CommUtil.displayImage(renmai.getHeadimg(), viewHolder.imageViewHead, Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {

					@Override
					public void finish() {
						// Hides the text placeholder once the loader reports the head image
						// finished.
						finalViewHolder.textViewHead.setVisibility(View.GONE);

					}
				});

		// 名字
		viewHolder.textViewName.setText(renmai.getUser_name());

		// setChecked restores the stored selection, since a recycled row's box still holds the
		// previous member's state.
		if (bEdit) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(renmai.isSelect());
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		// Set even when the box is hidden; it copies the state after the toggle into the member,
		// so the choice survives scrolling.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				renmai.setIsSelect(((CheckBox) v).isChecked());

			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView textViewType;
		public LinearLayout linearLayoutType;
		public ImageView imageViewHead;
		public TextView textViewHead;
		public TextView textViewName;
		public CheckBox checkBox;

	}
}
