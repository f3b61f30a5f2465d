/*
 * Runs the phone tab, which combines a recent-call list with a slide-up dial pad. onCreateView
 * inflates and injects the view once, and onInit then wires the listeners, the keypad grid and the
 * vibrator. Each onResume reloads the call log into a new adapter and asks the SDK for the account
 * balance. That balance is stored in blance, and both the call-log taps and the in-app call button
 * check it before placing a call. Keypad taps build the number in dialTextView, inserting dashes
 * for numbers that begin with 1, and the delete, call and hide buttons edit that text or show and
 * hide the pad.
 */
package com.dalrizo.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.sdk.BalanceMode;
import com.lzy.sdk.OnDataArrivedListener;
import com.lzy.sdk.SDKUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalrizo.adapter.GridViewDialAdapter;
import com.dalrizo.adapter.ListViewCallLogAdapter;
import com.dalrizo.model.CallLogModel;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 电话界面
 */
public class PhoneFragment extends Fragment {

    private View rootView;

    @ViewInject(R.id.ibtn_call_phone)
    private ImageButton phoneButton;                //手机拨号

    @ViewInject(R.id.ibtn_call_yiku)
    private ImageButton imageButtonCall;            //电话

    @ViewInject(R.id.rl_dial)
    private RelativeLayout dialLayout;             //拨号

    @ViewInject(R.id.ibtn_hide)
    private ImageButton hideButton;                //下拉拨号栏

    @ViewInject(R.id.tv_dial)
    private TextView dialTextView;

    @ViewInject(R.id.ibtn_delete)
    private ImageButton deleteButton;

