/*
 * Builds a pager page in code: a full-size gesture image view on black, into which the shared
 * image loader draws imgUrl using the app-wide display options.
 */
package com.dalrizo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrizo.GestureImageView.GestureImageView;
import com.dalrizo.util.Appconfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageViewActivity的一页：全屏显示imgUrl的图片，可缩放、拖动。
 */
public class ImageViewFragment extends BaseFragment {
	/** 由ImageViewActivity在加入ViewPager前设置 */
	public String imgUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GestureImageView imageView = new GestureImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		// imgUrl is read only here, so it must be set before the view is created; changing it
		// later does not reload the image.
		ImageLoader.getInstance().displayImage(imgUrl, imageView, Appconfig.displayImageOptions);
		return imageView;
	}
}
