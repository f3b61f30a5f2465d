/*
 * Lists groups from a search, each showing its type, name, introduction, member count and image.
 * With bAdd set, every row shows a join area and hides the second count label; otherwise the
 * reverse. Tapping join posts the group id through the hosting BaseActivity. On success the group
 * is saved to the local database and removed from the list. The context must be a BaseActivity,
 * since the join path casts it.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrizo.bean.GroupSearch;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

/**
 * 群操作
 */
public class ListViewGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GroupSearch> list=new ArrayList<GroupSearch>();
	private Context context;
	/**
	 * Chooses join mode or plain mode in getView. It is false unless the three-argument
	 * constructor sets it.
	 */
	private boolean bAdd;
	/**
	 * 构造函数
	 * @param context 
	 * @param list
	 */
	public ListViewGroupAdapter(Context context, List<GroupSearch> list) {
		super();
		this.context=context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bAdd=false;
	}
	public ListViewGroupAdapter(Context context, List<GroupSearch> list,boolean isAdd) {
		super();
		this.context=context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.bAdd=isAdd;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position and getItemId always returns 0, so neither identifies a
		// group.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_group, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imageview);
			viewHolder.tvkind=(TextView)convertView.findViewById(R.id.tv_kind);
			viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvInterduce=(TextView)convertView.findViewById(R.id.tv_interduce);
			viewHolder.buttonJoin=(Button)convertView.findViewById(R.id.btn_join);
			viewHolder.textViewNum =(TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.linearLayoutJoin =(LinearLayout) convertView.findViewById(R.id.ll_join);
			viewHolder.textViewNum2 =(TextView) convertView.findViewById(R.id.tv_num2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the join listener, set again on each bind, joins the group this row
		// shows now, even after recycling.
		final GroupSearch groupSearch=list.get(position);
		viewHolder.tvkind.setText(groupSearch.getType_name());
		viewHolder.tvInterduce.setText(groupSearch.getIntroduce());
		viewHolder.tvName.setText(groupSearch.getGroup_name());
		// Both count labels get the same text, and bAdd decides which one is visible.
		viewHolder.textViewNum.setText(groupSearch.getMember_num()+" 人");
		viewHolder.textViewNum2.setText(groupSearch.getMember_num()+" 人");
		CommUtil.displayImage(groupSearch.getImg(), viewHolder.imageView, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {

			}
		});
		// Both visibilities are set on each bind, so a recycled row never keeps the other mode's
		// layout.
		if(bAdd){
			viewHolder.linearLayoutJoin.setVisibility(View.VISIBLE);
			viewHolder.textViewNum2.setVisibility(View.GONE);
		}else {
			viewHolder.linearLayoutJoin.setVisibility(View.GONE);
			viewHolder.textViewNum2.setVisibility(View.VISIBLE);
		}
		viewHolder.buttonJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onJoinGroup(groupSearch);
			}
		});
		return convertView;
	}

	//加入一个群
	private void onJoinGroup(final GroupSearch groupSearch){
		// The request carries only group_id. The server's answer arrives in the callbacks below.
		RequestParams requestParams=new RequestParams(Appconfig.URL_groupsJoin);
		requestParams.addBodyParameter("group_id", groupSearch.getGroup_id());
		((BaseActivity)context).onPost(requestParams, new BaseActivity.HttpCallBack() {
			@Override
			public void onSuccess(String content, String message) {
				((BaseActivity)context).showToast(message);
				try {
					// The row is removed only after the save succeeds. On a DbException the trace
					// is printed and the group stays listed. list.remove drops the first element
					// equal to groupSearch.
					CommUtil.onGetDb().save(groupSearch);
					list.remove(groupSearch);
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				((BaseActivity)context).showToast(errorMsg);
			}

			// Nothing runs after either outcome.
			@Override
			public void onFinish() {

			}
		});

	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView tvkind;
		public TextView  tvInterduce;
		public TextView tvName;
		public TextView textViewNum;
		public Button buttonJoin;
		public TextView textViewNum2;
		public LinearLayout linearLayoutJoin;
	}


}
