/*
 * Wraps the IM server's HTTP API. Each public request method packs its arguments into a JSON
 * object, posts it as the single form field "data" to SERVER_PATH plus an endpoint name, and runs
 * the POST asynchronously through HttpAsyncTask. The caller's ImCallback then gets STATUS_SUCCESS
 * with the raw response text, or STATUS_FAIL with an error message. connect initializes JPush,
 * reads the device registration ID and registers it with the server, reporting the outcome through
 * the listener set with setImClientListener. One shared instance holds that listener and the
 * Context used for every request.
 */
package com.smile.im;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.smile.im.net.HttpAsyncTask;
import com.smile.im.net.HttpCallback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImClient
 */
public class ImClient {
	/**
	 * IM服务器地址
	 */
	public static final String SERVER_PATH = System.getProperty("yiku.server", "http://203.0.113.10:8080") + "/im/";
	/**
	 * 成功状态
	 */
	public static final int STATUS_SUCCESS = 200;
	/**
	 * 服务器异常
	 */
	public static final int STATUS_FAIL = -1;
	
	/**
	 * Sent as the "client" field in both the register payload and every sendMessage payload.
	 */
	public static final int CLIENT_TYPE = 2;
	
	/**
	 * Sent as pushNode.name beside the JPush registration ID during registration.
	 */
	public static final String PUSH_TAG = "jpush";
	/**
	 * 信息接收广播Action
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.smile.im.MESSAGE_RECEIVED_ACTION";
	
	/**
	 * Receives only connection results from connect; the request methods report through their own
	 * ImCallback instead. It may be null, and notifyConnect then drops the result.
	 */
	private ImClientListener mImClientListener;
	
	/**
	 * Context handed to JPush and to every HttpAsyncTask. It is fixed at construction, so later
	 * getInstance calls with another Context do not replace it.
	 */
	private Context ctx;
	
	/**
	 * Shared instance, created lazily by getInstance and never cleared.
	 */
	private static ImClient mImClient;

	/**
	 * Set this before calling connect, because connect can report a failure immediately, before it
	 * returns.
	 */
	public void setImClientListener(ImClientListener mImClientListener) {
		this.mImClientListener = mImClientListener;
	}

	private ImClient (Context ctx) {
		this.ctx = ctx;
	} 
	
	/**
	 * The ctx argument is used only on the first call; every later call returns the same object
	 * with its original Context.
	 */
	public static ImClient getInstance(Context ctx) {
		if (mImClient == null) { 
			mImClient = new ImClient(ctx);
		} 
		return mImClient;
	}
	
	/**
	 * 前台状态连接，连接结果会通过setImClientListener设置的监听返回
	 */
	public void connect(String imId, String roleType) {
		// JPush must be initialized before the registration ID is read on the next line.
		JPushInterface.init(ctx);
		String rid = JPushInterface.getRegistrationID(ctx);
		// An empty ID fails at once, on the caller's thread, and no request is sent to the IM
		// server.
		if (TextUtils.isEmpty(rid)) {
			notifyConnect(STATUS_FAIL, "极光推送连接失败");
		} else {
			// Otherwise the result arrives later, through the HttpAsyncTask callbacks in
			// registerIm.
			registerIm(imId, rid, roleType);
		}
	}
	
	/**
	 * 
	 * @param imId 本用户ID
	 * @param otherImId 其他用户ID
	 * @param callback 回调函数，成功则返回服务器响应
	 */
	public void createSingleChat(String imId, String otherImId, final ImCallback callback) {
		// Passes an empty groupName so chatGroup omits that key, and sends the other user's ID
		// under the key "group".
		chatGroup(imId, otherImId, "", callback);
	}
	
	/**
	 * 
	 * @param imId 本用户ID
	 * @param groupName 群组名称
	 * @param callback 回调函数，成功则返回服务器响应
	 */
	public void createGroupChat(String imId, String groupName, final ImCallback callback) {
		// Passes an empty otherImId so chatGroup omits the "group" key and sends only imId and
		// groupName.
		chatGroup(imId, "", groupName, callback);
	}
	
