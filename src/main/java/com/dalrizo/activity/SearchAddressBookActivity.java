/*
 * Runs the adapter's Filter over the contact list from the intent, once at start with the box's
 * initial text and again after every edit, so the list always follows the current search text.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrizo.adapter.ListViewAddressLookAdapter;
import com.dalrizo.model.TelLocation;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索通讯录：在AddressbookActivity传来的联系人(extra "list")里按姓名查找，
 * 行上保留拨打与邀请操作。空关键字时列表为空（ListViewAddressLookAdapter的过滤规则）。
 */
@ContentView(R.layout.activity_search_address_book)
public class SearchAddressBookActivity extends BaseActivity {
	@ViewInject(R.id.et_search)
	private EditText searchEditText;
	@ViewInject(R.id.listview)
	private ListView listView;
	private ListViewAddressLookAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unchecked cast trusts the sender to put a serializable List of TelLocation under
		// "list".
		List<TelLocation> list = (List<TelLocation>) getIntent().getSerializableExtra("list");
		adapter = new ListViewAddressLookAdapter(this, list, false);
		listView.setAdapter(adapter);
		// 一开始没有关键字，显示空列表
		adapter.getFilter().filter(searchEditText.getText().toString());
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters again with the full current text, not just the changed part.
				adapter.getFilter().filter(s.toString());
			}
		});
	}
}
