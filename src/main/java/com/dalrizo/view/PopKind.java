/*
 * Shows a half-width, single-column popup of the ShangJiType rows stored in the local database and
 * passes the tapped type to the hosting activity. The constructor reads the rows once, builds
 * listName in the same order, and binds it to the first column of the shared region layout with
 * the other two columns hidden. onItemClick indexes list by the tapped position. No synthetic "全部"
 * row is added, so position 0 is the first stored type.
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
import com.dalrizo.bean.ShangJiType;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class PopKind extends PopupWindow implements
        AdapterView.OnItemClickListener {
    private Context context;
    private View mainView;
    private ListView listView;
    private ListView listViewNext;
    private ListView listViewNextSelectListView;
    private List<ShangJiType> list = new ArrayList<ShangJiType>();
    private List<String> listName = new ArrayList<String>();
    private ListViewRegionAdapter adapter;

    public interface ShangjiTypeSelect {
        void onShangjiTypeSelect(String id, String name);
    }

    public PopKind(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mainView = mInflater.inflate(R.layout.popwin_region, null);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listViewNext = (ListView) mainView.findViewById(R.id.listview_next);

        listViewNextSelectListView = (ListView) mainView
                .findViewById(R.id.listview_next_select);
        listViewNext.setVisibility(View.GONE);
        listViewNextSelectListView.setVisibility(View.GONE);
        listView.setBackgroundColor(context.getResources()
                .getColor(R.color.line));
        this.setContentView(mainView);
        this.setWidth((context.getWindowManager().getDefaultDisplay()
                .getWidth()) / 2);
        // Width is half the screen and height is 60% of it, both read from the default display.
        this.setHeight((int) (context.getWindowManager().getDefaultDisplay()
                .getHeight() * 0.6));
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        list = onGetList("", "");
        for (ShangJiType shangJiType : list) {
            listName.add(shangJiType.getName());
        }
        adapter = new ListViewRegionAdapter(this.context, listName, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    /**
     * The parameters are unused, and the whole table is read. A null result or a failed query
     * yields an empty list, which leaves the popup with no rows.
     */
    private List<ShangJiType> onGetList(String id, String parentName) {
        List<ShangJiType> list = new ArrayList<ShangJiType>();
        try {
            list = CommUtil.onGetDb().selector(ShangJiType.class)
                    .findAll();
            if (list == null) {
                list = new ArrayList<ShangJiType>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reported id comes from getType_id. The popup closes whether or not the activity
        // implements ShangjiTypeSelect.
        if (context instanceof ShangjiTypeSelect) {
            ((ShangjiTypeSelect) context).onShangjiTypeSelect(list.get(position).getType_id(), list.get(position).getName());
        }
        dismiss();
    }
}
