/*
 * Generic picker. It shows the names of a List<Common> passed in the "list" extra, under the title
 * from the "title" extra. A tap returns that item's id and name to the caller with RESULT_OK and
 * closes the screen. The names are kept in a parallel list displayed through
 * ListViewRegionAdapter.
 */
package com.dalrizo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.adapter.ListViewRegionAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_item)
public class SelectItemActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;

	private ListViewRegionAdapter adapter;
	private List<String> listName = new ArrayList<String>();
	/**
	 * Parallel to listName by index, since names are added in list order, so a row position maps
	 * straight to its Common item.
	 */
	private	List<Common> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent mIntent = new Intent();
			// The caller reads the choice from the "id" and "name" extras in its activity result.
			mIntent.putExtra("id", list.get(position).getId());
			mIntent.putExtra("name", list.get(position).getName());
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	};

	private void onInit() {
		titleTextView.setText(getIntent().getStringExtra("title"));
		
		// The caller must supply this extra; its order fixes the order of the rows.
		list = (List<Common>)getIntent().getSerializableExtra("list");
		for (Common common : list) {
			listName.add(common.getName());
		}
		adapter = new ListViewRegionAdapter(context, listName, true, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClick);
	}

}