	/**
	 * Shared by both create methods and posts to createSession. imId is always sent, "group" only
	 * when otherImId is non-empty, and "groupName" only when groupName is non-empty. For example,
	 * ("u1", "u2", "") gives {"imId":"u1","group":"u2"}.
	 */
	public void chatGroup(String imId, String otherImId, String groupName, final ImCallback callback) {
		// Every request method rejects a null callback this way, before any request is built.
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
			if (!TextUtils.isEmpty(otherImId)) {
				data.put("group", otherImId);
			}
			if (!TextUtils.isEmpty(groupName)) {
				data.put("groupName", groupName);
			}
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		// The whole JSON object is serialized into one form-encoded field, for example
		// data={"imId":"u1","group":"u2"}.
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"createSession")
				.post(formBody)
				.build();
		// The response text is passed through unparsed. The resultCode supplied by HttpAsyncTask
		// is ignored in both branches.
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		// Runs asynchronously, so this method returns before the callback fires.
		task.execute(req);
	}

	/**
	 * The member list becomes a JSON array; for example, ["a","b"] is sent as "group":["a","b"]
	 * next to groupId.
	 */
	public void joinGroup(String groupId, ArrayList<String> group, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("groupId", groupId);
			data.put("group", new JSONArray(group));
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"joinGroup")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Sends only the groupId to the deleteGroup endpoint.
	 */
	public void deleteGroup(String groupId, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("groupId", groupId);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"deleteGroup")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Sends the user and group IDs together to the outOfGroup endpoint.
	 */
	public void outOfGroup(String imId, String groupId, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
			data.put("groupId", groupId);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"outOfGroup")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * endTime is forwarded exactly as given; no time format is checked here.
	 */
	public void getChatRecords(String imId, String otherId, String endTime, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
			data.put("otherId", otherId);
			data.put("endTime", endTime);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"getChatRecords")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Posts imId and groupId to listGroup and returns the response body unchanged.
	 */
	public void listGroup(String imId, String groupId, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
			data.put("groupId", groupId);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"listGroup")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Posts only imId, and to the getGroups endpoint.
	 */
	public void getSingle(String imId, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"getGroups")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Looks up one user by imId through the getUserById endpoint.
	 */
	public void getUserById(String imId, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"getUserById")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Builds the payload {"sender", "client", "groupId", "message":{"type", "content",
	 * "expandContent"}, "userName", "headImg"}, where groupId carries chatId. JSONObject.put with
	 * a null value removes the key, so null optional strings such as expandContent or headImg are
	 * left out of the payload.
	 */
	public void sendTextMessage(String imId, String chatId, String content, String type, String userName, String headImg, String expandContent, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("sender", imId);
			data.put("client", CLIENT_TYPE);
			data.put("groupId", chatId);
			JSONObject msg = new JSONObject();
			msg.put("type", type);
			msg.put("content", content);
			msg.put("expandContent", expandContent);
			data.put("message", msg);
			data.put("userName", userName);
			data.put("headImg", headImg);
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"sendMessage")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Sends pushType with both ID lists converted to JSON arrays under imIds and groupIds.
	 */
	public void pushInform(String pushType, ArrayList<String> imIds, ArrayList<String> groupIds, final ImCallback callback) {
		if (callback == null) {
			throw new RuntimeException("ImCallback 参数不能为空");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("pushType", pushType);
			data.put("imIds", new JSONArray(imIds));
			data.put("groupIds", new JSONArray(groupIds));
		} catch (JSONException e) {
			callback.onCallback(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"pushInform")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				callback.onCallback(STATUS_SUCCESS, msg);				
			}
			@Override
			public void fail(String error, int resultCode) {
				callback.onCallback(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * Payload shape: {"imId", "client", "roleType", "pushNode":{"token": rid, "name": PUSH_TAG}}.
	 * All outcomes go to the listener, not to an ImCallback.
	 */
	private void registerIm(String imId, String rid, String roleType) {
		JSONObject data = new JSONObject();
		try {
			data.put("imId", imId);
			data.put("client", CLIENT_TYPE);
			data.put("roleType", roleType);
			JSONObject pushNode = new JSONObject();
			pushNode.put("token", rid);
			pushNode.put("name", PUSH_TAG);
			data.put("pushNode", pushNode);
		} catch (JSONException e) {
			notifyConnect(STATUS_FAIL, e.getMessage());
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("data", data.toString())
				.build();
		Request req = new Request.Builder()
				.url(SERVER_PATH+"register")
				.post(formBody)
				.build();
		HttpAsyncTask task = new HttpAsyncTask(ctx, new HttpCallback() {
			@Override
			public void success(String msg, int resultCode) throws JSONException {
				// This success path, unlike the request methods, parses the response. It needs a
				// JSON object with an integer "status": 200 gives STATUS_SUCCESS with a null
				// error, and any other number gives STATUS_FAIL with a fixed message. A missing or
				// non-numeric status makes getInt throw a JSONException out of success.
				if (new JSONObject(msg).getInt("status") == STATUS_SUCCESS) {
					notifyConnect(STATUS_SUCCESS, null);
				} else {
					notifyConnect(STATUS_FAIL, "IM服务器异常");
				}
			}
			@Override
			public void fail(String error, int resultCode) {
				// Transport or HTTP failures pass the error text from HttpAsyncTask straight
				// through.
				notifyConnect(STATUS_FAIL, error);
			}
		});
		task.execute(req);
	}
	
	/**
	 * The single place where connection results are delivered; when no listener is set, they are
	 * silently dropped.
	 */
	private void notifyConnect(int status, String error) {
		if (mImClientListener != null) {
			mImClientListener.onConnect(status, error);
		}
	}
	
	/**
	 * ImClient 监听类
	 */
	public interface ImClientListener {
		/**
		 * status is STATUS_SUCCESS with a null error, or STATUS_FAIL with a message describing the
		 * failure.
		 */
		public void onConnect(int status, String error);
	}
	
	/**
	 * ImClient 请求回调接口
	 */
	public interface ImCallback {
		/**
		 * status is STATUS_SUCCESS with the raw response body in msg, or STATUS_FAIL with error
		 * text in msg.
		 */
		public void onCallback(int status, String msg);
	}
}
