/*
 * Measures how long a plain TCP connect to one endpoint takes, stores the time on its SocketInfo
 * and offers it to the LinkSelectorProxy. It counts itself finished in a finally block, so a
 * failed connect still lets chooceUrl's wait end.
 */
package com.lzy.sdk;

import android.util.Log;

import java.net.Socket;
import java.util.Date;

final class SocketProbeThread extends Thread {
	private LinkSelectorProxy linkSelector;
	private SocketInfo socketInfo;

	public SocketProbeThread(LinkSelectorProxy linkSelector,
			SocketInfo socketInfo) {
		super();
		this.linkSelector = linkSelector;
		this.socketInfo = socketInfo;
	}

	@Override
	public final void run() {
		if (socketInfo == null) {
			return;
		}
		// 测试Socket
		String msg = socketInfo.getIp() + ":" + socketInfo.getPort();
		try {
			Date start = new Date();
			Socket socket = new Socket(socketInfo.getIp(), socketInfo.getPort());
			SDKManager.g_IsOpenVPN = true;
			Date end = new Date();
			// Elapsed wall-clock milliseconds: a start at 1000 and an end at 1042 give 42.
			long useTime = (end.getTime() - start.getTime());
			msg += "/" + useTime;
			socketInfo.setUsetime(useTime);
			socket.close();
			linkSelector.recordSocket(socketInfo);
			Log.e("test", "msg = " + msg);
		} catch (Exception e) {
			msg += "|" + e;
		} finally {
			// Uses the same monitor as recordSocket, so concurrent probes never lose an increment.
			synchronized (linkSelector) {
				linkSelector.count++;
			}
		}
	}

}
