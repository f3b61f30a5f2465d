/*
 * Shows the phone's contacts in a list grouped by the first letter of each pinyin name, with a
 * letter bar for jumping, and lets the user select and delete contacts. Contacts load on a worker
 * thread, and a handler message then builds the view on the main thread. initList fills the
 * section letters, the contacts for each letter and each section's start position, which the
 * adapter and letter bar read. After the view is built, the numbers are posted to the server to
 * mark each contact's registration. Deletion runs on a worker thread over a copy, and the
 * survivors are swapped back in on the main thread.
 */
package com.dalrizo.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewAddressLookAdapter;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.fragment.AffirmDialogFragment;
import com.dalrizo.model.TelLocation;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.BladeView;
import com.dalrizo.view.LoadingDialog;
import com.dalrizo.view.PinnedHeaderListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address_book)
public class AddressbookActivity extends BaseActivity implements AffirmDialogFragment.AffirmDialogListener {
    /**
     * Passed into each new adapter; tv_edit toggles it and rebuilds the adapter so the change
     * takes effect.
     */
    private boolean bEdit = false; // 是否为编辑状态
    @ViewInject(R.id.rl_edit_bar)
    private RelativeLayout editBarRelativeLayout;
    @ViewInject(R.id.tv_edit)
    private TextView editTextView;
    @ViewInject(R.id.ibtn_select_all)
    private ImageButton selectAllButton;
    @ViewInject(R.id.ibtn_delete)
    private ImageButton deleteButton;
    @ViewInject(R.id.bladeview)
    private BladeView mLetter;
    @ViewInject(R.id.ibtn_search)
    private ImageButton searchButton;
    private ListViewAddressLookAdapter adapter;// 电话本适配器
    /**
     * The one contact list read by the adapter, initList, the server lookup and the search screen;
     * the loader thread replaces it once, and later deletes refill it in place.
     */
    private List<TelLocation> listDataContacts = new ArrayList<>();// 联系人集合
    @ViewInject(R.id.phlistview)
    private PinnedHeaderListView mListView;
    /**
     * Message codes handled by myCallBack: show the first list, or take in the list left after a
     * delete.
     */
    private final int HANDLESHOWLIST = 1;
    private final int HANDLEDELETE = 2;
    /**
     * Section letters in display order, with "#" last when present; mMap holds the contacts of
     * each letter.
     */
    private List<String> mSections = new ArrayList<>();
    private Map<String, List<TelLocation>> mMap = new HashMap<>();
    /**
     * mPositions holds each section's start row in mSections order, and mIndexer maps the same
     * letters to the same rows for the letter bar.
     */
    private List<Integer> mPositions = new ArrayList<>();
    private Map<String, Integer> mIndexer = new HashMap<>();
    @ViewInject(R.id.rr_call)
    private RelativeLayout relativeLayoutCall;// 呼出拨打电话粘性菜单区域
    private DialogFragment loadingFragment;

    /**
     * Applied to a one-character prefix, it matches only an ASCII letter; anything else is grouped
     * under "#".
     */
    private static final String FORMAT = "^[a-zA-Z].*$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    /**
     * 初始化
     */
    private void onInit() {
        // Stays up until the handler's first message, which dismisses it before the list is shown.
        loadingFragment = new LoadingDialog("", true);
        loadingFragment.show(getFragmentManager(), "");
        new Thread() {
            public void run() {
                // Assigned on the worker thread; the main thread only reads it after
                // HANDLESHOWLIST arrives.
                listDataContacts = CommUtil.getPhoneContacts(context);
                initList();
                myHandler.sendEmptyMessage(HANDLESHOWLIST);
            }
        }.start();
    }

