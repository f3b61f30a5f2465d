/*
 * Lists the names of a caller-supplied Common list in the first column of the shared three-column
 * region layout, reports the tapped entry's id and name to the activity, then closes. Row
 * positions index both listName and list, which the constructor fills in the same order.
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
import com.dalrizo.bean.Common;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-column popup like PopIndustry, fed from a caller-supplied list instead of the database.
 */
public class PopNormal extends PopupWindow implements
        AdapterView.OnItemClickListener {
    private Context context;
    private View mainView;
    private ListView listView;
    private ListView listViewNext;
    private ListView listViewNextSelectListView;
    private List<Common> list = new ArrayList<Common>();
    private List<String> listName = new ArrayList<String>();
    private ListViewRegionAdapter adapter;

    /**
     * Implemented by the hosting activity to receive the id and name of the tapped entry.
     */
    public interface CommonTypeSelect {
        void onCommonTypeSelect(String id, String name);
    }

    public PopNormal(Activity context, List<Common> listCommon) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mainView = mInflater.inflate(R.layout.popwin_region, null);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listViewNext = (ListView) mainView.findViewById(R.id.listview_next);

        listViewNextSelectListView = (ListView) mainView
                .findViewById(R.id.listview_next_select);
        // Only the first column of the shared layout is used.
        listViewNext.setVisibility(View.GONE);
        listViewNextSelectListView.setVisibility(View.GONE);
        listView.setBackgroundColor(context.getResources()
                .getColor(R.color.line));
        this.setContentView(mainView);
        this.setWidth((context.getWindowManager().getDefaultDisplay()
                .getWidth()) / 2);
        this.setHeight((int) (context.getWindowManager().getDefaultDisplay()
                .getHeight() * 0.6));
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The caller's list is kept by reference, not copied. Entries added to it afterwards get
        // no row, and a null list makes the loop below throw.
        list = listCommon;
        for (Common common : list) {
            listName.add(common.getName());
        }
        adapter = new ListViewRegionAdapter(this.context, listName, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap dismisses the popup; the callback fires only when the activity implements
        // CommonTypeSelect.
        if (context instanceof CommonTypeSelect) {
            ((CommonTypeSelect) context).onCommonTypeSelect(list.get(position).getId(), list.get(position).getName());
        }
        dismiss();
    }
}
