/*
 * Shows the app version and a two-row menu on an xUtils-injected layout. onCreate sets the title,
 * then onInit writes the version text, builds the rows and attaches the adapter and click
 * listener. The order of rows in list fixes what each click does. Row 0 opens WebViewActivity with
 * that row's URL and name as extras. Row 1 starts an update check through UpdateManager.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.adapter.ListViewMyCenterAdapter;
import com.dalrizo.model.MyCenter;
import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import update.UpdateManager;

/**
 * 关于
 *
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(com.smile.im.R.id.tv_version)
	private TextView textViewVersion;
	
	/**
	 * Rows in display order; the click switch relies on indexes 0 and 1 matching the entries added
	 * in onInit.
	 */
	List<MyCenter> list = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("关于");
		onInit();
	}
	private void onInit() {
		setVerson();
		MyCenter bean2 = new MyCenter();
		bean2.setDrawable(R.drawable.shangji);
		bean2.setName("帮助与反馈");
		bean2.setNewMessage(false);
		bean2.setURL(Appconfig.URL_SHOP_helpfeed);
		bean2.setHead(false);
		list.add(bean2);
		
		MyCenter bean3 = new MyCenter();
		bean3.setName("版本更新");
		bean3.setNewMessage(false);
		bean3.setURL(Appconfig.URL_SHOP_clearance);
		bean3.setHead(false);
		list.add(bean3);
		
		listView.setAdapter(new ListViewMyCenterAdapter(context,list));

		listView.setOnItemClickListener(listviewItemClick);
	}
	private AdapterView.OnItemClickListener listviewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			Intent intent =null;
			switch(position){
				case 0://帮助与反馈
				   intent =new Intent(context, WebViewActivity.class);
					intent.putExtra("url", list.get(position).getURL());
					intent.putExtra(Appconfig.INTENTEXTRUETITLE, list.get(position).getName());
					startActivity(intent);
					break;
				case 1://版本更新
					new UpdateManager(context).checkUpdate();
					break;
			}
		}
	};
	private void setVerson() {
		try {
		       // Reads this package's versionName from PackageManager; a NameNotFoundException is
		       // only printed, leaving the version text unset.
		       String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;  
		       // Any ROOTIP other than this fixed address gets a suffix appended to the version
		       // string before it is shown.
		       if(!Appconfig.ROOTIP.equals("http://203.0.113.10"))
		       versionName +="测试版";
		       textViewVersion.setText("一酷 "+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
	}
}
