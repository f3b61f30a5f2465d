/*
 * Binds Renmai entries into listview_item_renmai rows: a two-character text placeholder under the
 * avatar image, the name, an optional distance band, an optional selection checkbox, an industry
 * and region line or a note line, and three flag icons. The flags distance, bNewRenmai and bEdit
 * are set only by the constructors and choose which of these parts show. Ticking a checkbox writes
 * the state into the Renmai item itself, so the caller reads selections back from the same list it
 * passed in.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.List;

public class ListViewRenmaiAdapter extends BaseAdapter {

	private List<Renmai> list;
	private Context context;
	private LayoutInflater inflater;
	private boolean distance = false;
	private boolean bEdit = false;
	private boolean bNewRenmai = false;

	/**
	 * Leaves all three flags false: no distance, no checkbox, and the industry and region line.
	 */
	public ListViewRenmaiAdapter(Context context, List<Renmai> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		distance = false;
	}

	public ListViewRenmaiAdapter(Context context, List<Renmai> list, boolean distance) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.distance = distance;

	}

	public ListViewRenmaiAdapter(Context context, List<Renmai> list, boolean distance, boolean bNewRenmai) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.distance = distance;
		this.bNewRenmai = bNewRenmai;

	}

	/**
	 * The only constructor that can turn on the checkbox, by passing bEdit as true.
	 */
	public ListViewRenmaiAdapter(Context context, List<Renmai> listSelect, boolean distance, boolean bNewRenmai, boolean bEdit) {
		this.list = listSelect;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.distance = distance;
		this.bEdit = bEdit;
		this.bNewRenmai = bNewRenmai;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position and getItemId always returns 0, so neither identifies a
		// Renmai.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_renmai, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewHead = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.imageViewHead = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.textViewDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.rbtn_select);

			viewHolder.textViewIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
			viewHolder.textViewRegion = (TextView) convertView.findViewById(R.id.tv_regon);
			viewHolder.imageViewProvide = (ImageView) convertView.findViewById(R.id.is_provide);
			viewHolder.imageViewSupplier = (ImageView) convertView.findViewById(R.id.is_supplier);
			viewHolder.imageViewVip = (ImageView) convertView.findViewById(R.id.is_vip);




			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		final Renmai renmai = list.get(position);
		// the avatar placeholder shows the last two characters of the user name
		String headNameString = renmai.getUser_name();
		// getUser_name() must not be null. For "Bob" the result is "ob"; a one-character name is
		// used whole and an empty one stays empty.
		if (headNameString.length() > 1) {
			headNameString = headNameString.substring(headNameString.length() - 2, headNameString.length());
		} else if (headNameString.length() == 1) {
			headNameString = renmai.getUser_name();
		}
		viewHolder.textViewHead.setText(headNameString);
		viewHolder.textViewName.setText(renmai.getUser_name());
		final ViewHolder finalViewHolder = viewHolder;
		// The placeholder is shown again and the avatar reset to head_0 before loading. This stops
		// a recycled row from keeping the previous person's picture or a hidden placeholder; the
		// load's finish callback hides the placeholder.
		viewHolder.textViewHead.setVisibility(View.VISIBLE);
		viewHolder.imageViewHead.setImageResource(R.drawable.head_0);
		CommUtil.displayImage(renmai.getHeadimg(), viewHolder.imageViewHead, Appconfig.displayImageOptions, new CommUtil.ImageLoderCallBack() {
			@Override
			public void finish() {
				finalViewHolder.textViewHead.setVisibility(View.GONE);
			}
		});

		if (distance) {
			viewHolder.textViewDistance.setVisibility(View.VISIBLE);
			// getDistance() must hold a whole number in decimal; anything else makes parseInt
			// throw NumberFormatException.
			int distence = Integer.parseInt(renmai.getDistance());
			// This label is kept for bands 20 and up, and for values of -100 or less, whose band
			// is negative and matches no case.
			String strDistence = "大于2000米";
			// Integer division puts the distance into 100-metre bands. For example, 250 / 100 = 2
			// selects case 2; 1000 to 1999 read 大于1000米 and 2000 or more keep the default label. Negative values down
			// to -99 divide to 0 and take case 0.
			switch (distence / 100) {
				case 0:
					strDistence = "100米以内";

					break;
				case 1:
					strDistence = "200米以内";
					break;
				case 2:
					strDistence = "300米以内";
					break;
				case 3:
					strDistence = "400米以内";
					break;
				case 4:
					strDistence = "500米以内";
					break;
				case 5:
					strDistence = "600米以内";
					break;
				case 6:
					strDistence = "700米以内";
					break;
				case 7:
					strDistence = "800米以内";
					break;
				case 8:
					strDistence = "900米以内";
					break;
				case 9:
					strDistence = "1000米以内";
					break;

				default:
					break;
			}
			// Bands 10 to 19 fall to the default branch above and are relabelled here; for
			// example, 1500 / 100 = 15.
			if (distence / 100 >= 10 && distence / 100 < 20) {
				strDistence = "大于1000米";
			}
			viewHolder.textViewDistance.setText(strDistence);
		}
		// The checked state comes from the item on each bind, since a recycled checkbox still
		// holds the last row's state.
		if (bEdit) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(renmai.isSelect());
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		// Reattached on every bind so the captured renmai is this row's item; the click has
		// already toggled the box by the time isChecked is read.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renmai.setIsSelect(((CheckBox) v).isChecked());
			}
		});
		if (bNewRenmai) {
			// When CommUtil.getString of the email equals "", the note "对方粉了你" is shown instead.
			String s = CommUtil.getString(renmai.getEmaill()).equals("") ? "对方粉了你" : CommUtil.getString(renmai.getEmaill());
			viewHolder.textViewIndustry.setText(s);
			// Cleared so a recycled row does not keep an earlier region.
			viewHolder.textViewRegion.setText("");
		} else {
			String strIndustry = CommUtil.getString(renmai.getIndustry_name());
			String strRegion = CommUtil.getString(renmai.getRegion_name());
			// TextUtils.isEmpty is true for both null and "", so either one falls back to the
			// fixed label.
			viewHolder.textViewIndustry.setText(TextUtils.isEmpty(strIndustry) ? "全部行业" : strIndustry);
			viewHolder.textViewRegion.setText(TextUtils.isEmpty(strRegion) ? "中国" : strRegion);
		}
		// Only the exact string "1" shows each flag icon; any other value hides it.
		viewHolder.imageViewVip.setVisibility(CommUtil.getString(renmai.getIs_vip()).equals("1") ? View.VISIBLE : View.GONE);
		viewHolder.imageViewProvide.setVisibility(CommUtil.getString(renmai.getIs_provide()).equals("1") ? View.VISIBLE : View.GONE);
		viewHolder.imageViewSupplier.setVisibility(CommUtil.getString(renmai.getIs_supplier()).equals("1") ? View.VISIBLE : View.GONE);

		return convertView;
	}

	class ViewHolder {
		public TextView textViewHead;
		public TextView textViewName;
		public ImageView imageViewHead;
		public TextView textViewDistance;
		public CheckBox checkBox;
		public TextView textViewIndustry;
		public TextView textViewRegion;
		/**
		 * Private members of an inner class are still reachable from the enclosing adapter, so
		 * getView can set these.
		 */
		private ImageView imageViewVip;
		private ImageView imageViewProvide, imageViewSupplier;
	}
}
