package com.dalrizo.LazyViewPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter whose {@link Laziable} pages are added only when they become the
 * current page; other pages are added as soon as the pager instantiates them. Pages that leave
 * the pager's range are detached, as FragmentPagerAdapter does. Transactions are committed at
 * once when the pager finishes an update, so the current page's view exists when
 * setCurrentItem returns.
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

	/** Marks a fragment that is added only when its page is shown. */
	public interface Laziable {
	}

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;
	private Fragment mCurrentPrimaryItem;
	/** Laziable fragments instantiated by the pager but not added yet, by position. */
	private final SparseArray<Fragment> mLazyItems = new SparseArray<Fragment>();

	public LazyFragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	protected abstract Fragment getItem(ViewGroup container, int position);

	private FragmentTransaction transaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}

	private static String makeFragmentName(int viewId, int position) {
		return "android:switcher:" + viewId + ":" + position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(container.getId(), position));
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = getItem(container, position);
			if (fragment instanceof Laziable) {
				mLazyItems.put(position, fragment);
			} else {
				transaction().add(container.getId(), fragment, makeFragmentName(container.getId(), position));
			}
		}
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mLazyItems.get(position) == object) {
			mLazyItems.remove(position);
		} else {
			transaction().detach((Fragment) object);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != null && mLazyItems.get(position) == fragment) {
			mLazyItems.remove(position);
			transaction().add(container.getId(), fragment, makeFragmentName(container.getId(), position));
		}
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
