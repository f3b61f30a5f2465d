package com.dalrizo.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.ImTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Members made through the stand-in API and list rows read through the screens' adapters, for the contacts tests. */
abstract class ContactsTestCase extends ImTestCase {

    /** A new member named name, with the other profile fields given as key, value pairs. */
    protected JsonObject member(String name, String... keyValues) throws Exception {
        JsonObject a = newAccount(newMobile(), "123456");
        String[] kv = new String[keyValues.length + 2];
        kv[0] = "user_name";
        kv[1] = name;
        System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
        api("updateUserInfo", token(a), kv);
        a.addProperty("user_name", name);
        return a;
    }

    /** Three members named tag+甲 (南山区, 制造业), tag+乙 (天河区, 制造业), tag+丙 (南山区, 互联网), with the
     *  industries stored as the login stores them; returns the first. */
    protected JsonObject searchable(String tag) throws Exception {
        CommUtil.onSaveIndustry(api("contactsIndustry", null).get("data").toString());
        member(tag + "乙", "region", "411", "industry", "2");
        member(tag + "丙", "region", "421", "industry", "1");
        return member(tag + "甲", "region", "421", "industry", "2");
    }

    /** The user ids the server lists as the contacts of the token's user. */
    protected List<String> contacts(String token) throws Exception {
        List<String> l = new ArrayList<>();
        for (JsonElement e : api("contactsList", token).getAsJsonArray("data")) {
            l.add(e.getAsJsonObject().get("user_id").getAsString());
        }
        return l;
    }

    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names the list shows, row by row. */
    protected static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            l.add(text(row(list, i), R.id.tv_name));
        }
        return l;
    }

    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }
}
