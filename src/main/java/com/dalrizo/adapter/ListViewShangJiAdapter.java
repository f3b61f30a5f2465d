/*
 * Binds a shared list of ShangJi items to list rows, each showing the poster's avatar, name, date,
 * region, type and text, up to nine photos in a horizontal strip, and like and comment counts.
 * getView inflates a row once and caches its views in a ViewHolder kept as the row's tag. On every
 * call it rebinds the data and replaces each click listener with one bound to the current item.
 * The like, collect, top and delete buttons post through the hosting context cast to BaseActivity,
 * so that context must be a BaseActivity. A successful delete removes the item from the shared
 * list and calls notifyDataSetChanged.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrizo.activity.CommentActivity;
import com.dalrizo.activity.ImageViewActivity;
import com.dalrizo.activity.InfoActivity;
import com.dalrizo.activity.MyInfoActivity;
import com.dalrizo.bean.Like;
import com.dalrizo.bean.ShangJi;
import com.dalrizo.bean.ShangjiImage;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PxDpUtil;
import com.dalrizo.view.MyHorizontalSV;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.RequestParams;

public class ListViewShangJiAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes show once notifyDataSetChanged
	 * runs, and deletes made here are seen by the caller.
	 */
	private List<ShangJi> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;
	
	/**
	 * When true, rows show the refresh/delete group instead of share; only the three-argument
	 * constructor sets it, the two-argument one leaves it false.
	 */
	private boolean bMy;
	
	public ListViewShangJiAdapter(Context context, List<ShangJi> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.bMy = false;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(0)
		.build();
	}
	public ListViewShangJiAdapter(Context context, List<ShangJi> list, boolean bMy) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.bMy = bMy;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(0)
		.build();
	}
	
	@Override
	public int getCount() {
		// The row count follows the list size directly.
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
		
		ViewHolder viewHolder = null;
		// Only a fresh row builds its views and nine image slots; a recycled row reuses the holder
		// stored in its tag, so that setup runs once per row view.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_item_shangji, null);

        	viewHolder = new ViewHolder();
        	
        	viewHolder.imageScrollView = (MyHorizontalSV) convertView.findViewById(R.id.hs_iamges);
        	
        	viewHolder.imagesLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_image);
        	
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.headTextView = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
			
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.locationTextView = (TextView) convertView.findViewById(R.id.tv_location);
			viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);

			viewHolder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.rl_info);
			
			viewHolder.textViewLikeSum = (TextView) convertView.findViewById(R.id.tv_like_sum);
			viewHolder.imageButtonLike = (ImageButton) convertView.findViewById(R.id.ibtn_like);
			viewHolder.textViewCommentSum = (TextView) convertView.findViewById(R.id.tv_comment_sum);
			viewHolder.imageButtonComment = (ImageButton) convertView.findViewById(R.id.ibtn_comment);

			viewHolder.relativeLayoutRefresh = (RelativeLayout) convertView.findViewById(R.id.rl_refresh);
			viewHolder.imageButtonRefresh = (ImageButton) convertView.findViewById(R.id.ibtn_refresh);
			viewHolder.imageButtonDelete = (ImageButton) convertView.findViewById(R.id.ibtn_delete);
			viewHolder.relativeLayoutShare = (RelativeLayout) convertView.findViewById(R.id.rl_share);
			viewHolder.imageButtonShare = (ImageButton) convertView.findViewById(R.id.ibtn_share);
			viewHolder.imageButtonCollect = (ImageButton) convertView.findViewById(R.id.ibtn_collect);
			
        	// The slot count is fixed at nine, and the bind loop also stops at nine, so an item
        	// with more images shows only its first nine.
        	viewHolder.images = new ImageView[9];
			viewHolder.imageAware = new ImageViewAware[9];
			// Tags start as an empty string so the bind step's getTag().toString() always has a
			// value to compare with the item's URL.
			viewHolder.headImageView.setTag("");
	        for (int i = 0; i < 9; i++)
	        {
	        	ImageView image = new ImageView(context);
	        	// Each thumbnail is a 100dp square with 5dp side margins, so each slot takes 110dp
	        	// of strip width; three images need 330dp.
	        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PxDpUtil.dip2px(context, 100), PxDpUtil.dip2px(context, 100));
	        	params.setMargins(PxDpUtil.dip2px(context, 5), 0, PxDpUtil.dip2px(context, 5), 0);
	        	image.setLayoutParams(params);
	        	image.setScaleType(ImageView.ScaleType.FIT_XY);
	        	image.setBackgroundColor(context.getResources().getColor(R.color.line));
	        	viewHolder.images[i] = image;
	        	
	        	viewHolder.images[i].setTag("");

	        	viewHolder.imagesLinearLayout.addView(image);
	        	
	        	// One wrapper per slot is made here and reused for every later load into that
	        	// slot.
	        	viewHolder.imageAware[i] = new ImageViewAware(viewHolder.images[i], false);
	        }
	        
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Update_time is read as whole seconds and multiplied by 1000 before formatting, so 90
		// becomes 90000 ms; a non-numeric value throws NumberFormatException.
		final ShangJi shangJi = list.get(position);
		final List<ShangjiImage> listImage = shangJi.getImg_arr();
		
		// Final copy lets the request callbacks reach the holder; because the row may be recycled
		// for another item before a request returns, they check the tag on textViewLikeSum first.
		final ViewHolder finalViewHolder = viewHolder;
		
		//设置数据
		viewHolder.dateTextView.setText(CommUtil.msecToDate(Long.toString(Long.parseLong(shangJi.getUpdate_time()) * 1000l)));
		viewHolder.nameTextView.setText(shangJi.getUser_name());
		viewHolder.locationTextView.setText(shangJi.getRegion());
		viewHolder.typeTextView.setText(shangJi.getType_name());
		viewHolder.contentTextView.setText(shangJi.getContent());
		// Resets the strip's offset so a recycled row does not keep the previous item's scroll
		// position.
		viewHolder.imageScrollView.setScrollX(0);
		viewHolder.textViewLikeSum.setText(shangJi.getLike());
		// The item itself is the tag, so callbacks can tell by identity whether this row still
		// shows it.
		viewHolder.textViewLikeSum.setTag(shangJi);
		viewHolder.textViewCommentSum.setText(shangJi.getComment_sum());
		
		//设置头像
		if(!(viewHolder.headImageView.getTag().toString().equals(shangJi.getHeadimg()))){
			// Reload only when the URL differs from the last one set on this view; clearing first
			// stops the previous item's avatar from showing while the new one loads.
			viewHolder.headImageView.setImageDrawable(null);
			viewHolder.headImageView.setTag(shangJi.getHeadimg());
			ImageLoader.getInstance().displayImage(shangJi.getHeadimg(), viewHolder.headImageView, Appconfig.displayImageOptions);
		}
		
		//设置图片
		if(listImage != null){
			// A null image list hides the whole strip; an empty non-null list leaves it visible
			// with all nine slots gone.
			viewHolder.imageScrollView.setVisibility(View.VISIBLE);
			for (int i = 0; i < 9; i++) {
				final int index = i;
				// Every slot, hidden or not, gets a fresh listener each bind, opening the viewer
				// with this item's image list and the slot number as the starting index.
				viewHolder.images[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageViewActivity.class);
						intent.putExtra("list", (Serializable) listImage);
						intent.putExtra("index", index);
						context.startActivity(intent);
					}
				});
				// Slots past the list's end are hidden; with four images, slots 0 to 3 show and 4
				// to 8 are gone.
				if(i >= listImage.size()){
					viewHolder.images[i].setVisibility(View.GONE);
				}else {
					viewHolder.images[i].setVisibility(View.VISIBLE);
					ShangjiImage shangjiImage = listImage.get(i);
					// Same check as the avatar: skips reloading when the slot already holds this
					// URL, which avoids flicker on rebinding the same item.
					if(!(viewHolder.images[i].getTag().toString().equals(shangjiImage.getImg()))){
						viewHolder.images[i].setImageDrawable(null);
						viewHolder.images[i].setTag(shangjiImage.getImg());
						ImageLoader.getInstance().displayImage(shangjiImage.getImg(), viewHolder.imageAware[i], Appconfig.displayImageOptions);
					}
				}
			}
			
		}else {
			viewHolder.imageScrollView.setVisibility(View.GONE);
		}
		
		//监听
		//个人信息
		viewHolder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Compares the poster's id with the logged-in user's: own posts open
				// MyInfoActivity with no extras, others open InfoActivity carrying the poster's
				// id.
				if(shangJi.getUser_id().equals(Appconfig.loginInfo.getUser_id())){
					intent = new Intent(context, MyInfoActivity.class);
				}else {
					intent = new Intent(context, InfoActivity.class);
					intent.putExtra("id", shangJi.getUser_id());
				}
				context.startActivity(intent);
			}
		});

		//喜欢
		viewHolder.imageButtonLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts act "1" for this item to the like endpoint; the response is parsed as a
				// Like and its count applied.
				RequestParams params = new RequestParams(Appconfig.URL_businessClickLike);
				params.addBodyParameter("business_id", shangJi.getId());
				params.addBodyParameter("act", "1");

				((BaseActivity)context).onPost(params, new BaseActivity.HttpCallBack() {
					
					@Override
					public void onSuccess(String response, String msg) {
						// The returned count is written to the item, so a later rebind shows it, and
						// to the view while the row still shows this item.
						Like like = new Gson().fromJson(response, Like.class);
						// Identity check against the tag: if the row now shows another item, only
						// the item object is updated, not the view.
						if (finalViewHolder.textViewLikeSum.getTag() == shangJi) {
							finalViewHolder.textViewLikeSum.setText(like.getLike());
						}
						shangJi.setLike(like.getLike());
						((BaseActivity)context).showToast(msg);
					}
					
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onFailure(String msg) {
						((BaseActivity)context).showToast(msg);
					}
				});
			}
		});

		//评论
		viewHolder.imageButtonComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("id", shangJi.getId());
				context.startActivity(intent);
			}
		});
		
		//判断是不是我的商机
		if(bMy){
			// The refresh/delete group and the share group are shown mutually exclusively, decided
			// by bMy for all rows alike.
			viewHolder.relativeLayoutRefresh.setVisibility(View.VISIBLE);
			viewHolder.relativeLayoutShare.setVisibility(View.GONE);
		}else {
			viewHolder.relativeLayoutRefresh.setVisibility(View.GONE);
			viewHolder.relativeLayoutShare.setVisibility(View.VISIBLE);
		}

		//置顶
		viewHolder.imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving the item to the top only shows the server message; the local list and its
				// order are left unchanged.
				RequestParams params = new RequestParams(Appconfig.URL_businessUpdate);
				params.addBodyParameter("business_id", shangJi.getId());
				((BaseActivity)context).onPost(params, new BaseActivity.HttpCallBack() {
					
					@Override
					public void onSuccess(String response, String msg) {
						((BaseActivity)context).showToast(msg);
					}
					
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onFailure(String msg) {
						((BaseActivity)context).showToast(msg);
					}
				});
			}
		});

		//删除
		viewHolder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes this item on the server; the local list is changed only on success.
				RequestParams params = new RequestParams(Appconfig.URL_businessDelete);
				params.addBodyParameter("business_id", shangJi.getId());
				((BaseActivity)context).onPost(params, new BaseActivity.HttpCallBack() {
					
					@Override
					public void onSuccess(String response, String msg) {
						((BaseActivity)context).showToast(msg);
						// The item is found by id, since a newer page may have replaced the list since
						// the tap, and removed before notifying, so getCount already reflects the
						// smaller list when the ListView redraws.
						for (int i = 0; i < list.size(); i++) {
							// Matches by id with equals, and break stops after the first match, so
							// at most one entry is removed.
							if (list.get(i).getId().equals(shangJi.getId())) {
								list.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					}
					
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onFailure(String msg) {
						((BaseActivity)context).showToast(msg);
					}
				});
			}
		});
		
		//收藏
		viewHolder.imageButtonCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts to the same endpoint as like but with act "2", and the response is handled
				// the same way, so it also updates the like count shown.
				RequestParams params = new RequestParams(Appconfig.URL_businessClickLike);
				params.addBodyParameter("business_id", shangJi.getId());
				params.addBodyParameter("act", "2");

				((BaseActivity)context).onPost(params, new BaseActivity.HttpCallBack() {
					
					@Override
					public void onSuccess(String response, String msg) {
						Like like = new Gson().fromJson(response, Like.class);
						if (finalViewHolder.textViewLikeSum.getTag() == shangJi) {
							finalViewHolder.textViewLikeSum.setText(like.getLike());
						}
						shangJi.setLike(like.getLike());
						((BaseActivity)context).showToast(msg);
					}
					
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onFailure(String msg) {
						((BaseActivity)context).showToast(msg);
					}
				});
			}
		});
		
		//分享
		viewHolder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the item's text with an empty title, a link made of the share base URL
				// plus the item id, and the avatar URL as the image.
				CommUtil.onShare(context, shangJi.getContent(), "", Appconfig.URL_SHOP_SHANGJISHARE + shangJi.getId(), shangJi.getHeadimg());
			}
		});
		
		return convertView;
	}

	/**
	 * Keeps each row's view references so findViewById runs only when a row is inflated, not on
	 * every bind.
	 */
	class ViewHolder{
		public TextView headTextView;
		public TextView nameTextView;
		public TextView contentTextView;
		public TextView dateTextView;
		public TextView typeTextView;
		public TextView locationTextView;
		public ImageView headImageView;
		/**
		 * Parallel to imageAware: index i in both arrays refers to the same slot, each array of
		 * length nine.
		 */
		public ImageView[] images;
		public ImageAware[] imageAware;

		public TextView textViewLikeSum;
		public TextView textViewCommentSum;
		
		public MyHorizontalSV imageScrollView;
		
		public LinearLayout imagesLinearLayout;

		public RelativeLayout relativeLayoutInfo;
		public RelativeLayout relativeLayoutRefresh;
		public RelativeLayout relativeLayoutShare;
		
		public ImageButton imageButtonLike;
		public ImageButton imageButtonComment;
		public ImageButton imageButtonRefresh;
		public ImageButton imageButtonDelete;
		public ImageButton imageButtonShare;
		public ImageButton imageButtonCollect;
	}
}