    @ViewInject(R.id.ibtn_call)
    private ImageButton callButton;                 //拨打电话按钮

    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.gridview)
    private GridView gridView;

    /**
     * Balance as text from the SDK; null until a query returns code "4000", and a failed query
     * leaves the previous value. Null or empty lets calls through; a value below zero blocks them
     * with a toast.
     */
    private String blance;

    private GridViewDialAdapter gridviewAdapter;
    private Vibrator vibrator;

    /**
     * Replaced on each onResume by a fresh call log; the item-click handler indexes into it, so it
     * must stay the same list the current adapter shows.
     */
    private List<CallLogModel> list = new ArrayList<CallLogModel>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across view recreation, and a View can have only one parent, so it
        // is detached from its old container before being returned; setup runs only on first
        // inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone, container,
                    false);

            x.view().inject(this, rootView);
            onInit();
        }

        return rootView;
    }

    private void onInit() {
        // Used only for the short buzz on each keypad tap.
        vibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);

        // A long press on delete empties the whole number; returning false leaves the event
        // unconsumed.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialTextView.setText("");
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 根据状态改变ListView的状态
                switch (scrollState) {
                    // Only the start of a finger drag hides the pad; flings and idle states are
                    // ignored.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:                    // 滚动状态
                        onHideDial();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Empty or unknown balance is treated as allowed; for example "0.00" parses to 0
                // and passes, while "-1.5" shows the toast.
                if (blance == null || TextUtils.isEmpty(blance)) {
                    CommUtil.onCallPhone(getActivity()
                            , list.get(position).getName()
                            , list.get(position).getNumberOnly(), "", true);
                } else {
                    if (Float.parseFloat(blance) >= 0) {
                        CommUtil.onCallPhone(getActivity()
                                , list.get(position).getName()
                                , list.get(position).getNumberOnly(), "", true);
                    } else {
                        Toast.makeText(getActivity(), "通话余额小于0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The keypad grid and its click listener are set once; digits come from the listener
        // below, not from the adapter's views.
        gridviewAdapter = new GridViewDialAdapter(getActivity());
        gridView.setAdapter(gridviewAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Event(value = {R.id.ibtn_delete, R.id.ibtn_call_yiku
            , R.id.ibtn_call_phone, R.id.ibtn_call, R.id.ibtn_hide}
            , type = View.OnClickListener.class)
    private void onClick(View v) {

        switch (v.getId()) {
            // Deleting a digit that directly follows a dash also removes the dash. For example,
            // "138-1" has "-" at index 3, so it becomes "138-" and then "138". Text of three
            // characters or fewer loses exactly one character.
            case R.id.ibtn_delete:
                if (dialTextView.getText().length() > 0) {
                    String content = dialTextView.getText().toString();
                    if (content.length() > 3) {
                        if (content.substring(content.length() - 2, content.length() - 1).equals("-")) {
                            dialTextView.setText(dialTextView.getText().subSequence(0, dialTextView.getText().length() - 1));
                        }
                    }
                    dialTextView.setText(dialTextView.getText().subSequence(0, dialTextView.getText().length() - 1));
                }
                break;
            case R.id.ibtn_call_yiku:
                onCall(dialTextView.getText().toString());
                break;
            case R.id.ibtn_call_phone:
                // Without CALL_PHONE granted, the button only shows a toast and no dialer is
                // opened.
                PackageManager pm = getActivity().getPackageManager();
                boolean permission = (PackageManager.PERMISSION_GRANTED
                        == pm.checkPermission("android.permission.CALL_PHONE", getActivity().getPackageName()));
                if (!permission) {
                    Toast.makeText(getActivity(), "已禁止拨打电话的权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_DIAL opens the system dialer with the number filled in and leaves placing
                // the call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The shown text, including any dashes added while typing, goes into the tel: URI
                // encoded, so that * and # reach the dialer.
                Uri data = Uri.fromParts("tel", dialTextView.getText().toString(), null);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ibtn_call:
                onShowDial();
                break;
            case R.id.ibtn_hide:
                onHideDial();
                break;
        }
    }

    private void onCall(String strNum) {
        // Uses the same balance gate as a call-log tap, but through CommUtil.onCall with an empty
        // name and an empty last argument.
        if (blance == null || TextUtils.isEmpty(blance)) {
            CommUtil.onCall(getActivity(), "", strNum, "");
        } else {
            if (Float.parseFloat(blance) >= 0) {
                CommUtil.onCall(getActivity(), "", strNum, "");
            } else {
                Toast.makeText(getActivity(), "通话余额小于0", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onShowDial() {
        if (dialLayout.getVisibility() != View.VISIBLE) {
            // The pad slides up from one full parent height below its place to its final position
            // over 500 ms. The visibility check makes repeated calls do nothing, and the cast
            // requires the host activity to be MainActivity.
            TranslateAnimation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            mShowAction.setDuration(500);
            dialLayout.startAnimation(mShowAction);
            dialLayout.setVisibility(View.VISIBLE);

            ((MainActivity) getActivity()).showBottom(false);
        }
    }

    /**
     * Public so that other code can close the pad; it mirrors onShowDial, sliding down one parent
     * height and calling showBottom(true).
     */
    public void onHideDial() {
        if (dialLayout.getVisibility() != View.GONE) {
            TranslateAnimation mHideAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f);
            mHideAction.setDuration(500);
            dialLayout.startAnimation(mHideAction);
            dialLayout.setVisibility(View.GONE);

            ((MainActivity) getActivity()).showBottom(true);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pattern waits 0 ms, then vibrates for 50 ms; a repeat index of -1 plays it once.
            long[] pattern = {0, 50};            // 停止 开启
            vibrator.vibrate(pattern, -1);

            // The dash is added before the new key, and only for numbers starting with 1. For
            // example, "138" followed by 5 becomes "138-5", and "138-1234" followed by 5 becomes
            // "138-1234-5".
            if (dialTextView.getText().toString().startsWith("1")
                    && (dialTextView.getText().length() == 3 || dialTextView.getText().length() == 8)) {
                dialTextView.setText(dialTextView.getText() + "-");
            }

            // Cells 0 to 8 append their adapter item id plus one. Cells 9, 10 and 11 append *, 0
            // and #, and any other position appends nothing.
            if (position < 9) {
                dialTextView.setText(dialTextView.getText() + "" + (gridviewAdapter.getItemId(position) + 1));
            } else {
                switch (position) {
                    case 9:
                        dialTextView.setText(dialTextView.getText() + "*");
                        break;
                    case 10:
                        dialTextView.setText(dialTextView.getText() + "0");
                        break;
                    case 11:
                        dialTextView.setText(dialTextView.getText() + "#");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The call log is read again and a new adapter is set on each resume, so calls made while
        // the tab was away appear when it returns.
        list = CommUtil.getCallLog(getActivity());

        ListViewCallLogAdapter adapter = new ListViewCallLogAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        // The balance query is keyed on the logged-in mobile number. Until its callback sets
        // blance, the checks use the previous value, or allow calls if none has arrived yet.
        SDKUtils.query_balance(Appconfig.loginInfo.getMobile_phone()
                , new OnDataArrivedListener<BalanceMode>() {
                    @Override
                    public void onDataArrived(BalanceMode data) {
                        if (data != null && data.code.equals("4000")) {
                            blance = data.data.balance;
                            MyLog.V("电话余额:" + blance);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {

                    }
                });

        // Paired with onPageEnd("calllog") in onPause, so this tab is counted as one analytics
        // page while it is resumed.
        MobclickAgent.onPageStart("calllog");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("calllog");
    }
}
