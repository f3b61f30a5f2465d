/*
 * Searches contacts by name, region and industry and adds the selected results to the user's
 * contacts. Pressing Enter in the name field, or choosing an entry in either dropdown popup, posts
 * a search, and its reply replaces both list and the adapter. The add button posts the user ids of
 * the selected rows. On success it stores each of those rows in the local database and removes it
 * from the list. Region and industry choices arrive through the PopRegion and PopIndustry
 * callbacks, which keep the ids sent with every later search.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewRenmaiAdapter;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.PopIndustry;
import com.dalrizo.view.PopRegion;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加人脉
 *
 *
 */
@ContentView(R.layout.activity_search_renmai)
public class AddCtactNewActivity extends BaseActivity implements PopRegion.RegionSelect, PopIndustry.IndustrySelect {

    @ViewInject(R.id.tv_title)
    private TextView titleTextView;

    @ViewInject(R.id.et_name)
    private EditText editText;
    @ViewInject(R.id.btn_region)
    private Button regionButton;
    @ViewInject(R.id.btn_industry)
    private Button industryButton;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.ibtn_add)
    private Button buttonAdd;
    @ViewInject(R.id.ibtn_select_all)
    private ImageButton imageButtonSelectAll;
    private ListViewRenmaiAdapter adapter;
    private PopRegion popRegion;
    private PopIndustry popIndustry;
    private String regionid;
    private List<Renmai> list;
    private String industryid;
    /**
     * Set while a search started by Enter is in flight and cleared in onFinish; the dropdown
     * callbacks call onSearch without checking it.
     */
    private boolean bSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextView.setText("搜索人脉");
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean bRet = false;
                // onKey fires for both the key-down and the key-up of Enter; bSearch keeps the
                // second event from posting another request.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!bSearch) {
                        bSearch = true;
                        onSearch();
                    }
                    // Consuming Enter stops the EditText from also handling the key itself.
                    bRet = true;
                }
                return bRet;
            }
        });
    }

    private void onSearch() {
        RequestParams params = new RequestParams(Appconfig.URL_contactsSearch);
        // regionid and industryid stay null until the first pick from each dropdown, so an earlier
        // search sends them unset.
        params.addBodyParameter("region", regionid);
        params.addBodyParameter("industry", industryid);
        params.addBodyParameter("name", editText.getText().toString());
        params.addBodyParameter("page", "1");
        params.addBodyParameter("size", "50");
        onPost(params, new HttpCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String responseBody, String message) {
                // If Gson yields null here, list stays null, and the null checks in onClick and
                // addContacs stop them from going on.
                list = new Gson().fromJson(responseBody,
                        new TypeToken<List<Renmai>>() {
                        }.getType());
                MyLog.V(responseBody);
                // list and adapter are assigned together, so a non-null list means an adapter
                // exists for notifyDataSetChanged.
                adapter = new ListViewRenmaiAdapter(context, list, false, false, true);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets the next Enter press start a search.
                bSearch = false;
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.ibtn_add, R.id.ibtn_select_all, R.id.btn_region,
            R.id.btn_industry})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_add:
                addContacs();
                break;
            case R.id.btn_region:// 地域
                onShowPop();
                break;
            case R.id.btn_industry:// 行业
                onShowPopIndustry();
                break;
            case R.id.ibtn_select_all:
                // nothing to select before a search has filled the list
                if (list == null) {
                    break;
                }
                // Marks every row of the current results as selected; the adapter redraw then
                // shows the change.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIsSelect(true);
                }
                adapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * 添加人脉
     */
    private void addContacs() {
        if (list == null)
            return;
        // Gathers the user ids of the selected rows: two selected rows with ids "7" and "9" are
        // sent as the contacts parameter ["7","9"].
        List<String> contactsId = new ArrayList<>();
        for (Renmai renmai : list) {
            if (renmai.isSelect()) {
                contactsId.add(renmai.getUser_id());
            }
        }
        if (contactsId.size() == 0)
            return;
        RequestParams params = new RequestParams(Appconfig.URL_contactsAdd);

        params.addBodyParameter("contacts", new Gson().toJson(contactsId));
        onPost(params, new HttpCallBack() {
            @Override
            public void onSuccess(String responseBody, String message) {
                // Walks backwards so that removing index i does not shift rows still to be
                // visited; the selection is read again when the reply arrives, not when the
                // request was sent.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).isSelect()) {
                        try {
                            // A failed save is only printed; the row is still removed from the
                            // list.
                            CommUtil.onGetDb().save(list.get(i));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        list.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                // On success the server's message is shown as a toast.
                showToast(message);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    private void onShowPop() {
        // The popup is built once and reused; its focus listener, attached only at creation,
        // dismisses it when its content loses focus.
        if (popRegion == null) {
            popRegion = new PopRegion(this);
            popRegion.getContentView().setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                popRegion.dismiss();
                            }
                        }
                    });
        }
        // setFocusable takes effect on the next show or update(), so it is set before
        // showAsDropDown.
        popRegion.setFocusable(true);
        popRegion.showAsDropDown(regionButton, 0, 0);// 设置pop显示的位置
        popRegion.update();
    }

    /**
     * 行业
     */
    private void onShowPopIndustry() {
        if (popIndustry == null) {
            popIndustry = new PopIndustry(this);
            popIndustry.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        popIndustry.dismiss();
                    }
                }
            });
        }
        popIndustry.setFocusable(true);
        // Anchored to regionButton, not industryButton, and shifted right by half the screen
        // width: 540 pixels on a 1080-pixel-wide display.
        popIndustry.showAsDropDown(regionButton, getWindowManager().getDefaultDisplay().getWidth() / 2, 0);// 设置pop显示的位置
        popIndustry.update();
    }

    @Override
    public void oIndustrySelect(String id, String name, String header) {
        industryButton.setText(name);
        if (name.equals("全部")) {
            industryid = "";
        } else {
            industryid = id;
        }
        // Each pick searches at once, using the current name text and the other dropdown's last
        // choice.
        onSearch();
    }

    @Override
    public void onRegionSelect(String id, String name, String addres) {
        regionButton.setText(name);
        MyLog.V(id + name + addres);
        // The region id is kept as given; unlike the industry choice, no name maps to an empty
        // value.
        regionid = id;
        onSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
