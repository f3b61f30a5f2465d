/*
 * Common base for the tab fragments: every resume and pause reports the start and end of the same
 * page name "MainScreen" to the Umeng analytics agent, and the attached activity is kept for
 * getMyActivity.
 */
package com.dalrizo.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.dalrizo.LazyViewPager.LazyFragmentPagerAdapter;
import com.dalrizo.util.MyLog;

public class BaseFragment extends Fragment implements LazyFragmentPagerAdapter.Laziable {

	private Activity mActivity;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		MyLog.V("BaseFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		MyLog.V("BaseFragment onPause");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public Activity getMyActivity() {
		return mActivity;
	}
}