    /**
     * 初始化 列表数据
     */
    private void initList() {
        // Sections are built anew from the current list (again after a delete).
        mSections.clear();
        mMap.clear();
        mIndexer.clear();
        mPositions.clear();
        for (int i = 0; i < listDataContacts.size(); i++) {
            String name = listDataContacts.get(i).getNameOfPinyin();
            String firstString = name.substring(0, 1);
            if (firstString.matches(FORMAT)) {
                if (mSections.contains(firstString)) {
                    mMap.get(firstString).add(listDataContacts.get(i));
                } else {
                    mSections.add(firstString);
                    List<TelLocation> list = new ArrayList<>();
                    list.add(listDataContacts.get(i));
                    mMap.put(firstString, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(listDataContacts.get(i));

                } else {
                    mSections.add("#");
                    List<TelLocation> list = new ArrayList<>();
                    list.add(listDataContacts.get(i));
                    mMap.put("#", list);
                }

            }
        }
        // Natural string order puts "#" before every letter, so when it is present it sits at
        // index 0.
        Collections.sort(mSections);
        // 把“#” 换到最后
        if (mSections.contains("#")) {
            // Because of that sort, remove(0) takes "#" off the front and add puts it at the end.
            mSections.remove(0);
            mSections.add("#");
        }
        // Start rows are running totals of section sizes: sections A with 3, B with 2 and # with 1
        // give starts 0, 3 and 5.
        int position = 0;
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
            mPositions.add(position);// 首字母在listview中位置，存入list中
            position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters with no contacts have no indexer entry, so tapping them does nothing.
                if (mIndexer.get(s) != null) {
                    mListView.setSelection(mIndexer.get(s));
                }

            }
        });
        adapter = new ListViewAddressLookAdapter(this, listDataContacts, bEdit, mSections, mPositions);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setAdapter(adapter);
        // The adapter is also the scroll listener, so scroll events reach the adapter that draws
        // the pinned header.
        mListView.setOnScrollListener(adapter);
        // Inflated with the list as parent to get layout params, but not attached to it, since the
        // list pins it itself.
        mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.listview_head, mListView, false));
        // The registration lookup is started only now because its callback calls
        // notifyDataSetChanged on the adapter created above.
        onShowInvit();
    }

    private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(context,ChatActivity.class);
            context.startActivity(intent);
            MyLog.V(listDataContacts.get(position).getName());
        }
    };

    /**
     * 获取邀请人
     */
    private void onShowInvit() {
        RequestParams params = new RequestParams(Appconfig.URL_contactsList);
        List<String> array = new ArrayList<>();
        for (TelLocation temp : listDataContacts) {
            array.add(temp.getNumOnly());
        }
        // Each contact's number from getNumOnly is sent as one JSON array, in list order.
        params.addBodyParameter("contacts", new Gson().toJson(array));
        params.addBodyParameter("act", "1");
        onPost(params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json, String msg) {
                Gson gson = new Gson();
                List<LoginInfo> list = gson.fromJson(json, new TypeToken<List<LoginInfo>>() {
                }.getType());
                // Replies are matched to contacts by position, so the i-th reply entry is taken to
                // describe the i-th number sent; bRegist is set true for an empty user_id and
                // false otherwise.
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.isEmpty(list.get(i).getUser_id())) { // 未注册
                        listDataContacts.get(i).setbRegist(true);
                    } else {
                        listDataContacts.get(i).setbRegist(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_edit, R.id.ibtn_delete, R.id.ibtn_select_all,
            R.id.ibtn_search, R.id.rr_call})
    private void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit: // 点击编辑
                // 先取消全部选中状态（慎用）
                for (int i = 0; i < listDataContacts.size(); i++) {
                    listDataContacts.get(i).setSelect(false);
                }
                if (editBarRelativeLayout.getVisibility() == View.GONE) { // 如果编辑条是隐藏的
                    editBarRelativeLayout.setVisibility(View.VISIBLE);
                    editTextView.setText("取消编辑");
                    bEdit = true;
                    mLetter.setVisibility(View.GONE);
                    // A new adapter is made because the edit flag is passed at construction.
                    adapter = new ListViewAddressLookAdapter(this, listDataContacts, bEdit, mSections, mPositions);
                    mListView.setAdapter(adapter);
                } else {
                    editBarRelativeLayout.setVisibility(View.GONE);
                    editTextView.setText("编辑");
                    bEdit = false;
                    mLetter.setVisibility(View.VISIBLE);
                    adapter = new ListViewAddressLookAdapter(this, listDataContacts, bEdit, mSections, mPositions);
                    mListView.setAdapter(adapter);
                }
                break;
            case R.id.ibtn_select_all: // 全选
                // Marks every contact, not only the rows on screen.
                for (int i = 0; i < listDataContacts.size(); i++) {
                    listDataContacts.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.ibtn_delete: // 删除
                onDelete();
                break;
            case R.id.ibtn_search: // 跳转至搜索界面
                Intent intent = new Intent(this,SearchAddressBookActivity.class);
                // The cast is needed because putExtra takes a Serializable, so the list and its
                // entries must be serializable to be passed.
                intent.putExtra("list", (Serializable) listDataContacts);
                startActivity(intent);
                break;
        }
    }

    /**
     * 删除联系人
     */
    private void onDelete() {
        boolean permission = false;
        PackageManager pm = getPackageManager();
        // Asks the package manager whether this package holds WRITE_CONTACTS; if not, a toast is
        // shown and nothing is deleted.
        permission = (pm.checkPermission(
                "android.permission.WRITE_CONTACTS",
                this.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!permission) {
            Toast.makeText(this, "已禁止修改通讯录的权限", Toast.LENGTH_SHORT).show();
        } else {

            // Confirming dismisses the dialog and starts the delete; cancelling only dismisses it.
            SweetAlertDialog dialog = new SweetAlertDialog(context,
                    SweetAlertDialog.WARNING_TYPE).setTitleText("确认要删除所选联系人吗？")
                    .setConfirmText("确定").setCancelText("取消")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            onAffirm();
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });

            dialog.setCancelable(true);
            // Back or a tap outside also closes the dialog without deleting.
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        }


    }

    /**
     * 电话本消息监听
     */
    private Handler.Callback myCallBack = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each message dismisses the current loading dialog first, whether the initial load or
            // a delete created it.
            loadingFragment.dismissAllowingStateLoss();
            switch (msg.what) {
                case HANDLESHOWLIST: // 显示列表
                    initView();
                    break;
                case HANDLEDELETE: // 删除指定人员
                    // The list is refilled in place rather than reassigned, so the object handed
                    // to the adapter is kept.
                    listDataContacts.clear();
                    listDataContacts.addAll((List<TelLocation>) msg.obj);
                    // The sections are rebuilt before notifying, so the section and position lists
                    // given to the adapter match the smaller list.
                    initList();
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    };
    /**
     * Created during activity construction on the main thread, so both messages are handled there,
     * where views may be touched.
     */
    private Handler myHandler = new Handler(myCallBack);

    /**
     * 确认删除联系人
     */
    @Override
    public void onAffirm() {
        // The loop walks backwards so that remove(i) never shifts entries it has not yet visited.
        // The worker shrinks a copy: HANDLEDELETE puts it into the adapter's list on the main thread.
        loadingFragment = new LoadingDialog("", false);
        loadingFragment.show(getFragmentManager(), "");
        final List<TelLocation> list = new ArrayList<>(listDataContacts);
        new Thread() {
            @Override
            public void run() {
                for (int i = list.size() - 1; i >= 0; i--) {
                    TelLocation item = list.get(i);
                    if (item.isSelect()) {
                        // Removes the contact from the phone's address book using its raw contact
                        // id and id.
                        CommUtil.deleteContact(context, item.getRowContactId(), item.getId());
                        list.remove(i);
                    }
                }
                // Survivors are deselected so no checkbox stays set after the delete.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                // The shrunken copy travels as the message object and is read back in the
                // HANDLEDELETE case.
                myHandler.obtainMessage(HANDLEDELETE, list).sendToTarget();
            }
        }.start();
    }
}
