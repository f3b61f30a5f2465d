/*
 * Shows one group's profile, which arrives as the "groupSearch" intent extra, and lets the user
 * open its member list, start a group chat, or join, leave or dissolve the group. onInit fills the
 * views and picks the join button's label from group_rank, and onMakeGroup later reads that label
 * to choose between joining at once and asking before leaving or dissolving. Server calls go
 * through the inherited onPost with an HttpCallBack. After a join or delete succeeds, the local
 * database is updated to match and the activity finishes.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewItemSelectAdapter;
import com.dalrizo.bean.Common;
import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.MyListView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_group_details)
public class GroupDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.ibtn_head)
	private ImageButton imageButtonHead;
	
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	
	@ViewInject(R.id.listview)
	private MyListView listView;
	
	@ViewInject(R.id.listview_num)
	private MyListView listViewNum;
	
	@ViewInject(R.id.btn_chat)
	private Button buttonChat;
	
	@ViewInject(R.id.btn_join)
	private Button buttonJoin;
	
	@ViewInject(R.id.et_interduce)
	private EditText editTextInterduce;
	
	/**
	 * Set once in onInit from the intent extra; the member request, the chat hand-off, and the
	 * join and delete requests all read the group id or name from it.
	 */
	private GroupSearch groupSearch;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onInit();
	}

	/**
	 * description: 初始化
	 */
	private void onInit() {
		titleTextView.setText("群资料");
		// The caller must put a GroupSearch under "groupSearch", because the following lines
		// dereference it without a check.
		groupSearch=(GroupSearch) getIntent().getSerializableExtra("groupSearch");
		
		editTextInterduce.setText(groupSearch.getIntroduce());
		
		// Rank "2" or "0" labels the button for leaving and "1" for dissolving; a null or other
		// rank keeps the layout's own label, which onMakeGroup compares with "加入群组".
		if(groupSearch.getGroup_rank()!=null&&(groupSearch.getGroup_rank().equals("2")||groupSearch.getGroup_rank().equals("0")))
		{
			buttonJoin.setText("退出群组");
			
		}else if (groupSearch.getGroup_rank()!=null&&groupSearch.getGroup_rank().equals("1")) {
			buttonJoin.setText("解散群组");
		}
		
		// The callback is empty, so nothing further happens once the head image has loaded.
		CommUtil.displayImage(groupSearch.getImg(), imageButtonHead, Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {
					
					@Override
					public void finish() {
					}
				});
		
		// The first list holds two display rows, group name and group type, and gets no click
		// listener.
		List<Common> list=new ArrayList<Common>();
		Common common=new Common();
		common.setName("群名称");
		common.setContent(groupSearch.getGroup_name());
		list.add(common);
		
		Common common2=new Common();
		common2.setName("群类别");
		common2.setContent(groupSearch.getType_name());
		list.add(common2);
	
		ListViewItemSelectAdapter listViewItemSelectAdapter=new ListViewItemSelectAdapter(this, list, false);
		listView.setAdapter(listViewItemSelectAdapter);
		
		
		// The member count sits in its own list so that only this row opens the member list when
		// tapped; for example, member_num 12 shows as "12人".
		List<Common> list2=new ArrayList<Common>();
		Common common3=new Common();
		common3.setName("群成员");
		common3.setContent(groupSearch.getMember_num()+"人");
		list2.add(common3);
		
		ListViewItemSelectAdapter listViewItemSelectAdapter1=new ListViewItemSelectAdapter(this, list2, false);
		listViewNum.setAdapter(listViewItemSelectAdapter1);
		listViewNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is ignored, since this list only ever holds the one member row.
				onGetGroupMember();
			}
		});
		
	}

	/**
	 * Requests the members of the current group and, on success, opens GroupMenberListActivity
	 * with the parsed list under "renmai" and the id under "groupid", the two extras that activity
	 * reads when it starts.
	 */
	private void onGetGroupMember() {
		RequestParams params=new RequestParams(Appconfig.URL_groupsMember);
		params.addBodyParameter("group_id", groupSearch.getGroup_id());
		onPost(params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result, String msg) {
				// The TypeToken keeps the element type so the JSON array becomes a List of Renmai
				// and not of generic maps.
				List<Renmai> list=new Gson().fromJson(result, new TypeToken<List<Renmai>>() {
                 }.getType());
				
				Intent intent=new Intent(context,GroupMenberListActivity.class);//群成员界面
				// The cast selects the Serializable overload of putExtra, since Intent has none
				// for a plain List.
				intent.putExtra("renmai", (Serializable)list);
				intent.putExtra("groupid", groupSearch.getGroup_id());
				context.startActivity(intent);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(String msg) {
				// On failure the user only sees the message and stays on this screen.
				showToast(msg);
				
			}
		});
	}

	@Event({R.id.btn_join,R.id.btn_chat})
	private void onClick(View v)
	{
		switch (v.getId()) {
		    case R.id.btn_chat:
			     gotoChat();
		         break;
          case R.id.btn_join:
        	  onMakeGroup();
        	  break;

		default:
			break;
		}
	}
	
	/**
	 * description: 点击群聊，进入聊天界面
	 */
	private void gotoChat() {
		// Fills a MessageRecent for this group with empty content and time, zero unread and the
		// group's name and image, and passes it to ChatActivity together with the group itself.
		MessageRecent messageRecent=new MessageRecent();
		messageRecent.setGroupId(groupSearch.getGroupId());
		messageRecent.setClient("2");
		messageRecent.setContent("");
		messageRecent.setDateTime("");
		messageRecent.setHeadImg(groupSearch.getImg());
		messageRecent.setIsCommessage(false);
		messageRecent.setSender(groupSearch.getGroup_id());
		messageRecent.setType("text");
		messageRecent.setUserName(groupSearch.getGroup_name());
		messageRecent.setUnread(0);
		
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("messageRecent", messageRecent);
		bundle.putSerializable("groupSearch", groupSearch);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * description: 加入群组，或确认后退出/解散群组
	 */
	private void onMakeGroup() {
		// Only the exact label "加入群组" joins without asking; leave and dissolve both confirm first
		// and then send the same delete request.
		if(buttonJoin.getText().equals("加入群组")){
			onJoinGroup();
		}else{
			SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("确定要"+buttonJoin.getText()+"吗？")
			.setConfirmText("确定")
			.setCancelText("取消")
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismissWithAnimation();
					// The dialog closes before the request is sent; on success onGroupsDelete
					// finishes this activity.
					onGroupsDelete();
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismissWithAnimation();
				}
				
			});
			// Back or a touch outside closes the dialog without sending any request.
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(true);
			pDialog.show();
		}
		
	}
	
	/**
	 * description: 加入用户群
	 */
	private void onJoinGroup() {
		RequestParams params = new RequestParams(Appconfig.URL_groupsJoin);
		params.addBodyParameter("group_id", groupSearch.getGroup_id());
		onPost(params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result, String msg) {
				showToast(msg);
				try {
					// Keeps a local copy so that GroupListActivity, which reads its list from this
					// table, shows the group; a DbException is only logged and the activity still
					// finishes.
					CommUtil.onGetDb().save(groupSearch);
				} catch (DbException e) {
					e.printStackTrace();
					}
				finish();
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(String msg) {
				showToast(msg);
				
			}
		});
		
	}
	
	/**
	 * description: 删除群
	 */
	private void onGroupsDelete() {
		RequestParams params = new RequestParams(Appconfig.URL_groupsDelete);
		params.addBodyParameter("group_id", groupSearch.getGroup_id());
		onPost(params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result, String msg) {
				showToast(msg);
				try {
					// Removes every local row with this group_id, for leaving and dissolving
					// alike, so the group drops out of GroupListActivity when it next resumes.
					CommUtil.onGetDb().delete(GroupSearch.class, WhereBuilder.b("group_id", "=", groupSearch.getGroup_id()));
				} catch (DbException e) {
					e.printStackTrace();
					}
				finish();
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(String msg) {
				showToast(msg);
				
			}
		});
		
	}
	
	
}
