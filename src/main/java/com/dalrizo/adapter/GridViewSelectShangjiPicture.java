/*
 * The grid shows one cell per picture in the caller's list, plus a trailing add cell while there
 * are fewer than nine. Taps are not handled here; they are passed to the context: the add cell
 * calls onSelctImage and a picture's delete mark calls onDeleteImage with its position. The caller
 * changes the list and notifies the adapter.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.yiku.R;

import java.util.List;

/**
 * 发布商机时已选图片的九宫格：每张图片带删除标记，不足9张时最后一格是添加格。
 * context须实现ImagePickerSelectImage（ShangjiFabuActivity）。
 */
public class GridViewSelectShangjiPicture extends BaseAdapter {
	private static final int MAXPICTURE = 9;
	private LayoutInflater inflater;
	private List<Bitmap> list;
	private ImagePickerSelectImage imagePickerSelectImage;

	public interface ImagePickerSelectImage {
		void onSelctImage();

		void onDeleteImage(int position);
	}

	public GridViewSelectShangjiPicture(Context context, List<Bitmap> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The context must implement ImagePickerSelectImage, otherwise this cast throws.
		this.imagePickerSelectImage = (ImagePickerSelectImage) context;
	}

	@Override
	public int getCount() {
		// Three pictures give 4 cells; nine or more give 9 with no add cell, so pictures past the
		// ninth are not shown.
		return list.size() < MAXPICTURE ? list.size() + 1 : MAXPICTURE;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_select_picture, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
			viewHolder.textViewAdd = (TextView) convertView.findViewById(R.id.tv_add);
			viewHolder.textViewDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position < list.size()) {
			// 已选图片
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageBitmap(list.get(position));
			viewHolder.textViewAdd.setVisibility(View.GONE);
			viewHolder.textViewDelete.setVisibility(View.VISIBLE);
			// Bound again on every call so that a recycled cell reports its current position.
			viewHolder.textViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imagePickerSelectImage.onDeleteImage(position);
				}
			});
			// Removes the add-cell click left over when this recycled view was last the add cell.
			convertView.setOnClickListener(null);
		} else {
			// 添加格
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.textViewAdd.setVisibility(View.VISIBLE);
			viewHolder.textViewDelete.setVisibility(View.GONE);
			// Only the add cell's whole area is clickable.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imagePickerSelectImage.onSelctImage();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView textViewAdd;
		public TextView textViewDelete;
	}
}
