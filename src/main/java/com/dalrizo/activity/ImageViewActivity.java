/*
 * Full-screen image viewer that builds one ImageViewFragment per ShangjiImage in the "list" extra,
 * with each fragment given its image URL. The fragments are paged in a LazyViewPager that opens at
 * the "index" extra, and a CircleIndicator shows the page dots.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalrizo.LazyViewPager.LazyFragmentPagerAdapter;
import com.dalrizo.LazyViewPager.LazyViewPager;
import com.dalrizo.bean.ShangjiImage;
import com.dalrizo.fragment.ImageViewFragment;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

@SuppressWarnings("deprecation")
public class ImageViewActivity extends FragmentActivity {
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private LazyViewPager lazyViewPager;
	private LazyFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set before setContentView so the layout is created full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image);
		inInit();
	}

	private void inInit() {
		List<ShangjiImage> listImage = (List<ShangjiImage>) getIntent().getSerializableExtra("list");
		int index = getIntent().getIntExtra("index", 0);
		// The "list" extra must be present; a null list fails in this loop.
		for (ShangjiImage image : listImage) {
			ImageViewFragment fragment = new ImageViewFragment();
			fragment.imgUrl = image.getImg();
			mFragments.add(fragment);
		}

		lazyViewPager = (LazyViewPager) findViewById(R.id.viewpager);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		// The adapter hands out the prebuilt fragments by position, so the page count equals the
		// image count.
		mAdapter = new LazyFragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			protected Fragment getItem(ViewGroup container, int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		};

		// Up to nine pages on each side of the current one are kept alive.
		lazyViewPager.setOffscreenPageLimit(9);
		lazyViewPager.setAdapter(mAdapter);
		// setCurrentItem must follow setAdapter to take effect; the index defaults to 0. The
		// indicator is bound last so it sees the adapter.
		lazyViewPager.setCurrentItem(index);
		indicator.setViewPager(lazyViewPager);
	}

}
