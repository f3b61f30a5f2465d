/*
 * Shows one conversation, backed by a list that is shared with the ChatMsgViewAdapter and kept
 * oldest-first. onInit fills the list from the local database, and a pull-down in onGetRecords
 * puts server records before the oldest one, keyed by endTime. Outgoing text goes straight to
 * ImClient. Images and voice clips are uploaded first and then sent as the returned URL. Only
 * after the server reports success is the message saved locally, with a MessageRecent row, and
 * appended. Broadcasts from YkService append the incoming messages of this conversation and clear
 * its unread count.
 */
package com.dalrizo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smile.im.ImClient;
import com.dalrizo.adapter.ChatMsgViewAdapter;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.ImMessageExpand;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.service.YkService;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.view.PullToRefreshView;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 聊天界面：单聊（groupId 含 "#"，保存为 自己id#对方id）或群聊
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

	/** 发红包请求码 */
	private static final int REQUEST_HONGBAO = 1;
	/** 选择图片请求码 */
	private static final int REQUEST_IMAGE = 2;

	@ViewInject(R.id.tv_title)
	private TextView textViewTitle;
	@ViewInject(R.id.pullview)
	private PullToRefreshView pullToRefreshView;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.et_sendmessage)
	private EditText editTextContent;
	@ViewInject(R.id.btn_voice)
	private Button buttonVoice;

	// 当前聊天会话
	private MessageRecent messageRecent;
	/**
	 * The logged-in user's id: the sender of outgoing messages, and the test that marks fetched
	 * records as someone else's.
	 */
	private String selfId;
	/**
	 * The same list object is held by the adapter, so it is changed in place and then notified:
	 * onGetRecords inserts at index 0 and onShowMsg appends at the end.
	 */
	private List<ImMessageAll> list = new ArrayList<ImMessageAll>();
	private ChatMsgViewAdapter adapter;
	// 下拉时从服务器取此时间(yyyy-MM-dd HH:mm:ss)之前的聊天记录
	private String endTime;
	private MyReceiver receiver;
	/**
	 * A non-null recorder means a recording is running; onRecordVoice uses this as its start/stop
	 * toggle.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * The file name, under the external storage root, of the current or last recording; it is
	 * uploaded and kept as the message's voicedir.
	 */
	private String voiceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
	}

	private void onInit() {
		// Requires loginInfo to be set before this activity starts.
		selfId = Appconfig.loginInfo.getUser_id();
		messageRecent = (MessageRecent) getIntent().getSerializableExtra("messageRecent");
		if (isSingle()) {
			// A single chat's id already contains "#" and is rewritten to own id, "#", other id.
			// For example, self "12" and sender "34" give "12#34", and that key is used for every
			// query, send and save below.
			messageRecent.setGroupId(selfId + "#" + messageRecent.getSender());
		}
		textViewTitle.setText(messageRecent.getUserName());
		try {
			// orderBy with false sorts by id ascending, so index 0 is the oldest stored message; a
			// null result (no rows) leaves the list empty.
			List<ImMessageAll> stored = CommUtil.onGetDb().selector(ImMessageAll.class)
					.where("groupId", "=", messageRecent.getGroupId()).orderBy("id", false).findAll();
			if (stored != null) {
				list.addAll(stored);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 本地记录时间为 MM-dd HH:mm，按今年补全
		if (list.isEmpty()) {
			endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		} else {
			// The local time lacks year and seconds, so the current year is prefixed and ":00"
			// appended to form the full timestamp that getChatRecords takes.
			endTime = new SimpleDateFormat("yyyy").format(new Date()) + "-" + list.get(0).getDateTime() + ":00";
		}
		adapter = new ChatMsgViewAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelection(list.size() - 1);
		// Opening the conversation counts as reading it.
		clearUnread();

		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				onGetRecords();
			}
		});
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(YkService.BROCASTACTION));
	}

	private boolean isSingle() {
		// True for single chats both before and after the rewrite in onInit, since both forms
		// contain "#".
		return messageRecent.getGroupId().contains("#");
	}

	@Event({ R.id.btn_send, R.id.btn_image, R.id.btn_voice, R.id.btn_hongbao })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			String content = editTextContent.getText().toString();
			// The trimmed text is used only to reject blank input; the untrimmed text is what gets
			// sent. The box is cleared only after the server accepts the message.
			if (!TextUtils.isEmpty(content.trim())) {
				onSendMessage("text", content, "");
			}
			break;
		case R.id.btn_image:
			// The picked image comes back through onActivityResult with REQUEST_IMAGE.
			Intent intentImage = new Intent(Intent.ACTION_PICK);
			intentImage.setType("image/*");
			startActivityForResult(intentImage, REQUEST_IMAGE);
			break;
		case R.id.btn_voice:
			onRecordVoice();
			break;
		case R.id.btn_hongbao:
			// HongbaoActivity gets the conversation and returns the saved red-packet message,
			// which is only displayed here.
			Intent intent = new Intent(this, HongbaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageRecent", messageRecent);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_HONGBAO);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除当前会话未读数
	 */
	private void clearUnread() {
		try {
			MessageRecent recent = CommUtil.onGetDb().selector(MessageRecent.class)
					.where("groupId", "=", messageRecent.getGroupId()).findFirst();
			// Writes only when a row exists and its count is non-zero.
			if (recent != null && recent.getUnread() != 0) {
				recent.setUnread(0);
				CommUtil.onGetDb().saveOrUpdate(recent);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉加载服务器上更早的聊天记录
	 */
	private void onGetRecords() {
		// A single chat queries by the other user's id, a group by its group id.
		String otherId = isSingle() ? messageRecent.getSender() : messageRecent.getGroupId();
		ImClient.getInstance(getApplicationContext()).getChatRecords(selfId, otherId, endTime, new ImClient.ImCallback() {
			@Override
			public void onCallback(int status, String msg) {
				// Stops the pull indicator first, so it ends whatever the response holds; a
				// non-success status leaves the list unchanged.
				pullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject result = new JSONObject(msg);
					if (result.getInt("status") == ImClient.STATUS_SUCCESS) {
						JSONArray records = result.getJSONArray("data");
						List<ImMessageAll> earlier = new ArrayList<ImMessageAll>();
						for (int i = 0; i < records.length(); i++) {
							JSONObject record = records.getJSONObject(i);
							JSONObject message = record.getJSONObject("message");
							ImMessageAll imMessageAll = new ImMessageAll();
							imMessageAll.setGroupId(messageRecent.getGroupId());
							imMessageAll.setClient(record.optString("client"));
							imMessageAll.setContent(message.optString("content"));
							// yyyy-MM-dd HH:mm:ss -> MM-dd HH:mm
							imMessageAll.setDateTime(message.getString("dateTime").substring(5, 16));
							imMessageAll.setHeadImg(record.optString("headImg"));
							// A record counts as incoming when its sender is not the logged-in
							// user.
							imMessageAll.setIsCommessage(!selfId.equals(record.getString("sender")));
							imMessageAll.setSender(record.getString("sender"));
							imMessageAll.setType(message.getString("type"));
							imMessageAll.setUserName(record.optString("userName"));
							imMessageAll.setHid(message.optString("hid"));
							// Fetched records have no local voice file.
							imMessageAll.setVoicedir("");
							earlier.add(imMessageAll);
						}
						if (records.length() > 0) {
							// The code takes element 0 as the earliest record, so the next pull
							// asks for messages before its full server timestamp.
							endTime = records.getJSONObject(0).getJSONObject("message").getString("dateTime");
						}
						// Inserted as one block at the top, keeping the fetched order ahead of the
						// older contents.
						list.addAll(0, earlier);
						adapter.notifyDataSetChanged();
						// Selecting index earlier.size() keeps the message that was on top before
						// in view. For example, 20 fetched records select index 20.
						listView.setSelection(earlier.size());
					}
				} catch (JSONException e) {
					MyLog.V(e.toString());
				}
			}
		});
	}

	/**
	 * 发送消息，成功后保存为自己的消息
	 */
	private void onSendMessage(final String type, final String content, final String voicedir) {
		String expandContent = null;
		if (!isSingle()) {
			// 群消息带上群信息，接收方去掉首尾字符后解析
			ImMessageExpand imMessageExpand = new ImMessageExpand();
			imMessageExpand.setExGroupName(messageRecent.getUserName());
			imMessageExpand.setExGroupImg(messageRecent.getHeadImg());
			imMessageExpand.setExGroupId(messageRecent.getSender());
			// Only group messages carry this one-element JSON array; single chats pass null.
			expandContent = new Gson().toJson(new ImMessageExpand[] { imMessageExpand });
		}
		ImClient.getInstance(getApplicationContext()).sendTextMessage(selfId, messageRecent.getGroupId(), content, type,
				Appconfig.loginInfo.getUser_name(), Appconfig.loginInfo.getHeadimg(), expandContent,
				new ImClient.ImCallback() {
					@Override
					public void onCallback(int status, String msg) {
						try {
							JSONObject result = new JSONObject(msg);
							if (result.getInt("status") == ImClient.STATUS_SUCCESS) {
								// Only text clears the input box, because image and voice content
								// is a URL, not typed text.
								if (type.equals("text")) {
									editTextContent.setText("");
								}
								// A failed send saves nothing and shows the server's message
								// instead.
								onSaveMsg(type, content, voicedir);
							} else {
								showToast(result.optString("message"));
							}
						} catch (JSONException e) {
							showToast("发送失败");
						}
					}
				});
	}

	private void onSaveMsg(String type, String content, String voicedir) {
		// Month, day and time without a year, the format onInit completes with the current year.
		String date = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		ImMessageAll imMessageAll = new ImMessageAll();
		imMessageAll.setGroupId(messageRecent.getGroupId());
		imMessageAll.setClient(messageRecent.getClient());
		imMessageAll.setContent(content);
		imMessageAll.setDateTime(date);
		imMessageAll.setHeadImg(Appconfig.loginInfo.getHeadimg());
		imMessageAll.setIsCommessage(false);
		imMessageAll.setSender(selfId);
		imMessageAll.setType(type);
		imMessageAll.setUserName(Appconfig.loginInfo.getUser_name());
		imMessageAll.setVoicedir(voicedir);

		// This row is the conversation-list entry; images and voice get placeholder text, and
		// unread is 0 because the message is the user's own.
		MessageRecent messageRecentNew = new MessageRecent();
		messageRecentNew.setGroupId(messageRecent.getGroupId());
		messageRecentNew.setClient(messageRecent.getClient());
		if (type.equals(Appconfig.MSGTYPE_IMG)) {
			messageRecentNew.setContent("[图片]");
		} else if (type.equals(Appconfig.MSGTYPE_VOICE)) {
			messageRecentNew.setContent("[语音]");
		} else {
			messageRecentNew.setContent(content);
		}
		messageRecentNew.setDateTime(date);
		messageRecentNew.setIsCommessage(false);
		// Keeps the other party's id as sender, not the user's own.
		messageRecentNew.setSender(messageRecent.getSender());
		messageRecentNew.setType(type);
		messageRecentNew.setUnread(0);
		messageRecentNew.setShorttime(new Date().getTime());
		messageRecentNew.setHeadImg(messageRecent.getHeadImg());
		messageRecentNew.setUserName(messageRecent.getUserName());
		messageRecentNew.setSelfid(selfId);
		try {
			// A failed write is only printed, and the message is still shown.
			CommUtil.onGetDb().save(imMessageAll);
			CommUtil.onGetDb().saveOrUpdate(messageRecentNew);
		} catch (DbException e) {
			e.printStackTrace();
		}
		onShowMsg(imMessageAll);
	}

	private void onShowMsg(ImMessageAll imMessageAll) {
		list.add(imMessageAll);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		listView.setSelection(list.size() - 1);
	}

	/**
	 * 上传图片或语音(外部存储下的文件 name)，再以文件地址发送
	 */
	private void onUploadFile(final String type, final String name) {
		RequestParams requestParams = new RequestParams(Appconfig.URL_UploadFile);
		requestParams.setMultipart(true);
		// The file is read from the external storage root, where onRecordVoice and
		// onActivityResult write it.
		requestParams.addBodyParameter("file", new File(Environment.getExternalStorageDirectory(), name));
		onPost(requestParams, new HttpCallBack() {

			@Override
			public void onSuccess(String content, String message) {
				try {
					// The server's "url" becomes the message content, and the local file name is
					// kept as voicedir for images as well as voice.
					onSendMessage(type, new JSONObject(content).getString("url"), name);
				} catch (JSONException e) {
					showToast("上传失败");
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

	/**
	 * 点一下开始录音，再点一下结束并发送
	 */
	private void onRecordVoice() {
		if (mediaRecorder == null) {
			// The name comes from the current time in milliseconds, so each recording gets its own
			// file.
			voiceName = System.currentTimeMillis() + ".aac";
			mediaRecorder = new MediaRecorder();
			try {
				// MediaRecorder needs this order: source, format, encoder, output file, prepare,
				// start.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setOutputFile(new File(Environment.getExternalStorageDirectory(), voiceName).getPath());
				mediaRecorder.prepare();
				mediaRecorder.start();
				buttonVoice.setText("发送语音");
			} catch (Exception e) {
				// Released and nulled so the next tap starts over from idle.
				mediaRecorder.release();
				mediaRecorder = null;
				showToast("录音失败");
			}
		} else {
			boolean recorded = true;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短
				recorded = false;
			}
			// Released in both cases, returning the toggle to idle; a recording that failed to
			// stop is not uploaded.
			mediaRecorder.release();
			mediaRecorder = null;
			buttonVoice.setText("语音");
			if (recorded) {
				onUploadFile(Appconfig.MSGTYPE_VOICE, voiceName);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_HONGBAO) {
			// 红包已由 HongbaoActivity 保存
			onShowMsg((ImMessageAll) data.getSerializableExtra("imMessageAll"));
		} else if (requestCode == REQUEST_IMAGE && data.getData() != null) {
			// 复制到外部存储再上传
			String name = System.currentTimeMillis() + ".jpg";
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// Uploads only after the whole copy is written and closed.
				onUploadFile(Appconfig.MSGTYPE_IMG, name);
			} catch (IOException e) {
				showToast("图片读取失败");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// A recording still running when the activity is destroyed is released, not uploaded.
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
	}

	/**
	 * 广播：YkService 收到本会话的新消息时显示
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			ImMessageAll imMessageAll = (ImMessageAll) intent.getSerializableExtra(YkService.IMMESSAGEALL);
			// Messages for other conversations are ignored; for this one, the unread count set by
			// the arrival is cleared again, since the user is looking at it.
			if (imMessageAll != null && messageRecent.getGroupId().equals(imMessageAll.getGroupId())) {
				onShowMsg(imMessageAll);
				clearUnread();
			}
		}
	}
}
