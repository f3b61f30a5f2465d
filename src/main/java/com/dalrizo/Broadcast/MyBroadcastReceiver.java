/*
 * Logs the extras Bundle of every received broadcast through MyLog.V and takes no other action.
 */
package com.dalrizo.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrizo.util.MyLog;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG="MyBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.V("recive a Broadcast from "+intent.getExtras());
	}

}
