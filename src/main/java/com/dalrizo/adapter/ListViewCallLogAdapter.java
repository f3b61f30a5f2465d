/*
 * Binds call-log entries to list rows. Each row shows an icon for the call type, a two-character
 * avatar text from the contact name, and the name, number, duration and date. A ViewHolder stored
 * as the row's tag lets recycled rows skip the view lookups.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrizo.model.CallLogModel;
import com.dalrizo.yiku.R;

import java.util.List;

//拨号的通话记录信息
public class ListViewCallLogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference: getCount and getView read the caller's list directly, so the caller's
     * changes show once it notifies the adapter.
     */
    private List<CallLogModel> list;

    /**
     * 构造函数
     */
    public ListViewCallLogAdapter(Context context, List<CallLogModel> list) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its holder then keeps the child
        // views for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_call_log, null);
            viewHolder = new ViewHolder();
            viewHolder.searchLayout = (RelativeLayout) convertView.findViewById(R.id.rl_search);
            viewHolder.headImageView=(ImageView)convertView.findViewById(R.id.iv_head);
            viewHolder.typeImageView=(ImageView)convertView.findViewById(R.id.iv_call_type);
            viewHolder.headTextView=(TextView)convertView.findViewById(R.id.tv_head);
            viewHolder.nameTextView=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.telTextView=(TextView)convertView.findViewById(R.id.tv_tel);
            viewHolder.timeTextView=(TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.dateTextView=(TextView)convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every shown field is set on each bind, including the type icon, so a recycled row keeps
        // none of another entry's values.
        CallLogModel callLogModel=list.get(position);

        int typeImgId=0;
        // getType must be a numeric string or parseInt throws NumberFormatException. Types other
        // than incoming, outgoing and missed leave typeImgId at 0, and setImageResource(0) shows
        // no image. This also clears an icon left by a recycled row.
        switch (Integer.parseInt(callLogModel.getType())){
            case CallLog.Calls.INCOMING_TYPE:typeImgId=R.drawable.select_on;break;
            case CallLog.Calls.OUTGOING_TYPE:typeImgId=R.drawable.select_off;break;
            case CallLog.Calls.MISSED_TYPE:typeImgId=R.drawable.emoji_210;break;
        }
        viewHolder.typeImageView.setImageResource(typeImgId);

        // A null name shows the unknown-name placeholders. Otherwise the avatar uses the last two
        // characters, e.g. "ABC" gives "BC". A one-character name is shown whole, and an empty
        // name leaves the avatar blank.
        if(callLogModel.getName()!=null){
            String headNameString="";
            String srcNameString=callLogModel.getName();
            if(srcNameString.length()>1)
                headNameString=srcNameString.substring(srcNameString.length()-2, srcNameString.length());
            else if(srcNameString.length()==1)
                headNameString=srcNameString;
            viewHolder.headTextView.setText(headNameString);
            viewHolder.nameTextView.setText(srcNameString);
        }else{
            viewHolder.headTextView.setText("未知");
            viewHolder.nameTextView.setText("未知号码");
        }
        // Duration, date and number are shown exactly as the model gives them, with no formatting
        // here.
        viewHolder.timeTextView.setText(callLogModel.getDuration());
        viewHolder.dateTextView.setText(callLogModel.getlDate());
        viewHolder.telTextView.setText(callLogModel.getNumber());
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        public RelativeLayout searchLayout ;
        public ImageView headImageView;
        public ImageView typeImageView;
        public TextView headTextView;
        public TextView nameTextView;
        public TextView telTextView;
        public TextView timeTextView;
        public TextView dateTextView;
    }

}
