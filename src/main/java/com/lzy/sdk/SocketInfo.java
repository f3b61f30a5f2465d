package com.lzy.sdk;

/**
 * One ip/port pair to probe. Equal when ip and port are, so LinkSelectorProxy can de-duplicate
 * them as HashMap keys.
 */
public class SocketInfo {
	private String ip;
	private int port;
	// 连接耗时(ms)
	private long usetime;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsetime(long usetime) {
		this.usetime = usetime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SocketInfo)) {
			return false;
		}
		SocketInfo other = (SocketInfo) o;
		return port == other.port && (ip == null ? other.ip == null : ip.equals(other.ip));
	}

	@Override
	public int hashCode() {
		return 31 * (ip == null ? 0 : ip.hashCode()) + port;
	}
}
