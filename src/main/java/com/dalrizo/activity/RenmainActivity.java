/*
 * Shows a list of Renmai contacts whose source depends on which intent extra is non-empty, checked
 * in order. "issearch" uses a list passed in the intent, and "fujin" posts latitude and longitude
 * to the contacts-search endpoint. "xinde" fetches the follow list and merges in locally stored
 * ImNewRenmai messages. With none of these, Renmai rows saved in the local database are shown.
 * Tapping a row opens InfoActivity with that contact's user id. Edit mode, toggled by tv_edit,
 * rebuilds the adapter with selection enabled and shows a bar for selecting all rows or adding the
 * selected contacts. Added contacts are saved locally and removed from the list.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewRenmaiAdapter;
import com.dalrizo.bean.ImNewRenmai;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_renmai)
public class RenmainActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_edit)
	private TextView textViewEdit;
	@ViewInject(R.id.rl_edit_bar)
	private RelativeLayout relativeLayoutBar;
	@ViewInject(R.id.ibtn_select_all)
	private ImageButton ibtn_select_all;
	@ViewInject(R.id.ibtn_add)
	private Button buttonAdd;
	
	private ListViewRenmaiAdapter adapter;
	/**
	 * Rows on screen, shared by every loading path, the click handlers and the add flow; in the
	 * "fujin" and "xinde" modes it stays null until the request succeeds.
	 */
	private List<Renmai> list;
	private boolean bNotEditing = true;
	/**
	 * Both flags are fixed by the loading mode and passed to every adapter rebuilt in edit mode,
	 * so the list keeps its distance or new-contact display.
	 */
	private boolean bDistance = false;
	private boolean bNewRenmai = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	@Event(value={R.id.tv_edit,R.id.ibtn_select_all,R.id.ibtn_add},type=View.OnClickListener.class)
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_edit:
			// Toggling rebuilds the adapter with its last argument switched between selectable
			// (true) and normal (false), then shows or hides the edit bar to match.
			if(bNotEditing == true){
				bNotEditing = false;
				adapter = new ListViewRenmaiAdapter(context, list, bDistance, bNewRenmai,true);
				relativeLayoutBar.setVisibility(View.VISIBLE);
			}else{
				bNotEditing = true;
				// Selection flags are cleared on leaving edit mode so old selections are not
				// carried into the next edit session or picked up by onAddRenmai.
				for(int i = 0; i < list.size(); i++){
					list.get(i).setIsSelect(false);
				}
				adapter = new ListViewRenmaiAdapter(context, list, bDistance, bNewRenmai,false);
				relativeLayoutBar.setVisibility(View.GONE);
			}
			listView.setAdapter(adapter);
			break;
		case R.id.ibtn_select_all:
			// The flags are set on the shared Renmai objects, so refreshing the existing adapter
			// redraws them without building a new one.
			for(int i = 0; i < list.size(); i++){
				list.get(i).setIsSelect(true);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.ibtn_add:
			onAddRenmai();
			break;
		default:
			break;
		}
	}
	
	private void onAddRenmai(){
		// Collects the user ids of selected rows, sent below as a JSON array string such as
		// ["12","34"].
		List<String> strings = new ArrayList<String>();
		for(Renmai item : list){
			if(item.isSelect()){
				strings.add(item.getUser_id());
			}
		}
		RequestParams requestParams = new RequestParams(Appconfig.URL_contactsAdd);
		requestParams.addBodyParameter("contacts",new Gson().toJson(strings));
		
        onPost(requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
            	// Walks backwards so removing index i does not shift rows not yet visited; with
            	// rows 0 to 3 and rows 1 and 2 selected, removing 2 then 1 leaves rows 0 and 3. A
            	// row is removed even if its local save fails; the save is what the default mode
            	// later reads back.
            	for(int i = list.size()-1; i>= 0; i--){
            		if(list.get(i).isSelect()){
		            	try {
		            		CommUtil.onGetDb().save(list.get(i));
		            	}catch (DbException e) {
		            		e.printStackTrace();
		            	}
		            	list.remove(i);
            		}
            	}
            	adapter.notifyDataSetChanged();
            	showToast(message);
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
	
	private void onInit() {
		// The first non-empty extra wins, so an intent carrying several of these keys is treated
		// as a search.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("issearch"))){
			textViewTitle.setText(getIntent().getStringExtra("title"));
			
			list = (List<Renmai>)getIntent().getSerializableExtra("renmai");
			adapter = new ListViewRenmaiAdapter(context, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listviewItemClick);
			
		}else if (!TextUtils.isEmpty(getIntent().getStringExtra("fujin"))) {
			textViewTitle.setText(getIntent().getStringExtra("title"));
			bDistance = true;
			bNewRenmai = false;
			RequestParams requestParams = new RequestParams(Appconfig.URL_contactsSearch);
			requestParams.addBodyParameter("latitude", getIntent().getStringExtra("latitude"));
			requestParams.addBodyParameter("longitude", getIntent().getStringExtra("longitude"));
			requestParams.addBodyParameter("page", "1");
			// Only the first page of up to 50 nearby contacts is requested.
			requestParams.addBodyParameter("size", "50");
	        onPost(requestParams, new HttpCallBack() {
	            @Override
	            public void onSuccess(String content, String message) {
	            	list = new Gson().fromJson(content, new TypeToken<List<Renmai>>(){}.getType());
	            	adapter = new ListViewRenmaiAdapter(context, list,bDistance);
	        		listView.setAdapter(adapter);
	        		listView.setOnItemClickListener(listviewItemClick);
	            }
	            @Override
	            public void onFailure(String errorMsg) {
	                showToast(errorMsg);
	            }
	            @Override
	            public void onFinish() {
	            }
	        });
			
			
		}else if (!TextUtils.isEmpty(getIntent().getStringExtra("xinde"))) {
			textViewTitle.setText(getIntent().getStringExtra("title"));
			bDistance = false;
			bNewRenmai = true;
			RequestParams requestParams = new RequestParams(Appconfig.URL_contactsFollowList);
	        onPost(requestParams, new HttpCallBack() {
	            @Override
	            public void onSuccess(String content, String message) {
	            	list = new Gson().fromJson(content, new TypeToken<List<Renmai>>(){}.getType());
	            	try {
	            		// Stored messages are filtered by selfid to those belonging to the
	            		// logged-in user.
	            		List<ImNewRenmai> list2 = CommUtil.onGetDb().selector(ImNewRenmai.class).where("selfid","=",Appconfig.loginInfo.getUser_id()).findAll();
	            		// Null means no stored messages, so the follow list is shown unchanged.
	            		if(list2 == null){
	            			adapter = new ListViewRenmaiAdapter(context, list,bDistance,bNewRenmai);
	            			listView.setAdapter(adapter);
	            			listView.setOnItemClickListener(listviewItemClick);
	            		}else{
	            			List<Renmai> listTemp = new ArrayList<Renmai>();
	            			List<String> listId = new ArrayList<String>();
	            			for(ImNewRenmai item : list2){
	            				// Each message becomes a Renmai: the sender is the user id and the
	            				// message content goes into the emaill field; a sender with
	            				// several messages appears once per message.
	            				Renmai renmai2 = new Renmai();
	            				renmai2.setHeadimg(item.getHeadImg());
	            				renmai2.setUser_name(item.getUserName());
	            				renmai2.setUser_id(item.getSender());
	            				renmai2.setEmaill(item.getContent());
	            				listTemp.add(renmai2);
	            				listId.add(item.getSender());
	            			}
	            			// Message senders come first, then follow-list entries not already
	            			// among them; with messages from A and B and a follow list of B and C,
	            			// the result is A, B (from the message), C.
	            			if(list != null){
	            				for (Renmai renmai : list) {
	            					// skip contacts already listed from local messages
	            					if(listId.contains(renmai.getUser_id())){
	            						continue;
	            					}
	            					listTemp.add(renmai);
		            			}
	            			}
	            			list = listTemp;
	            			adapter = new ListViewRenmaiAdapter(context, list,bDistance,bNewRenmai);
	            			listView.setAdapter(adapter);
	            			listView.setOnItemClickListener(listviewItemClick);
	            		}
	            	} catch (DbException e) {
	            		e.printStackTrace();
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
			
		}else{
			textViewTitle.setText("一酷人脉");
			try {
				list = CommUtil.onGetDb().selector(Renmai.class).findAll();
				// A missing result is replaced by an empty list so the adapter and the edit-mode
				// loops have a list to work on.
				if(list == null){
					list = new ArrayList<Renmai>();
				}
				adapter = new ListViewRenmaiAdapter(context, list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listviewItemClick);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	private AdapterView.OnItemClickListener listviewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context, InfoActivity.class);
			// Position indexes the current list, which is replaced whenever a source loads or rows
			// are added.
			intent.putExtra("id", list.get(position).getUser_id());
			context.startActivity(intent);
		}
	};
	
	
	
}
