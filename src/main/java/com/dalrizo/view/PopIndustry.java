/*
 * Shows a half-width, single-column popup of the industries stored in the local database, headed
 * by a synthetic "全部" row, and passes the tapped industry to the hosting activity. The constructor
 * loads the rows once, copies their names into listName in the same order, and binds them to the
 * first column of the shared region layout. onItemClick then uses the row position to index list,
 * so both lists must stay aligned. Every tap closes the popup, but the choice is reported only
 * when the activity implements IndustrySelect.
 */
package com.dalrizo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrizo.adapter.ListViewRegionAdapter;
import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class PopIndustry extends PopupWindow implements
        AdapterView.OnItemClickListener {
    private Context context;
    private View mainView;
    private ListView listView;
    private ListView listViewNext;
    private ListView listViewNextSelectListView;
    private List<ContactsIndustry> list = new ArrayList<ContactsIndustry>();
    private List<String> listName = new ArrayList<String>();
    private ListViewRegionAdapter adapter;

    public interface IndustrySelect {
        void oIndustrySelect(String id, String name, String introduce);
    }

    public PopIndustry(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mainView = mInflater.inflate(R.layout.popwin_region, null);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listViewNext = (ListView) mainView.findViewById(R.id.listview_next);

        listViewNextSelectListView = (ListView) mainView
                .findViewById(R.id.listview_next_select);
        // The shared layout holds three columns; only the first is used, so the other two are
        // hidden.
        listViewNext.setVisibility(View.GONE);
        listViewNextSelectListView.setVisibility(View.GONE);
        listView.setBackgroundColor(context.getResources()
                .getColor(R.color.line));
        this.setContentView(mainView);
        // The popup is half the screen width and 60% of its height, e.g. 540 by 1152 pixels on a
        // 1080 by 1920 display.
        this.setWidth((context.getWindowManager().getDefaultDisplay()
                .getWidth()) / 2);
        this.setHeight((int) (context.getWindowManager().getDefaultDisplay()
                .getHeight() * 0.6));
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        list = onGetList("", "");
        for (ContactsIndustry contactsIndustry : list) {
            listName.add(contactsIndustry.getName());
        }
        adapter = new ListViewRegionAdapter(this.context, listName, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    /**
     * Both parameters are unused. Returns every stored industry with a "全部" entry of id "9999" at
     * index 0. If the query throws, the empty list from the start is returned without that entry,
     * and the popup shows no rows.
     */
    private List<ContactsIndustry> onGetList(String id, String parentName) {
        List<ContactsIndustry> list = new ArrayList<ContactsIndustry>();
        try {
            list = CommUtil.onGetDb().selector(ContactsIndustry.class)
                    .findAll();
            if (list == null) {
                list = new ArrayList<ContactsIndustry>();
            }
            ContactsIndustry contactsIndustry = new ContactsIndustry();
            contactsIndustry.setId("9999");
            contactsIndustry.setName("全部");
            contactsIndustry.setIntroduce("");
            list.add(0, contactsIndustry);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (context instanceof IndustrySelect) {
            ((IndustrySelect) context).oIndustrySelect(list.get(position).getId(), list.get(position).getName(), list.get(position).getIntroduce());
        }
        dismiss();
    }
}
