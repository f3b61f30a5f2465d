/*
 * Lets the user search for groups to join by name and an optional group type. The type dropdown is
 * built from group types stored in the local database, and picking one stores its id through
 * onCommonTypeSelect. The search button posts the typed name and that stored id to the group
 * search URL, then shows the parsed results in the list. The id field is the only state shared
 * between the dropdown and the search, and it stays empty until a type is picked.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewGroupAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.GroupsType;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.PopNormal;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_group_new)
public class AddGroupNewActivity extends BaseActivity implements PopNormal.CommonTypeSelect {

    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.btn_search)
    private Button buttonSearch;
    @ViewInject(R.id.btn_kind)
    private Button buttonKind;
    @ViewInject(R.id.et_name)
    private EditText editTextName;
    @ViewInject(R.id.listview)
    private ListView listView;

    /**
     * Sent as type_id with every search; it is empty until onCommonTypeSelect stores a picked
     * type, so a search made before any pick sends an empty type.
     */
    private String id = "";
    /**
     * Created on the first dropdown open and reused after that, so it keeps the item list built on
     * that first open.
     */
    private PopNormal popNormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    /**
     * 初始化
     */
    private void onInit() {
        titleTextView.setText("加入群组");
    }

    @Event(value = {R.id.btn_search, R.id.btn_kind})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search: // 搜索
                onSearch();
                break;
            case R.id.btn_kind: // 选择类型
                onShowPop();
                break;
        }

    }

    /**
     * 数据搜索
     */
    private void onSearch() {
        RequestParams params = new RequestParams(Appconfig.URL_groupsSearch);
        // The name is sent exactly as typed, so an empty field is posted as an empty group_name.
        params.addBodyParameter("group_name", editTextName.getText().toString());
        params.addBodyParameter("type_id", id);
        onPost(params, new HttpCallBack() {
            @Override
            public void onSuccess(String json, String msg) {
                MyLog.V(msg + json);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<GroupSearch> at
                // runtime, so Gson builds GroupSearch objects rather than generic maps.
                List<GroupSearch> group_list = gson.fromJson(json, new TypeToken<List<GroupSearch>>() {
                }.getType());
                // A new adapter is set on each search, so the results of a new search replace
                // those of the previous one.
                ListViewGroupAdapter adapter = new ListViewGroupAdapter(context, group_list, true);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String msg) {
                MyLog.V(msg);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 显示PopuWindow
     */
    private void onShowPop() {
        List<Common> list = new ArrayList<>();
        try {
            // Reads every stored group type; the null check below leaves the list empty when
            // nothing comes back.
            List<GroupsType> temp = CommUtil.onGetDb().selector(GroupsType.class).findAll();
            if (temp != null) {
                for (GroupsType groupsType : temp) {
                    Common common = new Common();
                    // Each stored type becomes a Common id and name pair, the form the popup is
                    // built from.
                    common.setId(groupsType.getType_id());
                    common.setName(groupsType.getType_name());
                    list.add(common);
                }
            }
        } catch (DbException e) {
            // On a database error the trace is printed and the popup still opens with whatever
            // entries were collected.
            e.printStackTrace();
        }
        if (popNormal == null) {
            popNormal = new PopNormal(this, list);
            // Losing focus dismisses the popup, so tapping elsewhere closes it.
            popNormal.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popNormal.dismiss();
                    }
                }
            });
        }
        // The popup is made focusable before it is shown so it can take focus, which the focus
        // listener above relies on.
        popNormal.setFocusable(true);
        popNormal.showAsDropDown(buttonKind, 0, 0);
        popNormal.update();
    }

    @Override
    public void onCommonTypeSelect(String id, String content) {
        // The button shows the picked type's name, and the id is kept as the type_id for the next
        // search.
        buttonKind.setText(content);
        this.id = id;
    }
}
