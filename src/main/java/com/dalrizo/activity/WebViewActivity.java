/*
 * Shows a web shop page in a view pager holding a single MainTabShop fragment, with the title and
 * right-hand link text taken from the starting intent. A broadcast receiver, registered in
 * onInitView and unregistered in onDestroy, listens for MainTabShop's page-finished broadcast and
 * shows or hides the right link based on the loaded URL. Back presses walk the web view's history
 * instead of closing right away.
 */
package com.dalrizo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrizo.LazyViewPager.LazyFragmentPagerAdapter;
import com.dalrizo.fragment.MainTabShop;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.CustomViewPager;
import com.dalrizo.yiku.Manifest;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @desc 承载网页商城页面的Activity
 */
public class WebViewActivity extends FragmentActivity  {
    private IntentFilter filter;
	private LazyFragmentPagerAdapter mAdapter;
	// 对应的ViewPager
	private CustomViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private MainTabShop tabShop;

	// widget
	private ImageButton imageButtonBack;
	private TextView textViewTitle;
	private TextView textViewRightUrl;
	// 标题部分
	private View viewTitle;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		onInitView();
	}

	// 不保存状态
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void onInitView() {
		this.filter = new IntentFilter(MainTabShop.WEBSHOPINTENTBROCASTFINISH);
		receiver = new MyReceiver();
		// Only broadcasts from holders of the SHOP_PAGE permission are received; the matching
		// unregister is in onDestroy.
		registerReceiver(receiver, filter, Manifest.permission.SHOP_PAGE, null);
		tabShop = new MainTabShop();

		// The starting intent must carry INTENTEXTRUEURL; for the kubi and wallet URLs the
		// fragment is told to send the page broadcasts.
		if (getIntent().getStringExtra(Appconfig.INTENTEXTRUEURL).equals(Appconfig.URL_SHOP_kubi)
				|| getIntent().getStringExtra(Appconfig.INTENTEXTRUEURL).equals(Appconfig.URL_SHOP_wallet)) {
		    tabShop.setbSendBrodCast(true);
		}

		mFragments.add(tabShop);
		// set view pager adapter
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

		mViewPager = (CustomViewPager) findViewById(R.id.id_main_vipager);
		imageButtonBack = (ImageButton) findViewById(R.id.ibtn_back);
		textViewTitle = (TextView) findViewById(R.id.tv_title);
		viewTitle = findViewById(R.id.in_title);
		textViewRightUrl = (TextView) findViewById(R.id.tv_right_url);
		textViewTitle.setText(CommUtil.getString(getIntent().getStringExtra(Appconfig.INTENTEXTRUETITLE)));
		textViewRightUrl.setText(CommUtil.getString(getIntent().getStringExtra(Appconfig.INTENTEXTRUERIGHTNAME)));
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mAdapter);

		// bind listener
		imageButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewRightUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Loads the URL from INTENTEXTRUERIGHTURL into the fragment's web view when the
				 // right link is tapped.
				 tabShop.webView.loadUrl(getIntent().getStringExtra(Appconfig.
				 INTENTEXTRUERIGHTURL));
			}
		});
	}

	/**
	 * 处理前进后退
	 */
	public void goBackInWebView() {
		// Closes when there is no history or the current page is one of the three shop root pages.
		if (!tabShop.webView.canGoBack()
				|| tabShop.webView.getUrl().equals(Appconfig.URL_SHOP_supplier)
				|| tabShop.webView.getUrl().equals(Appconfig.URL_SHOP_provide)
				|| tabShop.webView.getUrl().equals(Appconfig.URL_SHOP_agency)) {
			this.finish();
		}
		WebBackForwardList webBackForwardList = tabShop.webView.copyBackForwardList();
		String firstNonEmpttUrl = null;
		int nextIndex = -1;
		// Steps back from -1, skipping about:blank entries. For example, with history A,
		// about:blank, current, index -1 is blank and -2 is A, so it goes back two.
		while (tabShop.webView.canGoBackOrForward(nextIndex)) {
			WebHistoryItem nextItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + nextIndex);
			String nextLoc = nextItem.getUrl();
			if (!nextLoc.equals("about:blank")) {
				tabShop.webView.goBackOrForward(nextIndex);
				firstNonEmpttUrl = nextLoc;
				MyLog.V("first non empty" + firstNonEmpttUrl);
				break;
			}
			nextIndex--;
		}

		// 没有可返回的有效页面时关闭
		if (firstNonEmpttUrl == null || firstNonEmpttUrl.equals("") || firstNonEmpttUrl.equals("about:blank") || tabShop.webView.getUrl().equals("about:blank")) {
			finish();
		}
	}

	// 返回键逐页后退，没有可返回的页面时关闭
	@Override
	public void onBackPressed() {
		goBackInWebView();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (MainTabShop.WEBSHOPINTENTBROCASTFINISH.equals(action)) {
                String stringURL = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTURL);
                String stringTitle = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTTITLE);
                MyLog.V("广播" + stringURL + stringTitle);
                if (stringURL.startsWith("http://")) {
                    if (stringURL.equals(Appconfig.URL_SHOP_kubi_detailed) || stringURL.equals(Appconfig.URL_SHOP_wallet_detailed)) {
                        textViewRightUrl.setVisibility(View.GONE);
                    } else {
                        textViewRightUrl.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }


}
