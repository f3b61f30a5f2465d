/*
 * Each MyCenter item decides how its row looks. A zero drawable hides the left icon, isNewMessage
 * swaps the right image, isHead shows the header view, and a non-zero select drawable replaces the
 * right image with a switch image. Behaviour is keyed by position. The switch at row 2 flips the
 * "brecivemsg" preference locally. The switch at row 3 sends an allow value to
 * Appconfig.URL_systemSettings and changes the item's select drawable only when the request
 * succeeds. Switches at other positions do nothing on tap.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Adapter for MyCenter rows with an optional icon, a right-side image, an optional header view and
 * an optional on/off switch image. The context must be a BaseActivity, because tapping row 3's
 * switch casts it to post a request.
 */
public class ListViewMyCenterAdapter extends BaseAdapter {

	private List<MyCenter> list = new ArrayList<MyCenter>();
	private Context context;
	private LayoutInflater inflater;

	public ListViewMyCenterAdapter(Context context, List<MyCenter> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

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
			convertView = inflater.inflate(R.layout.listview_item_my, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.imageViewRight = (ImageView) convertView.findViewById(R.id.iv_right);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.viewHead = convertView.findViewById(R.id.view_head);
			viewHolder.imageViewSet = (ImageView) convertView.findViewById(R.id.iv_set);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		final MyCenter myCenter = list.get(position);
		// A drawable id of 0 means the row has no icon.
		if (myCenter.getDrawable() == 0) {
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageResource(myCenter.getDrawable());
		}
		viewHolder.tvName.setText(myCenter.getName());
		if (myCenter.isNewMessage()) {
			viewHolder.imageViewRight.setImageResource(R.drawable.voice_rcd_cancel_bg);
		} else {
			viewHolder.imageViewRight.setImageResource(R.drawable.item_signature_iv_menu_defaul);

		}

		if (myCenter.isHead()) {
			viewHolder.viewHead.setVisibility(View.VISIBLE);
		} else {
			viewHolder.viewHead.setVisibility(View.GONE);
		}

		// A select drawable of -1 shows the switch but leaves its image to the preference check
		// below. Any other non-zero id is applied afterwards and overrides that check. For
		// example, row 2 with -1 and a stored true shows on, while row 2 with R.drawable.off shows
		// off whatever is stored.
		if (myCenter.getSelectDrawable() != 0) {
			viewHolder.imageViewSet.setVisibility(View.VISIBLE);
			viewHolder.imageViewRight.setVisibility(View.GONE);
			// position 2 is the "receive messages" switch stored in preferences
			if (PreferencesUtils.getSharePreBoolean(context, "brecivemsg") && position == 2) {
				viewHolder.imageViewSet.setImageResource(R.drawable.on);

			} else if (!PreferencesUtils.getSharePreBoolean(context, "brecivemsg") && position == 2) {
				viewHolder.imageViewSet.setImageResource(R.drawable.off);

			}
			if (myCenter.getSelectDrawable() != -1) {
				viewHolder.imageViewSet.setImageResource(myCenter.getSelectDrawable());
			}

		} else {
			viewHolder.imageViewSet.setVisibility(View.GONE);
			viewHolder.imageViewRight.setVisibility(View.VISIBLE);
		}
		// Final copies let the click listener reach this bind's holder and item.
		final ViewHolder finalViewHolder = viewHolder;
		// The listener is set again on every bind so a recycled row's switch acts on its current
		// position and item.
		viewHolder.imageViewSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (position == 2) {
					// Stores the negated value first, then reads it back to choose the on or off
					// image.
					PreferencesUtils.putSharePre(context, "brecivemsg", !PreferencesUtils.getSharePreBoolean(context, "brecivemsg"));
					if (PreferencesUtils.getSharePreBoolean(context, "brecivemsg") && position == 2) {
						((ImageView) v).setImageResource(R.drawable.on);

					} else if (!PreferencesUtils.getSharePreBoolean(context, "brecivemsg") && position == 2) {
						((ImageView) v).setImageResource(R.drawable.off);

					}
				} else if (position == 3) {
					RequestParams params = new RequestParams(Appconfig.URL_systemSettings);
					// An item showing off asks for "1" and anything else asks for "2"; after a
					// successful "1" the item switches to on, and after "2" to off.
					final String allow = myCenter.getSelectDrawable() == R.drawable.off ? "1" : "2";
					MyLog.V(allow);
					params.addBodyParameter("allow", allow);
					((BaseActivity) context).onPost(params, new BaseActivity.HttpCallBack() {
						@Override
						public void onSuccess(String content, String message) {
							myCenter.setSelectDrawable(allow.equals("1") ? R.drawable.on : R.drawable.off);
							finalViewHolder.imageViewSet.setImageResource(myCenter.getSelectDrawable());

						}
						// Failure and finish are ignored, so a failed request leaves the switch
						// image and the item unchanged.
						@Override
						public void onFailure(String errorMsg) {

						}
						@Override
						public void onFinish() {

						}
					});
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView tvName;
		public ImageView imageViewRight;
		public ImageView imageViewSet;
		public View viewHead;
	}
}
