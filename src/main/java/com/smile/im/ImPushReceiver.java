/*
 * Keeps only JPush custom-message broadcasts and re-sends each one's text under a new action, so
 * receivers need only that action and the "message" extra.
 */
package com.smile.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息中转：把推送的消息内容以 ImClient.MESSAGE_RECEIVED_ACTION 广播出去（extra "message"），
 * 由 YkService 接收处理
 */
public class ImPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(ImClient.MESSAGE_RECEIVED_ACTION);
			// An absent message extra is forwarded as null.
			msgIntent.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			context.sendBroadcast(msgIntent);
		}
	}
}
