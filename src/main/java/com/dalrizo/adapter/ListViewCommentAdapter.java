/*
 * Shows comments as list rows, each with its replies listed below it. A row also has an avatar
 * image that replaces a two-character text placeholder once loaded, and shows the name, content,
 * user id and formatted time. Its separator is hidden on the last row. Reply views are rebuilt as
 * new TextViews on every bind, with each replier's name coloured. The time assumes create_time is
 * a numeric string of seconds.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrizo.bean.Comment;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PxDpUtil;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示评论
 */
public class ListViewCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> list=new ArrayList<Comment>();
	private Context context;
	/**
	 * 构造函数
	 * @param context 
	 * @param list
	 */
	public ListViewCommentAdapter(Context context, List<Comment> list) {
		super();
		this.context=context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position and getItemId always returns 0, so neither identifies a
		// comment. Rows are read from the list by position.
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
			convertView = inflater.inflate(R.layout.listview_item_comment, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.textViewHead=(TextView)convertView.findViewById(R.id.tv_head);
			viewHolder.textViewContent=(TextView)convertView.findViewById(R.id.tv_content);
			viewHolder.textViewId=(TextView)convertView.findViewById(R.id.tv_id);
			viewHolder.linearLayoutReply =(LinearLayout)convertView.findViewById(R.id.ll_reply);
			viewHolder.textViewTime=(TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.line=(View)convertView.findViewById(R.id.line);
			viewHolder.imageView.setTag("");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//回复列表
		Comment comment=list.get(position);
		List<Comment> commentList=comment.getReply();
		if(commentList!=null&&commentList.size()>0){
			viewHolder.linearLayoutReply.setVisibility(View.VISIBLE);
			// Clearing first matters because a recycled row may still hold another comment's
			// replies, which would otherwise pile up.
			viewHolder.linearLayoutReply.removeAllViews();
			for(int i=0;i<commentList.size();i++){
				TextView textView=new TextView(context);
				LinearLayout.LayoutParams layoutParam =  new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are 5 dp on the left, top and right and none at the bottom, converted to
				// pixels for this device.
				layoutParam.setMargins(PxDpUtil.dip2px(context,5), PxDpUtil.dip2px(context,5), PxDpUtil.dip2px(context,5), 0);
				textView.setLayoutParams(layoutParam);
				String name=commentList.get(i).getUser_name()+"：";
				String content=commentList.get(i).getContent();
				SpannableStringBuilder builder = new SpannableStringBuilder(name+content);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.comment_blue));
				// Only the name and its full-width colon are coloured. The span covers characters
				// 0 to name.length(), e.g. "AB：" colours the first 3 characters.
				builder.setSpan(blueSpan, 0,name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView.setText(builder);
				viewHolder.linearLayoutReply.addView(textView);
			}
		}else{
			// A null or empty reply list hides the reply area.
			viewHolder.linearLayoutReply.setVisibility(View.GONE);
		}
		//名称
		String name=CommUtil.getString(comment.getUser_name());
		// Avatar text is the last two characters of the name, e.g. "ABC" gives "BC". An empty name
		// leaves it blank. The placeholder shows until this comment's avatar has loaded.
		if(name.length()>=2)
			viewHolder.textViewHead.setText(name.substring(name.length()-2, name.length()));
		else
			viewHolder.textViewHead.setText(name);
		// Set visible on every bind because a recycled row may have had the placeholder hidden by
		// an earlier load's callback.
		viewHolder.textViewHead.setVisibility(View.VISIBLE);
		//头像相关
		CommUtil.displayImage(comment.getHeadimg(), viewHolder.imageView, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {
				viewHolder.textViewHead.setVisibility(View.GONE);
			}
		});
		//默认显示内容
		viewHolder.textViewContent.setText(comment.getContent());
		// Name, content, id, time and separator are all set on every bind for recycled rows.
		// create_time is taken as seconds and times 1000 gives milliseconds, e.g. "1500" becomes
		// "1500000". A non-numeric value throws NumberFormatException. The separator is set back
		// to visible on rows other than the last.
		viewHolder.tvName.setText(name);
		viewHolder.textViewId.setText(comment.getUser_id());
		//时间
		viewHolder.textViewTime.setText(CommUtil.msecToDate(Long.toString(Long.parseLong(comment.getCreate_time())*1000)));
		//最后一项不显示分割线
		if(position==list.size()-1)
			viewHolder.line.setVisibility(View.GONE);
		else
			viewHolder.line.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public TextView tvName;
		public ImageView imageView;
		public TextView textViewHead;
		public TextView textViewContent;
		public TextView textViewId;
		public LinearLayout linearLayoutReply;
		public TextView textViewTime;
		public View line;
	}


}
