/*
 * Reply of the agent-address request. Ports stay strings until they are probed.
 */
package com.lzy.sdk;

import java.util.List;

/**
 * 代理地址列表，每个地址最多有三个端口
 */
public class ExtendDataMode {
	public List<AgentAddress> agent_address;

	public static class AgentAddress {
		public String ip;
		public String port1;
		public String port2;
		public String port3;
	}
}
