/*
 * Shows contacts as list rows with a letter header on the first row of each section, a pinned
 * header that follows scrolling, and per-row call, invite and select controls. The constructor
 * keeps a shallow copy of the given list as the full list. MyFilter searches that copy by name,
 * replaces the shown rows, and rebuilds the section starts for the rows it kept from the full-list
 * sections given to the second constructor. getView and the pinned-header callbacks both read
 * sections through getSectionForPosition and getPositionForSection. The pinned header moves only
 * if the host list registers this adapter as its scroll listener.
 */
package com.dalrizo.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalrizo.activity.AddressbookActivity;
import com.dalrizo.model.TelLocation;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.PinnedHeaderListView;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//查看通讯录联系人列表 的Adapter
public class ListViewAddressLookAdapter extends BaseAdapter implements Filterable,SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter,AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Rows currently shown. publishResults replaces this with the filter's result, so after a
	 * search it is no longer the caller's list.
	 */
	private List<TelLocation> list=new ArrayList<TelLocation>();
	/**
	 * Full list that every search runs over. It is a shallow copy made in the constructor, so it
	 * holds the same TelLocation objects as the shown rows, which lets indexOf in publishResults
	 * find them.
	 */
	private List<TelLocation> listClone=new ArrayList<TelLocation>();

	/**
	 * Self reference so the inner filter class can notify this adapter.
	 */
	private ListViewAddressLookAdapter listViewAddressLookAdapter;
	private MyFilter filter;
	private boolean bEdit;//是否是 转发、转发时展示多选框
	private int mLocationPosition = -1;
	/**
	 * mFriendsSections and mFriendsPositions are parallel: entry k is a section's letter and the
	 * row where that section starts. The positions must ascend, because getSectionForPosition
	 * binary-searches them.
	 */
	private List<String> mFriendsSections = new ArrayList<String>();//字母首字母列表
	private List<Integer> mFriendsPositions = new ArrayList<Integer>();//对应列表items序号列表
	/** The sections of the full list (listClone), from which the filter rebuilds those of the rows it shows. */
	private List<String> mAllSections = new ArrayList<String>();
	/**
	 * Row in listClone where each entry of mAllSections starts, ascending in the same way.
	 */
	private List<Integer> mAllPositions = new ArrayList<Integer>();
	/**
	 * 构造函数
	 * @param context
	 * @param list 联系人列表
	 */
	public ListViewAddressLookAdapter(Context context, List<TelLocation> list,boolean bEdit) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		this.bEdit=bEdit;
		filter=new MyFilter();
		// The cast needs an ArrayList, and any other List type throws ClassCastException here. The
		// copy is shallow, so selection flags set on shown rows also change the items in
		// listClone.
		this.listClone=(List<TelLocation>) ((ArrayList<TelLocation>)list).clone();
		listViewAddressLookAdapter=this;
	}
	/**
	 * 构造函数
	 * @param context
	 * @param list 联系人列表
	 */
	public ListViewAddressLookAdapter(Context context, List<TelLocation> list,boolean bEdit,List<String> mFriendsSections,List<Integer> mFriendsPositions) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		this.bEdit=bEdit;
		filter=new MyFilter();
		this.listClone=(List<TelLocation>) ((ArrayList<TelLocation>)list).clone();
		listViewAddressLookAdapter=this;
		this.mFriendsSections=mFriendsSections;
		this.mFriendsPositions=mFriendsPositions;
		// The full-list lists are the same objects as the shown ones until the first search.
		// publishResults assigns new lists rather than clearing these, so the full-list sections
		// survive for later searches.
		this.mAllSections=mFriendsSections;
		this.mAllPositions=mFriendsPositions;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_address_look, null);
			viewHolder=new ViewHolder();
			// 分组标题
			viewHolder.mHeaderParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
			viewHolder.mHeaderText = (TextView) convertView.findViewById(R.id.friends_item_header_text);

			viewHolder.headImageView=(ImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.selectRadioButton=(CheckBox)convertView.findViewById(R.id.rbtn_select);
			viewHolder.headTextView=(TextView)convertView.findViewById(R.id.tv_head);
			viewHolder.nameTextView=(TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.telTextView=(TextView)convertView.findViewById(R.id.tv_tel);
			viewHolder.buttonInvatid=(Button)convertView.findViewById(R.id.ibtn_invite);
			viewHolder.relativeLayoutCall=(RelativeLayout)convertView.findViewById(R.id.rr_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row of a section shows its header. For example, with starts [0,3,7], row
		// 3 shows section 1's letter and rows 4 to 6 hide theirs. In select mode all headers are
		// hidden.
		int section=getSectionForPosition(position);
		if (getPositionForSection(section) == position&&!bEdit) {
			viewHolder.mHeaderParent.setVisibility(View.VISIBLE);
			viewHolder.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			viewHolder.mHeaderParent.setVisibility(View.GONE);
		}

		final TelLocation addressLook=list.get(position);
		viewHolder.nameTextView.setText(addressLook.getName());
		viewHolder.telTextView.setText(addressLook.getNumber());
		//多选框
		if(bEdit){
			viewHolder.selectRadioButton.setVisibility(View.VISIBLE);
			viewHolder.selectRadioButton.setChecked(addressLook.isSelect());
		}else{
			viewHolder.selectRadioButton.setVisibility(View.GONE);
		}
		// An OnClickListener is used so that the setChecked call above, made while binding a
		// recycled row, fires nothing and cannot write into another contact. Only a user tap
		// stores the state in the model, where it outlasts row recycling.
		viewHolder.selectRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkBox=(CheckBox) view;
				addressLook.setSelect(checkBox.isChecked());

			}
		});
		// Avatar text is the last two characters of the name, e.g. "ABC" gives "BC". A
		// one-character name is shown whole, and an empty name leaves it blank.
		String headNameString="";
		if(addressLook.getName().length()>1)
			headNameString=addressLook.getName().substring(addressLook.getName().length()-2, addressLook.getName().length());
		else if(addressLook.getName().length()==1)
			headNameString=addressLook.getName();
		viewHolder.headTextView.setText(headNameString);
		//邀请按钮及功能
		if(addressLook.isbRegist()&&!bEdit)
			viewHolder.buttonInvatid	.setVisibility(View.VISIBLE);
		else 
			viewHolder.buttonInvatid	.setVisibility(View.GONE);

		viewHolder.buttonInvatid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On confirm, this text is sent by SMS from the device to the contact's number.
				// The PendingIntent, fired with the send result, opens AddressbookActivity.
				String simText = "邀请您到一酷平台上注册后和我联系:"+Appconfig.URL_SHOP_REGISTER+Appconfig.loginInfo.getUser_id();
				SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("确定要邀请此用户吗？")
						.setContentText("短信将以本机发出，收费以手机运营商为标准")
						.setConfirmText("确定")
						.setCancelText("取消")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismissWithAnimation();
								PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, AddressbookActivity.class), 0);
								SmsManager sms = SmsManager.getDefault();
								sms.sendTextMessage(list.get(position).getNumOnly(), null, simText, pi,  null);
								return;

							}
						})
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismissWithAnimation();
								return;
							}

						});
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		//点击拨打电话
		viewHolder.relativeLayoutCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommUtil.onCallPhone(context,addressLook.getName(),addressLook.getNumOnly(),"",true);

			}
		});
		return convertView;
	}
	@Override
	public Filter getFilter() {
		// Created again on demand if the field is ever null.
		if(filter==null)
			filter=new MyFilter();
		return filter;
	}
	class ViewHolder {
		public CheckBox selectRadioButton;
		public ImageView headImageView;
		public TextView headTextView;
		public TextView nameTextView;
		public TextView telTextView;
		public Button buttonInvatid;
		public LinearLayout mHeaderParent;
		public TextView mHeaderText;
		public RelativeLayout relativeLayoutCall;
	}
	//搜索布局的自定义过滤类
	class MyFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results=new FilterResults();
			List<TelLocation> newList=new ArrayList<TelLocation>();
			// An empty or null query yields no rows rather than the full list. Otherwise names
			// match by case-sensitive substring, and matches keep listClone's order.
			if(TextUtils.isEmpty(constraint)){
				newList.clear();
			}else {
				for(TelLocation item:listClone){
					if(item.getName().contains(constraint))
						newList.add(item);
				}
			}
			results.values=newList;
			results.count=newList.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			list=(List<TelLocation>)results.values;
			// Section starts are rebuilt for the rows shown: each row keeps the letter it has in the
			// full list, and the rows stay in the full list's order.
			mFriendsSections=new ArrayList<String>();
			mFriendsPositions=new ArrayList<Integer>();
			// The loop is skipped when no full-list sections were given. Each kept row's index in
			// listClone is binary-searched in mAllPositions. A miss returns -(insertion point)-1,
			// and -index-2 turns that into the section starting before the row. E.g. starts
			// [0,3,7] and full index 5 give -3, so section 1. Only the first kept row of each
			// section is recorded, at its row number in the new list.
			for(int i=0;i<list.size()&&!mAllSections.isEmpty();i++){
				int index=Arrays.binarySearch(mAllPositions.toArray(), listClone.indexOf(list.get(i)));
				String section=mAllSections.get(index>=0?index:-index-2);
				if(!mFriendsSections.contains(section)){
					mFriendsSections.add(section);
					mFriendsPositions.add(i);
				}
			}
			// An empty result invalidates the list instead of only reporting a change.
			if(results.count>0)
				listViewAddressLookAdapter.notifyDataSetChanged();
			else 
				listViewAddressLookAdapter.notifyDataSetInvalidated();

		}

	}

	//字母索引条相关操作
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is given the first visible row to reposition its pinned
		// header.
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
		// State 2 marks the last row before the next section starts. E.g. with starts [0,3,7], row
		// 2 returns 2 and row 1 returns 1. In the last section getPositionForSection returns -1,
		// so those rows return 1.
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		// The title comes from the shown sections, so after a search it follows the filtered rows.
		String title = (String) getSections()[section];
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
		// Out-of-range sections give -1, which getPinnedHeaderState reads as "no next section" and
		// getView never matches to a row.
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

		// This is a binary search over the ascending section starts. An exact hit is that section,
		// and a miss maps to the section that starts before position. E.g. starts [0,3,7] and
		// position 8 give -4, then 2. With no sections the result is -1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

}
