/*
 * Provides a cascading region picker. The first column lists top-level regions (region_type 1)
 * headed by "全国"; a tap there loads that region's children into the second column, and a tap in
 * the second column loads the next level into the third. Every level comes from onGetList, which
 * queries the local Region table and prepends a synthetic row, so row 0 of each column is never a
 * stored region. The chosen region goes to the hosting activity through RegionSelect before the
 * popup closes. Each data list matches its name list in order, so a tapped position indexes both.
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
import com.dalrizo.db.Region;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class PopRegion extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private View mainView;
    private ListView listView;                                            //一级列表
    private ListView listViewNext;                                        //二级列表
    private ListView listViewNextSelectListView;                        //三级列表
    private List<Region> list = new ArrayList<Region>();                //一级列表数据
    private List<Region> listNext = new ArrayList<Region>();            //二级列表数据
    private List<Region> listNextSelect = new ArrayList<Region>();        //三级列表数据
    private List<String> listName = new ArrayList<String>();            //一级列表名称
    private List<String> ListNameNest = new ArrayList<String>();        //二级列表名称
    private List<String> ListNameNestSelect = new ArrayList<String>();    //三级列表名称
    /**
     * adapterNext starts on the first-level names but is shown only once a first-column tap
     * replaces it. The second-column click path relies on that replacement.
     */
    private ListViewRegionAdapter adapter, adapterNext;

    public interface RegionSelect {
        void onRegionSelect(String id, String name, String shortName);
    }

    public PopRegion(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mainView = mInflater.inflate(R.layout.popwin_region, null);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listViewNext = (ListView) mainView.findViewById(R.id.listview_next);
        listViewNextSelectListView = (ListView) mainView.findViewById(R.id.listview_next_select);
        this.setContentView(mainView);
        // Full screen width, since none of the three columns is hidden, and 60% of the screen
        // height.
        this.setWidth((context.getWindowManager().getDefaultDisplay().getWidth()));
        this.setHeight((int) (context.getWindowManager().getDefaultDisplay().getHeight() * 0.6));
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        list = onGetList("", "");
        listName.clear();
        for (Region region : list) {
            listName.add(region.getName());
        }
        adapter = new ListViewRegionAdapter(this.context, listName, true);
        adapterNext = new ListViewRegionAdapter(this.context, listName, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listViewNext.setOnItemClickListener(this);
        listViewNextSelectListView.setOnItemClickListener(this);
    }


    /**
     * With an empty id it returns the top-level regions behind a "全国" row of id "1". Otherwise it
     * returns the children of id behind a "全部" row that carries the parent's own id, with
     * parentName as its realName, so tapping "全部" can report the parent. A failed query returns
     * the list as it stood, which may be empty and lack the synthetic row.
     */
    private List<Region> onGetList(String id, String parentName) {
        List<Region> list = new ArrayList<Region>();
        try {
            if (id.equals("")) {
                list = CommUtil.onGetDb().selector(Region.class).where("region_type", "=", "1").findAll();
                if (list == null) {
                    list = new ArrayList<Region>();
                }
                Region region = new Region();
                region.setId("1");
                region.setName("全国");
                region.setShortName("全国");
                list.add(0, region);
            } else {

                list = CommUtil.onGetDb().selector(Region.class).where("parent_id", "=", id).findAll();
                if (list == null) {
                    list = new ArrayList<Region>();
                }
                Region region = new Region();
                region.setId(id);
                region.setRealName(parentName);
                region.setName("全部");
                region.setShortName("全部");
                list.add(0, region);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listview:
                // Both lower columns are reset first so that rows from an earlier choice do not
                // show under the new one.
                listNext.clear();
                ListNameNest.clear();
                listViewNext.setAdapter(new ListViewRegionAdapter(context, ListNameNest, false));
                listNextSelect.clear();
                ListNameNestSelect.clear();
                listViewNextSelectListView.setAdapter(new ListViewRegionAdapter(context, ListNameNestSelect, true));
                if (position == 0) {                                                                    //点击的是全国,直接返回
                    if (context instanceof RegionSelect) {
                        ((RegionSelect) context).onRegionSelect(list.get(position).getId(), list.get(position).getName(), list.get(position).getShortName());
                    }
                    dismiss();
                } else {
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetInvalidated();
                    // Loads the children of the tapped region. For example, tapping row 3 queries
                    // parent_id equal to list.get(3).getId() and gives the "全部" row that region's
                    // name as realName.
                    listNext = onGetList(list.get(position).getId(), list.get(position).getName());
                    ListNameNest.clear();
                    // Lower columns show short names, while the first column shows full names.
                    for (Region region : listNext) {
                        ListNameNest.add(region.getShortName());
                    }
                    adapterNext = new ListViewRegionAdapter(this.context, ListNameNest, true);
                    listViewNext.setAdapter(adapterNext);
                }
                break;
            case R.id.listview_next:
                listNextSelect.clear();
                ListNameNestSelect.clear();
                listViewNextSelectListView.setAdapter(new ListViewRegionAdapter(context, ListNameNestSelect, true));
                // Row 0 here is "全部" and reports the first-column region's id, with its full name
                // as both name and short name. When the column holds only that row, the tap falls
                // to the else branch instead and opens a third column built from the same parent
                // id.
                if (context instanceof RegionSelect && listNext.size() > 1 && position == 0) {
                    ((RegionSelect) context).onRegionSelect(listNext.get(position).getId(), listNext.get(position).getRealName(), listNext.get(position).getRealName());
                    dismiss();
                } else {
                    adapterNext.setSelectItem(position);
                    adapterNext.notifyDataSetInvalidated();
                    // The tapped region's name becomes the realName of the third column's "全部"
                    // row, which is what the third case reports for position 0.
                    listNextSelect = onGetList(listNext.get(position).getId(), listNext.get(position).getName());
                    ListNameNestSelect.clear();
                    for (Region region : listNextSelect) {
                        ListNameNestSelect.add(region.getShortName());
                    }
                    listViewNextSelectListView.setAdapter(new ListViewRegionAdapter(context, ListNameNestSelect, false));
                }
                break;
            case R.id.listview_next_select:
                if (context instanceof RegionSelect) {
                    // "全部" reports the second-column region, also when it has no children. Any
                    // other row reports its own id, name and short name.
                    if (position == 0) {
                        ((RegionSelect) context).onRegionSelect(listNextSelect.get(position).getId(), listNextSelect.get(position).getRealName(), listNextSelect.get(position).getRealName());
                    } else {
                        ((RegionSelect) context).onRegionSelect(listNextSelect.get(position).getId(), listNextSelect.get(position).getName(), listNextSelect.get(position).getShortName());
                    }
                }
                // The popup closes after any third-column tap, whether or not a callback was made.
                dismiss();
                break;
        }
    }
}
