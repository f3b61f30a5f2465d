/*
 * First tab, whose view hosts either a MsgFragment or a PhoneFragment in R.id.id_content. The view
 * is inflated once and reused across onCreateView calls. The first inflation shows the message
 * fragment, and changeToMsg and changeToPhone swap between the two, creating each on first use and
 * reusing it afterwards. Transactions go through the activity's platform FragmentManager, not a
 * child manager.
 */
package com.dalrizo.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrizo.yiku.R;

import org.xutils.x;

public class MainTab01 extends BaseFragment {
	private View rootView;
	private MsgFragment msgFragment;
	private PhoneFragment phoneFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.main_tab_01, container, false);
			x.view().inject(this, rootView);
			// Runs only on the first inflation, so the default message fragment is installed once
			// per instance of this tab.
			setDefaultFragment();
		}
		return rootView;
	}

	/**
	 * 设置默认的Fragment
	 */
	private void setDefaultFragment() {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		msgFragment = new MsgFragment();
		transaction.replace(R.id.id_content, msgFragment);
		transaction.commit();
	}

	/**
	 * 改变布局显示消息
	 */
	public void changeToMsg() {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (msgFragment == null) {
			msgFragment = new MsgFragment();
		}
		transaction.replace(R.id.id_content, msgFragment);
		transaction.commit();
	}

	/**
	 * 改变布局显示电话
	 */
	public void changeToPhone() {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (phoneFragment == null) {
			phoneFragment = new PhoneFragment();
		}
		transaction.replace(R.id.id_content, phoneFragment);
		transaction.commit();
	}
	
	/**
	 * 隐藏拨号盘
	 */
	public void hideCall(){
		// Does nothing until changeToPhone has created the phone fragment.
		if(phoneFragment!=null){
			phoneFragment.onHideDial();
		}
	}
}
