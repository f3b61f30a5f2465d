/*
 * Lets the user pick an industry and a region, then search contacts by name. list holds two Common
 * rows, industry at index 0 and region at index 1. Each row opens a picker activity through
 * startActivityForResult, and onActivityResult writes the returned id and name back into that row.
 * The search button posts both ids, the typed name and a fixed page of up to 50 to the search URL.
 * It then opens RenmainActivity with the parsed results.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewItemSelectAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加人脉
 *
 */
@ContentView(R.layout.activity_add_contact)
public class AddContactActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	@ViewInject(R.id.listview)
	private MyListView listView;
	@ViewInject(R.id.et_name)
	private EditText editText;
	@ViewInject(R.id.btn_search)
	private Button buttonSearch;
	private ListViewItemSelectAdapter adapter;
	
	/**
	 * Always exactly two entries, index 0 industry and index 1 region; onSreach and
	 * onActivityResult read them by these indexes, so their order must not change.
	 */
	private List<Common> list = new ArrayList<>();
	private String longitude;
	private String latitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("添加人脉");
		onInit();
	}
	private void onInit() {
		Common common =new Common();
		common.setName("行业");
		common.setContent("全部");
		list.add(common);
		
		Common common2 =new Common();
		common2.setName("地域");
		common2.setContent("全国");
		list.add(common2);
		
		adapter = new ListViewItemSelectAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnClick);
	}
	private AdapterView.OnItemClickListener listViewOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			switch (position) {
				case 0://行业
					Intent intent =new Intent(context,IndustryActivity.class);
					intent.putExtra("result", "ok");
					// The request code picks the branch in onActivityResult; REQUSEINDUTRY (200)
					// updates row 0.
					startActivityForResult(intent, REQUSEINDUTRY);
					break;
				case 1://地域
					Intent intent2 =new Intent(context,RegionActivity.class);
					intent2.putExtra("result", "ok");
					// REQUSEREGION (100) routes the reply to row 1.
					startActivityForResult(intent2, REQUSEREGION);
					break;
			}
		}
	};
	/**
	 * Final instance fields with constant initializers are still compile-time constants, which the
	 * case labels in onActivityResult require.
	 */
	private final int REQUSEREGION=100;
	private final int REQUSEINDUTRY=200;
	@Event(value = {R.id.btn_search})
	private void onClick(View v){
		switch (v.getId()){
			case R.id.btn_search:
				onSreach();
				break;
		}
	}
	/**
	 * 查询
	 */
	private void onSreach() {
		String name =editText.getText().toString();
		RequestParams params =new RequestParams(Appconfig.URL_contactsSearch);
		// These ids are set only from picker results; before a pick, this class has set no id on
		// the rows.
		params.addBodyParameter("region",list.get(1).getId());
		params.addBodyParameter("industry", list.get(0).getId());
		params.addBodyParameter("name", name);
		// Only the first page of 50 is requested; further results are not fetched.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("size", "50");
		
		onPost(params, new HttpCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseBody, String message) {
				// Expects a JSON array of Renmai. Gson returns null for an empty body, and then
				// message is shown instead.
				List<Renmai> renmais = new Gson().fromJson(responseBody, new TypeToken<List<Renmai>>() {}.getType());
				if(renmais != null){
					Intent intent =new Intent(context, RenmainActivity.class);
					// The cast holds because Gson builds an ArrayList for a List type, and
					// ArrayList is Serializable.
					intent.putExtra("renmai", (Serializable)renmais);
					intent.putExtra("issearch", "true");
					intent.putExtra("title", "搜索结果");
					startActivity(intent);
				}else{
					showToast(message);
				}
			}
			
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(String errorMsg) {
				showToast(errorMsg);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUSEREGION://地域
				// data is read only on RESULT_OK, so a cancelled picker leaves the row unchanged.
				if(resultCode == RESULT_OK){
					String cityString =data.getStringExtra("name");
					// Names longer than three characters lose their first three characters and
					// have commas turned into hyphens, so "xyzA,B" becomes "A-B". Shorter names
					// are kept as they are.
					if(cityString.length()>3)
						cityString = cityString.substring(3, cityString.length()).replace(',', '-');
					
					list.get(1).setId(data.getStringExtra("id"));
					list.get(1).setContent(cityString);
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUSEINDUTRY:
				if(resultCode == RESULT_OK){
					list.get(0).setId(data.getStringExtra("id"));
					list.get(0).setContent(data.getStringExtra("name"));
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}
	
}
