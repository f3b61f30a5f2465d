/*
 * Shows the logged-in user's recent conversations as a swipe-to-delete list and keeps it in step
 * with the database. onCreateView inflates and injects the view once and builds the broadcast
 * receiver. The first onResume loads the rows and wires up the list through onInitData. Later
 * resumes, and each recent-message broadcast, reload the same list in place through upDateList.
 * Tapping a row clears its unread count and opens either the announcement screen or the chat
 * screen. The receiver is registered in onResume and unregistered in onPause, so the list is
 * refreshed by broadcasts only while the fragment is resumed.
 */
package com.dalrizo.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.GonggaoActivity;
import com.dalrizo.adapter.ListViewMsgAdapter;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.service.YkService;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PxDpUtil;
import com.dalrizo.view.MySwipeMenuListView;
import com.dalrizo.yiku.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MsgFragment extends Fragment {
    private View rootView;

    @ViewInject(R.id.lv_msg)
    private MySwipeMenuListView listView;

    /**
     * One list object is shared by reference with listAdapter after onInitData runs, so refreshes
     * must change its contents rather than replace it.
     */
    private List<MessageRecent> listMsMessageRecents = new ArrayList<>();
    ListViewMsgAdapter listAdapter;

    IntentFilter filter;
    /**
     * Created once in onCreateView, then registered and unregistered on each resume and pause
     * against the filter for YkService.BROCASTMESSAGERECENT.
     */
    private MyReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment keeps one root view for its whole life; a View can have only one parent, so
        // the kept view is detached from its old container before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_msg, container, false);
            x.view().inject(this, rootView);
            // Filter and receiver are built only on first inflation; onResume relies on both being
            // non-null when it registers.
            filter = new IntentFilter(YkService.BROCASTMESSAGERECENT);
            receiver = new MyReceiver();
        }

        return rootView;
    }

    /**
     * 读取最近消息并初始化消息列表
     */
    private void onInitData() {

        try {
            // Rows belong to the current user through selfid; in xUtils, orderBy(column, true)
            // sorts descending, so the most recent shorttime comes first.
            listMsMessageRecents = CommUtil.onGetDb().
                    selector(MessageRecent.class)
                    .where("selfid", "=", Appconfig.loginInfo.getUser_id())
                    .orderBy("shorttime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // findAll can return null when nothing matches; an empty list keeps the adapter and the
        // click handlers working on zero rows.
        if (listMsMessageRecents == null) {
            listMsMessageRecents = new ArrayList<MessageRecent>();
        }

        //初始化SwipeMenuListview
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row's swipe menu gets a single red delete item, 90 dp wide converted to pixels
            // for the current screen density.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(PxDpUtil.dip2px(getActivity(), 90));

                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        // With both flags true, image loading pauses while the list is dragged and while it
        // flings, and resumes when scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listAdapter = new ListViewMsgAdapter(getActivity(), listMsMessageRecents);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listViewItemClickListener);

        // Index 0 is the only menu item, so any menu click means delete; position indexes the
        // shared list the adapter shows.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // 删除数据库中消息
                try {
                    // The recent row is deleted by its group id, then every stored message with
                    // that group id. Only if both succeed is the row removed from the list and the
                    // screen redrawn; a DbException leaves the row visible.
                    CommUtil.onGetDb().
                            deleteById(MessageRecent.class
                                    , listMsMessageRecents.get(position).getGroupId());
                    CommUtil.onGetDb().
                            delete(ImMessageAll.class
                                    , WhereBuilder.b("groupId", "=", listMsMessageRecents.get(position).getGroupId()));
                    listMsMessageRecents.remove(position);

                    listAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // With this swipe-list library, returning false lets the list close the open menu
                // after the click.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("messgeRecent");          //统计页面

        // Paired with unregisterReceiver in onPause; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so these two calls must stay balanced.
        getActivity().registerReceiver(receiver, filter);

        // listAdapter is null until the first onInitData, so the first resume builds the list and
        // later resumes only reload its rows.
        if (listAdapter != null && listMsMessageRecents != null) {
            upDateList();
        } else {
            onInitData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("messgeRecent");
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 刷新显示Messgaes列表
     */
    private void upDateList() {
        try {
            List<MessageRecent> listTemp = CommUtil.onGetDb().
                    selector(MessageRecent.class)
                    .where("selfid", "=", Appconfig.loginInfo.getUser_id())
                    .orderBy("shorttime", true)
                    .findAll();
            // Cleared in place because the adapter shares this list; only after the query, so a
            // DbException leaves list and screen unchanged.
            listMsMessageRecents.clear();

            if (listTemp != null && listTemp.size() > 0) {
                for (MessageRecent messageRecent : listTemp) {
                    listMsMessageRecents.add(messageRecent);
                }
            }
            listAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches clear the tapped row's unread count, write the whole list back to the
     * database, and pass the row's MessageRecent under the key "messageRecent". A row whose sender
     * equals Appconfig.gonggaoId opens GonggaoActivity; any other row opens ChatActivity.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 如果当前点击的是公告，跳转到公告界面，否则跳转到聊天界面
            if (listMsMessageRecents.get(position).getSender().equals(Appconfig.gonggaoId)) {
                listMsMessageRecents.get(position).setUnread(0);
                try {
                    // update is given the entire list, so every shown row is written, not only the
                    // tapped one; a failed write is only logged and the screen still opens.
                    CommUtil.onGetDb().update(listMsMessageRecents);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getActivity(), GonggaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("messageRecent", listMsMessageRecents.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("messageRecent", listMsMessageRecents.get(position));
                intent.putExtras(bundle);
                listMsMessageRecents.get(position).setUnread(0);
                try {
                    CommUtil.onGetDb().update(listMsMessageRecents);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * 广播，用户后台接收到消息时刷新界面
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // 判断是否为收到消息的广播
            if (YkService.BROCASTMESSAGERECENT.equals(intent.getAction())) {
                // A broadcast can arrive before the first onInitData has run, so a null adapter
                // takes the full setup path instead of the in-place reload.
                if (listAdapter == null) {
                    onInitData();
                } else {
                    upDateList();
                }
            }
        }
    }
}
