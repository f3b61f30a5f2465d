/*
 * Lists the groups kept in the local database, the ones GroupDetailActivity saves on joining and
 * removes on leaving, and rebuilds the list on every resume so changes made in the detail screen
 * show up on return. Tapping a row first fetches that group's current data from the server and
 * then opens GroupDetailActivity with it. The title comes from the "title" intent extra.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListViewGroupAdapter;
import com.dalrizo.bean.GroupSearch;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @description 我的群，我管理的群
 */
@ContentView(R.layout.activity_list)
public class GroupListActivity extends BaseActivity{

    @ViewInject(R.id.listview)
	private ListView listView;
	
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	
	/**
	 * Backs the adapter, and the click listener maps a tapped position to an entry of this same
	 * list, so both stay in step until the next resume reloads it.
	 */
	private List<GroupSearch> groupSearchList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText(getIntent().getStringExtra("title"));
	}
	

	@Override
	public void onResume() {
		// Reloading here, not in onCreate, refreshes the list each time the screen comes back into
		// view.
		onInit();
		super.onResume();
	}


	/**
	 * description: 从本地数据库读取已加入的群组并显示
	 */
	private void onInit() {
		try {
			groupSearchList=CommUtil.onGetDb().selector(GroupSearch.class).findAll();
			// A null or empty result shows the toast, empties the list (rows of an earlier visit
			// go) and returns before any adapter or click listener is set.
			if (groupSearchList==null||groupSearchList.size()==0) {
				showToast("没有加入任何群组");
				listView.setAdapter(null);
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		ListViewGroupAdapter adapter=new ListViewGroupAdapter(context, groupSearchList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClick);
	}
	
	private AdapterView.OnItemClickListener listViewItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes groupSearchList directly, which matches the order the adapter
			// was given.
			onGetGroupInfo(groupSearchList.get(position).getGroup_id());
		}
	};//列表点击
	
	/**
	 * description: 获取群信息
	 */
	private void onGetGroupInfo(String groupId) {
		RequestParams params=new RequestParams(Appconfig.URL_groupsUpdate);
		params.addBodyParameter("group_id", groupId);
		onPost(params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result, String msg) {
				// The detail screen gets the server's copy, not the local row, so its button label
				// follows the group_rank the server returns; a failed request does nothing at all.
				GroupSearch groupSearch=new Gson().fromJson(result, GroupSearch.class);
				Intent intent=new Intent(context,GroupDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("groupSearch", groupSearch);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(String msg) {
			}
		});
	}
	
	

}
