/*
 * Binds contact rows grouped by the pinyin initial of each name and shows a group header on the
 * first row of each group. The caller builds the list and both section lists. The adapter also
 * acts as the SectionIndexer for a letter index bar, as the PinnedHeaderAdapter that tells the
 * list how to draw the floating header, and as the scroll listener that passes the first visible
 * row to that list. getSectionForPosition and getPositionForSection convert between rows and
 * sections, and the header logic in getView and getPinnedHeaderState is built on them. In edit
 * mode, headers are hidden and check boxes write their state into each Renmai's select flag.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.PinnedHeaderListView;
import com.dalrizo.yiku.R;

import java.util.Arrays;
import java.util.List;

//一酷人脉（本地联系人）列表 的Adapter，按拼音首字母分组
public class ListViewRenmaiMyAdpter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private Context context;
	private List<Renmai> list;
	private boolean bEdit;// 编辑时展示多选框
	/**
	 * Compared in getPinnedHeaderState, which resets it to -1 on every call that passes its first
	 * check.
	 */
	private int mLocationPosition = -1;
	private List<String> mFriendsSections;// 字母首字母列表
	/**
	 * Ascending and parallel to mFriendsSections: entry i is the first row of section i.
	 */
	private List<Integer> mFriendsPositions;// 对应列表items序号列表

	/**
	 * Both section lists are kept by reference. They must describe this same list order, with
	 * mFriendsPositions ascending, or the binary search in getSectionForPosition returns the wrong
	 * sections.
	 */
	public ListViewRenmaiMyAdpter(Context context, List<Renmai> list, boolean bEdit, List<String> mFriendsSections, List<Integer> mFriendsPositions) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.bEdit = bEdit;
		this.mFriendsSections = mFriendsSections;
		this.mFriendsPositions = mFriendsPositions;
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
			convertView = inflater.inflate(R.layout.listview_item_renmai_my, null);
			viewHolder = new ViewHolder();
			viewHolder.mHeaderParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
			viewHolder.mHeaderText = (TextView) convertView.findViewById(R.id.friends_item_header_text);
			viewHolder.imageViewHead = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.textViewHead = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.textViewIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
			viewHolder.textViewRegion = (TextView) convertView.findViewById(R.id.tv_regon);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.rbtn_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 分组标题只在每组第一行显示，编辑时不显示
		int section = getSectionForPosition(position);
		// Only the first row of a section passes this test. For example, with section starts [0,
		// 3, 7], rows 0, 3 and 7 get a header and row 5 does not.
		if (getPositionForSection(section) == position && !bEdit) {
			viewHolder.mHeaderParent.setVisibility(View.VISIBLE);
			viewHolder.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			viewHolder.mHeaderParent.setVisibility(View.GONE);
		}

		final Renmai renmai = list.get(position);
		// 头像加载前显示姓名的后两个字
		String headNameString = CommUtil.getString(renmai.getUser_name());
		// A name of two or more characters keeps only its last two, so a three-character name
		// shows its second and third characters. A one-character name is kept whole.
		if (headNameString.length() > 1) {
			headNameString = headNameString.substring(headNameString.length() - 2);
		}
		viewHolder.textViewHead.setText(headNameString);
		viewHolder.textViewName.setText(renmai.getUser_name());
		viewHolder.textViewIndustry.setText(CommUtil.getString(renmai.getIndustry_name()));
		viewHolder.textViewRegion.setText(CommUtil.getString(renmai.getRegion_name()));
		final ViewHolder finalViewHolder = viewHolder;
		viewHolder.textViewHead.setVisibility(View.VISIBLE);
		// Resetting to the default head image stops a recycled row from showing the previous
		// contact's picture until the new one loads.
		viewHolder.imageViewHead.setImageResource(R.drawable.head_0);
		CommUtil.displayImage(renmai.getHeadimg(), viewHolder.imageViewHead, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {
				finalViewHolder.textViewHead.setVisibility(View.GONE);
			}
		});

		// 多选框
		if (bEdit) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(renmai.isSelect());
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		// The listener is attached again on every bind so that it captures this row's Renmai.
		// Otherwise a recycled view would write the check state into the item it showed before.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renmai.setIsSelect(((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	class ViewHolder {
		public LinearLayout mHeaderParent;
		public TextView mHeaderText;
		public ImageView imageViewHead;
		public TextView textViewHead;
		public TextView textViewName;
		public TextView textViewIndustry;
		public TextView textViewRegion;
		public CheckBox checkBox;
	}

	// 字母索引条相关操作
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible row; scrolls of any other list
		// are ignored.
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	/**
	 * state值：0不显示 ，state值：1固定显示在上方 ，state值：2被下一个标题推上去
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position))
			return 0;
		mLocationPosition = -1;
		// For the last section, the next section index is out of range, so getPositionForSection
		// returns -1 and the method falls through to state 1.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		// The last row of a section gets state 2. For example, with starts [0, 3, 7], row 6
		// returns 2 while row 4 returns 1.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The section index is used directly as an array index, so position must fall inside a
		// section.
		String title = (String) getSections()[getSectionForPosition(position)];
		((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}

	/**
	 * 输入索引字母，返回对应列表项位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections return -1, which getPinnedHeaderState reads as meaning there is no
		// next section.
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(section);
	}

	/**
	 * 输入列表数组位置，返回对应索引字母index
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// binarySearch returns the index when position starts a section; otherwise it returns
		// -(insertion point)-1, and -index-2 then picks the section before the insertion point.
		// For example, with starts [0, 3, 7] and position 5, the search returns -3, and -(-3)-2 =
		// 1. A row before the first start gives -1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}
}
