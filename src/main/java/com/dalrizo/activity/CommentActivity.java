/*
 * Shows the comment list for one business and lets the user post a new comment on it. onCreate
 * calls onInit, which posts the list request. On success the JSON content is parsed with Gson into
 * the list field and bound to a new adapter. The send handler rejects empty input; otherwise it
 * posts the comment and closes the screen on success, so the list is never refreshed in place.
 */
package com.dalrizo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrizo.adapter.ListViewCommentAdapter;
import com.dalrizo.bean.Comment;
import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)private TextView textViewTitle;
	@ViewInject(R.id.listview)private ListView listView;
	@ViewInject(R.id.et_sendmessage)private EditText editTextMessage;
	@ViewInject(R.id.btn_send)private Button buttonSend;
	private ListViewCommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private void onInit() {
		textViewTitle.setText("评论");
		RequestParams requestParams = new RequestParams(Appconfig.URL_businessCommentList);
		// The business is identified only by the "id" extra, and the send request in onClick uses the
		// same extra.
		requestParams.addBodyParameter("business_id", getIntent().getStringExtra("id"));
		onPost(requestParams, new HttpCallBack() {
			
			@Override
			public void onSuccess(String content, String message) {
				// The whole content string is parsed as a JSON array of Comment. A null result
				// leaves the list view without an adapter, and the server message is shown either
				// way.
				list = new Gson().fromJson(content, new TypeToken<List<Comment>>() {}.getType());
				if (list != null) {
					adapter = new ListViewCommentAdapter(context, list);
					listView.setAdapter(adapter);
				}
				showToast(message);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(String error_msg) {
				showToast(error_msg);
				
			}
		});
		
	}

	private List<Comment> list;

	@Event(R.id.btn_send)
	private void onClick(View v){
		String message = editTextMessage.getText().toString();
		// TextUtils.isEmpty treats both null and "" as empty, but text made only of spaces still
		// passes and is sent.
		if (TextUtils.isEmpty(message)) {
			showToast("请输入评论内容");
		}else {
			RequestParams requestParams = new RequestParams(Appconfig.URL_businessComment);
			requestParams.addBodyParameter("business_id", getIntent().getStringExtra("id"));
			requestParams.addBodyParameter("content", message);
			requestParams.addBodyParameter("act", "1");
			// The logged-in user's id goes under "comment_id". A null Appconfig.loginInfo would
			// throw a NullPointerException here.
			requestParams.addBodyParameter("comment_id", Appconfig.loginInfo.getUser_id());
			onPost(requestParams, new HttpCallBack() {
				
				@Override
				public void onSuccess(String content, String message) {
					showToast(message);
					// On success the screen closes, and the caller sees the new comment only if it
					// reloads.
					finish();
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onFailure(String error_msg) {
					showToast(error_msg);
					
				}
			});
		}
	}
}
