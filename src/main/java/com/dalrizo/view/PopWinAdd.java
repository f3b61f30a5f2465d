/*
 * Builds a popup from popwin_add with a transparent background and the given size, and registers
 * itself as the click listener of its five rows. onClick turns the clicked row's id into an Intent
 * for one screen, starts it from the stored activity and then dismisses the popup. The nearby row
 * also passes the device location as strings.
 */
package com.dalrizo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dalrizo.activity.AddContactActivity;
import com.dalrizo.activity.AddCtactNewActivity;
import com.dalrizo.activity.AddGroupNewActivity;
import com.dalrizo.activity.CreateGroupActivity;
import com.dalrizo.activity.RenmainActivity;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;

/**
 * "+" menu of the contacts page. Each row starts its screen and closes the popup.
 */
public class PopWinAdd extends PopupWindow implements View.OnClickListener {
    /**
     * Used both to build each Intent and to start it.
     */
    private Activity context;

    public PopWinAdd(Activity context, int width, int height) {
        super(context);
        this.context = context;
        // Inflated with no parent; setContentView below attaches it to the popup.
        View mainView = LayoutInflater.from(context).inflate(R.layout.popwin_add, null);
        mainView.findViewById(R.id.tv_pop_add_contact).setOnClickListener(this);
        mainView.findViewById(R.id.tv_pop_search_contact).setOnClickListener(this);
        mainView.findViewById(R.id.tv_pop_nearby).setOnClickListener(this);
        mainView.findViewById(R.id.tv_pop_join_group).setOnClickListener(this);
        mainView.findViewById(R.id.tv_pop_create_group).setOnClickListener(this);
        this.setContentView(mainView);
        this.setWidth(width);
        this.setHeight(height);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_pop_add_contact:// 添加人脉
                intent = new Intent(context, AddContactActivity.class);
                break;
            case R.id.tv_pop_search_contact:// 搜索人脉
                intent = new Intent(context, AddCtactNewActivity.class);
                break;
            case R.id.tv_pop_nearby:// 附近人脉
                // Without a known location the search goes out with 0.0, 0.0.
                Location location = CommUtil.getLocation(context);
                intent = new Intent(context, RenmainActivity.class);
                // Every extra is a string: "fujin" carries the text "true", and the coordinates go
                // through String.valueOf, so a known latitude arrives as its decimal text.
                intent.putExtra("fujin", "true");
                intent.putExtra("title", "附近人脉");
                intent.putExtra("latitude", String.valueOf(location == null ? 0.0d : location.getLatitude()));
                intent.putExtra("longitude", String.valueOf(location == null ? 0.0d : location.getLongitude()));
                break;
            case R.id.tv_pop_join_group:// 加入群组
                intent = new Intent(context, AddGroupNewActivity.class);
                break;
            case R.id.tv_pop_create_group:// 创建群组
                intent = new Intent(context, CreateGroupActivity.class);
                break;
        }
        // An id outside the five cases leaves intent null. Nothing starts, but the popup still
        // closes below.
        if (intent != null) {
            context.startActivity(intent);
        }
        // Closes after every click, whether or not a screen was started.
        dismiss();
    }
}
