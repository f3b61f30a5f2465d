/*
 * Replaces the locally stored GroupSearch table with the groups parsed from a JSON array string.
 * The table is dropped first, then each parsed entry is saved in turn.
 */
package com.dalrizo.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.bean.GroupSearch;

import java.util.List;

import org.xutils.ex.DbException;

public class SaveDbObject {

    public static void onSaveGroups(String result) {
        MyLog.V(result);
        Gson gson = new Gson();
        List<GroupSearch> listb = gson.fromJson(result, new TypeToken<List<GroupSearch>>() {

        }.getType());
        // A null parse result leaves the existing table as it is. A failed save is only logged,
        // and the loop moves on to the next entry.
        if (listb != null) {
            try {
                CommUtil.onGetDb().dropTable(GroupSearch.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (GroupSearch groupSearch : listb) {
                try {
                    CommUtil.onGetDb().save(groupSearch);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
