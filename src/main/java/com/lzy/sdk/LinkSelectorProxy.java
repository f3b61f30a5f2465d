/*
 * Picks the quickest reachable proxy endpoint. chooceUrl expands each address into one socket per
 * filled port and starts a SocketProbeThread for each endpoint. It then waits while the probes
 * report back through recordSocket and the shared count. The first probe to connect fixes
 * selectedSocket, and the wait ends once that happens or every probe has finished.
 */
package com.lzy.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.sdk.ExtendDataMode.AgentAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkSelectorProxy {
	private List<AgentAddress> agent_address;
	private SocketInfo selectedSocket;
	/**
	 * Counter of finished probes, raised by each probe under this object's lock and polled by
	 * chooceUrl; volatile so the polling loop sees each update.
	 */
	volatile int count;

	public LinkSelectorProxy(List<AgentAddress> agent_address) {
		this.agent_address = agent_address;
	}

	// 用地址的IP和指定端口构建SocketInfo，地址为空时返回null
	private static SocketInfo createSocketInfo(AgentAddress address,
			int port) {
		SocketInfo si = null;
		if (address == null) {
			return si;
		}
		si = new SocketInfo();
		si.setIp(address.ip);
		si.setPort(port);
		return si;
	}

	/**
	 * Only the first caller is kept and later successful probes are ignored, so the result is the
	 * connection that finished first.
	 */
	final synchronized void recordSocket(SocketInfo socketInfo) {
		if (this.selectedSocket == null) {
			selectedSocket = socketInfo;
		}
	}

	public SocketInfo chooceUrl(Context context) {
		// 去重
		Map<SocketInfo, String> urlMap = new HashMap<SocketInfo, String>();
		// Keys are SocketInfo objects, so endpoints collapse only where SocketInfo's equals and
		// hashCode treat them as equal; a non-numeric port makes Integer.parseInt throw out of the
		// method.
		for (AgentAddress agent_address_item : agent_address) {
			if (!TextUtils.isEmpty(agent_address_item.port1)) {
				SocketInfo socketInfo = createSocketInfo(agent_address_item,
						Integer.parseInt(agent_address_item.port1));
				if (socketInfo != null) {
					urlMap.put(socketInfo, agent_address_item.ip);
				}
			}
			if (!TextUtils.isEmpty(agent_address_item.port2)) {
				SocketInfo socketInfo = createSocketInfo(agent_address_item,
						Integer.parseInt(agent_address_item.port2));
				if (socketInfo != null) {
					urlMap.put(socketInfo, agent_address_item.ip);
				}
			}
			if (!TextUtils.isEmpty(agent_address_item.port3)) {
				SocketInfo socketInfo = createSocketInfo(agent_address_item,
						Integer.parseInt(agent_address_item.port3));
				if (socketInfo != null) {
					urlMap.put(socketInfo, agent_address_item.ip);
				}
			}
		}
		List<SocketProbeThread> list = new ArrayList<SocketProbeThread>();
		for (SocketInfo socketInfo : urlMap.keySet()) {
			list.add(new SocketProbeThread(this, socketInfo));
		}
		//在所有线程中，选择最快的一个线程
		for (SocketProbeThread socketProbeThread : list) {
			socketProbeThread.start();
		}
		// Example: two addresses with port1 and port2 set give four probes, and the loop stops at
		// the first success or when count reaches 4; with no endpoints it ends at once and returns
		// null.
		while (selectedSocket == null && count < list.size()) {
			try {
				Thread.sleep(50l);
			} catch (Exception e) {
			}
		}
		SocketInfo s = null;
		try {
			s = selectedSocket;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
