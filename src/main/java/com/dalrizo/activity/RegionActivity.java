/*
 * Lets the user drill down a region hierarchy stored in the local xUtils database, starting from
 * rows whose region_type is "1" and replacing the list with the children (parent_id equal to the
 * tapped id) on each tap. A tap on a region with no children is the final choice. If the launching
 * intent carries a non-empty "result" extra, the id and name go back to the caller. Otherwise the
 * id is posted to the update-user-info endpoint, and the returned login info is written to the
 * database and Appconfig. The list and listName fields are shared by onInit and the click listener
 * and describe the level on screen.
 */
package com.dalrizo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.adapter.ListViewRegionAdapter;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.db.Region;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_region)
public class RegionActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;

	private ListViewRegionAdapter adapter;
	private List<String> listName = new ArrayList<String>();
	private	List<Region> list = new ArrayList<Region>();
	/**
	 * Snapshot of the level shown before the latest tap, used to resolve a tap on a leaf against
	 * the rows the user actually saw.
	 */
	List<Region> listTemp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Copy taken before list is overwritten by the child query; the clone is shallow, so
			// both lists share the same Region objects.
			listTemp = (ArrayList<Region>)((ArrayList<Region>)list).clone();
			try {
				list = CommUtil.onGetDb().selector(Region.class).where("parent_id", "=", list.get(position).getId()).findAll();
				// An empty child list marks the tapped row as a leaf; only then is a choice made.
				if(list.size()!=0){
					listName.clear();
					for (Region citysDb : list) {
						listName.add(citysDb.getName());
					}
					// A new adapter over the refilled listName shows the next level in the same
					// ListView.
					adapter = new ListViewRegionAdapter(context,listName,true,true);
					listView.setAdapter(adapter);
				}else{
					// Restored so that position again indexes the tapped row rather than the empty
					// child query.
					list = (ArrayList<Region>)((ArrayList<Region>)listTemp).clone();
					// Whether a "result" extra was passed decides between returning the pick and
					// saving it to the user's profile.
					if(!TextUtils.isEmpty(getIntent().getStringExtra("result"))){
						Intent mIntent = new Intent();
						mIntent.putExtra("id", list.get(position).getId());
						mIntent.putExtra("name", list.get(position).getName());
						setResult(Activity.RESULT_OK, mIntent);
						finish();
					}else{
						onUpdateRegion(listTemp.get(position).getId());
					}
					
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};

	private void onInit() {
		titleTextView.setText("选择地区");
		try {
			list = CommUtil.onGetDb().selector(Region.class).where("region_type", "=", "1").findAll();
			for (Region citysDb : list) {
				listName.add(citysDb.getName());
			}
			adapter = new ListViewRegionAdapter(context, listName, true, true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listViewItemClick);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void onUpdateRegion(String id){
    	RequestParams requestParams = new RequestParams(Appconfig.URL_updateUserInfo);
    	// Only the region id is sent; the server replies with the updated login info.
    	requestParams.addBodyParameter("region", id);

		onPost(requestParams, new HttpCallBack() {
			@Override
			public void onSuccess(String content, String message) {
				LoginInfo loginInfo = new Gson().fromJson(content, LoginInfo.class);
				// The id and access token are carried over from the current login so the database
				// update targets the stored row and keeps the session token.
				loginInfo.setId(Appconfig.loginInfo.getId());
				loginInfo.setAccess_token(Appconfig.loginInfo.getAccess_token());
				showToast(message);
				try {
					CommUtil.onGetDb().update(loginInfo);
					List<LoginInfo> list = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
					// An empty table is routed into the DbException handler so it is reported like
					// any other database failure.
					if(list==null ||list.size()==0){
						throw new DbException();
					}
					Appconfig.loginInfo = list.get(0);
				}catch(DbException e){
					showToast(e.toString());
					e.printStackTrace();
				}finally{
					// In finally, so the screen closes whether or not the local save succeeded.
					finish();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				showToast(errorMsg);
			}

			@Override
			public void onFinish() {
			}
		});
    }
	
}
