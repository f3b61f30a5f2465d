/*
 * Hosts the app's main screen: a five-page pager of fragments under a title bar and a bottom tab
 * bar. Clicks on the tab and title-bar buttons are bound through xUtils annotations; they move the
 * pager or call into the fragments. onPageSelected first resets the tab icons and hides all
 * title-bar sections, then lights up the icon and section for the new page. The shop page reports
 * its web navigation by broadcast, and an inner receiver, registered only between onResume and
 * onPause, uses each reported URL to show or hide the bottom bar, the back and search buttons and
 * the share button. onCreate also starts a background service with the login info and runs an
 * update check.
 */
package com.dalrizo.yiku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalrizo.LazyViewPager.LazyFragmentPagerAdapter;
import com.dalrizo.activity.SettingActiviy;
import com.dalrizo.fragment.MainTab01;
import com.dalrizo.fragment.MainTab02;
import com.dalrizo.fragment.MainTab03;
import com.dalrizo.fragment.MainTab04;
import com.dalrizo.fragment.MainTabShop;
import com.dalrizo.model.Contact;
import com.dalrizo.service.YkService;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.util.PxDpUtil;
import com.dalrizo.view.CustomViewPager;
import com.dalrizo.view.PopWinAdd;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import update.UpdateManager;

/**
 * The layout is inflated and the annotated fields are filled by the xUtils injection in onCreate,
 * so every view field below is null until then.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    @ViewInject(R.id.title)
    private LinearLayout rltitlebar;
    @ViewInject(R.id.rl_titlebar_01)
    private RelativeLayout rltitlebar01;
    @ViewInject(R.id.rl_titlebar_02)
    private RelativeLayout rltitlebar02;
    @ViewInject(R.id.rl_titlebar_03)
    private RelativeLayout rltitlebar03;
    @ViewInject(R.id.tv_title)
    private TextView textViewTitle;
    @ViewInject(R.id.ll_bar_00)
    private RelativeLayout mTab00;
    @ViewInject(R.id.ibtn_bar_00)
    private ImageButton imTab00;
    @ViewInject(R.id.ll_bar_01)
    private RelativeLayout mTab01;
    @ViewInject(R.id.ibtn_bar_01)
    private ImageButton imTab01;

    @ViewInject(R.id.ll_bar_02)
    private RelativeLayout mTab02;
    @ViewInject(R.id.ibtn_bar_02)
    private ImageButton imTab02;

    @ViewInject(R.id.ll_bar_03)
    private RelativeLayout mTab03;
    @ViewInject(R.id.ibtn_bar_03)
    private ImageButton imTab03;

    @ViewInject(R.id.ll_bar_04)
    private RelativeLayout mTab04;
    @ViewInject(R.id.ibtn_bar_04)
    private ImageButton imTab04;

    @ViewInject(R.id.ibtn_shop)
    private ImageButton shopButton;
    @ViewInject(R.id.iv_shop)
    private ImageView imageViewShop;

    @ViewInject(R.id.ibtn_add)
    private ImageButton addButton;
    @ViewInject(R.id.ibtn_search)
    private ImageButton searchButton;
    @ViewInject(R.id.ibtn_setting)
    private ImageButton imageButtonSetting;

    @ViewInject(R.id.rbtn_01)
    private RadioButton rbtnButton01;

    @ViewInject(R.id.rbtn_02)
    private RadioButton rbtnButton02;

    @ViewInject(R.id.rl_titlebar_shop)
    private RelativeLayout relativeLayoutShopTitleBar;

    @ViewInject(R.id.tv_shop_title)
    private TextView textViewShopTitle;

    @ViewInject(R.id.ibtn_shop_search)
    private ImageButton imageButtonSearch;
    @ViewInject(R.id.ibtn_shop_back)
    private ImageButton imageButtonShopBack;
    @ViewInject(R.id.ibtn_share_shop)
    private ImageButton imageButtonShareShop;

    @ViewInject(R.id.line_shop)
    private View viewLine;

    @ViewInject(R.id.bottom)
    private View viewBottom;

    private Context context;
    private MyReceiver receiver;
    IntentFilter filter;

    /**
     * Written only by onPageSelected, so it stays 0 until the user first changes page; the shop
     * button reads it to tell a repeat tap from a switch.
     */
    private int currentViewpageIndex;

    private CustomViewPager mViewPager;
    private LazyFragmentPagerAdapter mAdapter;
    /**
     * List order defines the page positions: 0 tab01, 1 tab02, 2 tabShop, 3 tab03, 4 tab04, so
     * page numbers differ from the bottom-bar button numbers from the shop onward.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    MainTab01 tab01;
    MainTab02 tab02;
    MainTab03 tab03;
    MainTab04 tab04;
    MainTabShop tabShop;

    private PopWinAdd popWinAdd;

    /**
     * Hold the last product page reported by a finish broadcast and stay empty until one arrives;
     * the share button sends whatever is stored here.
     */
    private String stringShareTitle = "";
    private String stringShareUrl = "";

    List<Contact> contactsList = new ArrayList<Contact>();


    /**
     * Turns shop-page broadcasts into chrome changes: a start action decides whether the bottom
     * bar shows, and a finish action sets the back, search and share buttons.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (MainTabShop.WEBSHOPINTENTBROCASTSTART.equals(intent.getAction())) {
                String stringURL = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTURL);
                String stringTitle = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTTITLE);

                MyLog.V(stringURL + stringTitle);
                if(stringURL != null && stringURL.startsWith("http://")){

                    // The bottom bar shows only on the shop index page, so navigating deeper into
                    // the shop gives the web content the full height.
                    if(stringURL.contains("AppView/index.php")){
                        showBottom(true);

                    }else{
                        showBottom(false);


                    }

                }
            }else
            if (MainTabShop.WEBSHOPINTENTBROCASTFINISH.equals(intent.getAction())) {
                String stringURL = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTURL);
                String stringTitle = intent.getStringExtra(MainTabShop.WEBSHOPINTENTBROINTENTTITLE);

                MyLog.V(stringURL + stringTitle);
                if(stringURL != null && stringURL.startsWith("http://")){

                    // On the index page search replaces back, and elsewhere back replaces search,
                    // so exactly one of the two is visible after any handled finish broadcast.
                    if(stringURL.contains("AppView/index.php")){
                        imageButtonShopBack.setVisibility(View.GONE);
                        imageButtonSearch.setVisibility(View.VISIBLE);
                    }else{
                        imageButtonShopBack.setVisibility(View.VISIBLE);
                        imageButtonSearch.setVisibility(View.GONE);

                    }

                    // A goods page with an id enables sharing and records its URL and title;
                    // leaving such a page hides the button but keeps the stored values.
                    if(stringURL.contains("AppView/goods.php?id=")){
                        imageButtonShareShop.setVisibility(View.VISIBLE);
                        stringShareUrl = stringURL;
                        stringShareTitle = stringTitle;

                    }else{
                        imageButtonShareShop.setVisibility(View.GONE);

                    }

                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before onInitView, which touches injected views such as the tab buttons inside
        // the page listener.
        x.view().inject(this);

        // onInitView assigns context, and the update manager created next relies on it, so this
        // call has to come first.
        onInitView();

        // 检查软件更新
        new UpdateManager(context).checkUpdate();

    }

    private void onInitView() {
        // The service receives the current login info as a serializable extra under the key
        // "logininfo".
        Intent intent = new Intent(this, YkService.class);
        // 创建一个Bundle对象
        Bundle bundle = new Bundle();
        // 放入需要传递的值
        bundle.putSerializable("logininfo", Appconfig.loginInfo);
        // 设置Bundle对象
        intent.putExtras(bundle);
        // 启动Service
        startService(intent);

        // The filter and receiver are only prepared here; registration waits for onResume.
        filter = new IntentFilter(MainTabShop.WEBSHOPINTENTBROCASTSTART);
        filter.addAction(MainTabShop.WEBSHOPINTENTBROCASTFINISH);
        receiver = new MyReceiver();

        // 初始化
        tab01 = new MainTab01();
        tab02 = new MainTab02();
        tab03 = new MainTab03();
        tab04 = new MainTab04();
        tabShop = new MainTabShop();

        // 将Fragment添加到ArrayList
        mFragments.add(tab01);
        mFragments.add(tab02);
        mFragments.add(tabShop);
        mFragments.add(tab03);
        mFragments.add(tab04);

        tabShop.setbSendBrodCast(true);

        // context stays null until this line, so nothing earlier in onInitView may use it.
        context = this;

        // 实例化FragmentPagerAdapter
        mAdapter = new LazyFragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            protected Fragment getItem(ViewGroup container, int position) {
                // Returns the prebuilt instances, so the adapter never makes new fragments and the
                // tab fields keep pointing at the fragments the pager shows.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };

        // 获取实例
        mViewPager = (CustomViewPager) findViewById(R.id.id_main_vipager);
        // Keeps two pages on each side of the current one alive; from the shop page at position 2
        // that covers all five pages, while from page 0 only pages 0 to 2 are kept.
        mViewPager.setOffscreenPageLimit(2);

        // 将FragmentPagerAdapter和ViewPager绑定在一块
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reset first so that exactly the new page's icon is highlighted and only its
                // title-bar section is visible.
                onResetBtn();
                onResetTitleBar();
                currentViewpageIndex = position;
                switch (position) {
                    case 1:
                        ImageButton imageButton02 = (ImageButton) mTab02
                                .findViewById(R.id.ibtn_bar_02);
                        imageButton02
                                .setImageResource(R.drawable.tab_find_frd_pressed);
                        rltitlebar.setVisibility(View.VISIBLE);
                        rltitlebar02.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        textViewTitle.setText("人脉");
                        break;

                    case 3:
                        ImageButton imageButton03 = (ImageButton) mTab03
                                .findViewById(R.id.ibtn_bar_03);
                        imageButton03
                                .setImageResource(R.drawable.tab_address_pressed);
                        rltitlebar.setVisibility(View.VISIBLE);
                        rltitlebar02.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                        textViewTitle.setText("发现");

                        break;
                    // The messages page shows title section 01 and clears the title text, leaving
                    // room for that section's own controls.
                    case 0:// 消息
                        ImageButton imageButton0 = (ImageButton) mTab01
                                .findViewById(R.id.ibtn_bar_01);
                        imageButton0.setImageResource(R.drawable.tab_weixin_pressed);
                        rltitlebar.setVisibility(View.VISIBLE);
                        rltitlebar01.setVisibility(View.VISIBLE);
                        textViewTitle.setText("");
                        break;

                    case 4:
                        ImageButton imageButton04 = (ImageButton) mTab04
                                .findViewById(R.id.ibtn_bar_04);
                        imageButton04
                                .setImageResource(R.drawable.tab_settings_pressed);
                        rltitlebar.setVisibility(View.VISIBLE);
                        rltitlebar03.setVisibility(View.VISIBLE);
                        textViewTitle.setText("我");
                        break;
                    // The shop page has no bottom-bar tab icon, so its center round button is
                    // highlighted and the shop title bar replaces the generic sections.
                    case 2:
                        textViewTitle.setText("");
                        shopButton.setImageResource(R.drawable.centerround_press);
                        rltitlebar.setVisibility(View.VISIBLE);
                        relativeLayoutShopTitleBar.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
    }

    /**
     * Covers tab buttons 01 to 04 and the shop button; button 00 is never changed here.
     */
    private void onResetBtn() {
        ImageButton imageButton0 = (ImageButton) mTab01
                .findViewById(R.id.ibtn_bar_01);
        imageButton0.setImageResource(R.drawable.tab_weixin_normal);

        ImageButton imageButton02 = (ImageButton) mTab02
                .findViewById(R.id.ibtn_bar_02);
        imageButton02.setImageResource(R.drawable.tab_find_frd_normal);

        ImageButton imageButton03 = (ImageButton) mTab03
                .findViewById(R.id.ibtn_bar_03);
        imageButton03.setImageResource(R.drawable.tab_address_normal);

        ImageButton imageButton04 = (ImageButton) mTab04
                .findViewById(R.id.ibtn_bar_04);
        imageButton04.setImageResource(R.drawable.tab_settings_normal);

        shopButton.setImageResource(R.drawable.centerround_normal);

    }

    /**
     * Hides all four title-bar sections; the page switch then shows back the one it needs.
     */
    private void onResetTitleBar() {
        rltitlebar01.setVisibility(View.GONE);
        rltitlebar02.setVisibility(View.GONE);
        rltitlebar03.setVisibility(View.GONE);
        relativeLayoutShopTitleBar.setVisibility(View.GONE);
    }

    /**
     * Each listed id is wired to this handler, and ids with no case below, such as ibtn_bar_00,
     * fall through to default and do nothing.
     */
    @Event(value = { R.id.ibtn_bar_00, R.id.ibtn_bar_01,
            R.id.ibtn_bar_02, R.id.ibtn_bar_03, R.id.ibtn_bar_04,
            R.id.ibtn_shop, R.id.ibtn_add, R.id.ibtn_setting, R.id.ibtn_shop_back, R.id.ibtn_shop_search,
            R.id.ibtn_share_shop}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_shop:

                // A tap while the shop page is already current sends the shop fragment to its home
                // page, and the pager then stays on page 2.
                if(currentViewpageIndex==2){
                    tabShop.goHome();
                }

                // Passing false switches pages without the swipe animation, like the other tab
                // buttons.
                mViewPager.setCurrentItem(2, false);
                break;

            case R.id.ibtn_bar_01: // tab01到消息（群组）
                mViewPager.setCurrentItem(0, false);
                break;

            case R.id.ibtn_bar_02:// 联系人
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.ibtn_bar_03:// 发现
                mViewPager.setCurrentItem(3, false);
                break;
            case R.id.ibtn_bar_04:// 我的
                mViewPager.setCurrentItem(4, false);
                // Called after the switch, so the "me" page is already current when its scroll is
                // moved back to the start.
                tab04.onSetScrollStart();
                break;

            case R.id.ibtn_add:
                onPopWindow();
                break;

            case R.id.ibtn_setting:
                startActivity(new Intent(context, SettingActiviy.class));
                break;

            case R.id.ibtn_shop_back:
                tabShop.goBack();
                break;

            case R.id.ibtn_shop_search:
                tabShop.onSearch();
                break;
            case R.id.ibtn_share_shop:
                // Uses the title saved by the receiver for both text arguments and needs
                // Appconfig.loginInfo to be set, since its head image is read here.
                CommUtil.onShare(this, stringShareTitle, stringShareTitle, stringShareUrl, Appconfig.loginInfo.getHeadimg());
                break;
            default:
                break;
        }
    }


    /**
     * The two radio buttons switch tab01 between its message view and its phone view; switching to
     * messages also hides the call view.
     */
    @Event(value = {R.id.rbtn_01, R.id.rbtn_02}, type = View.OnClickListener.class)
    private void onTitleClick(View view) {
        switch (view.getId()) {
            case R.id.rbtn_01:// 消息群组
                tab01.changeToMsg();
                tab01.hideCall();
                break;
            case R.id.rbtn_02:
                tab01.changeToPhone();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings menu item is consumed with no action, so it never reaches the superclass
        // handler.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onPopWindow() {
        // The popup is built on first use and reused afterwards, and its focus listener dismisses
        // it once its content loses focus.
        if (popWinAdd == null) {
            popWinAdd = new PopWinAdd(this, PxDpUtil.dip2px(context, 120), PxDpUtil.dip2px(context, 150));
            popWinAdd.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popWinAdd.dismiss();
                    }
                }
            });
        }
        popWinAdd.setFocusable(true);
        // Anchored below the add button and shifted 48dp to the left, converted to pixels for the
        // current screen density.
        popWinAdd.showAsDropDown(addButton, -PxDpUtil.dip2px(context, 48), 0);
        popWinAdd.update();
    }

    /**
     * The bottom bar, its divider line and both shop views share one visibility value, so they
     * always appear and disappear together.
     */
    public void showBottom(boolean bShow) {
        int i;
        if (bShow) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        viewBottom.setVisibility(i);
        viewLine.setVisibility(i);

        imageViewShop.setVisibility(i);
        shopButton.setVisibility(i);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bClicked = false;
        // Back goes to the home screen instead of finishing this activity, so the main screen
        // stays alive in the back stack; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // 返回键回到桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

            bClicked = true;
        } else {
            bClicked = super.onKeyDown(keyCode, event);
        }

        return bClicked;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because of the permission argument, broadcasts are delivered only from senders holding
        // SHOP_PAGE, and only while this activity is resumed.
        registerReceiver(receiver, filter, Manifest.permission.SHOP_PAGE, null);

        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
