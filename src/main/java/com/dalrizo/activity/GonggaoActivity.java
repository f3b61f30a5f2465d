/*
 * Shows the stored messages of one group from the local database; no network request is made. The
 * "messageRecent" intent extra supplies the groupId. Matching ImMessageAll rows are read newest id
 * first and copied into MessageRecent objects with unread set to 0 for ListViewMsgAdapter. A
 * missing extra makes getGroupId throw.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.adapter.ListViewMsgAdapter;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gonggao)
public class GonggaoActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.listview)
	private ListView listView;
	private MessageRecent messageRecent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private ListViewMsgAdapter listAdapter;// 要用到的适配器
	private List<MessageRecent> listMsMessageRecents = new ArrayList<MessageRecent>();

	private void onInit() {
		textViewTitle.setText("一酷公告");
		messageRecent = (MessageRecent) getIntent().getSerializableExtra("messageRecent");
		try {
			List<ImMessageAll> mDataArrays = CommUtil.onGetDb().selector(ImMessageAll.class)
					.where("groupId", "=", messageRecent.getGroupId()).orderBy("id", true).findAll();
			// A null result leaves the list view without an adapter.
			if (mDataArrays != null) {
				for (ImMessageAll imMessageAll : mDataArrays) {
					// This local variable shadows the messageRecent field; only the copied fields
					// reach the adapter.
					MessageRecent messageRecent = new MessageRecent();
					messageRecent.setSender(imMessageAll.getSender());
					messageRecent.setDateTime(imMessageAll.getDateTime());
					messageRecent.setHeadImg(imMessageAll.getHeadImg());
					messageRecent.setUserName(imMessageAll.getUserName());
					messageRecent.setContent(imMessageAll.getContent());
					messageRecent.setUnread(0);
					listMsMessageRecents.add(messageRecent);
				}
				listAdapter = new ListViewMsgAdapter(context, listMsMessageRecents);
				listView.setAdapter(listAdapter);
			}
		} catch (DbException e) {
			// Database errors are only logged, and the list stays empty.
			e.printStackTrace();
		}
	}

}
