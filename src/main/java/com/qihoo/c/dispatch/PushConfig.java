/*
 * Holds one push server address parsed from a dispatcher reply, plus a heartbeat timeout derived
 * from the network type. setNetworkType() looks that timeout up in DispatchSettings, so until it
 * is called the timeout stays 0.
 */
package com.qihoo.c.dispatch;

import android.text.TextUtils;

public class PushConfig {

	private String serverIp;
	private int serverPort;
	private long heartBeatTimeout;
	private String networkType;
	
	public void setServerHost(String serverHost){
	}
	
	public void setServerPort(int serverPort){
		this.serverPort = serverPort;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}
	
	@Override
	public String toString() {
		return "[PushConfig " + String.format("networkType:%s,serverIp:%s,"
				+ "serverPort:%d,HeartBeatTimeOut:%d",networkType,
				serverIp,serverPort,heartBeatTimeout) + "]";
	}

	/**
	 * An empty type is ignored, keeping the previous type and timeout; any type other than wifi or
	 * wap gets the other timeout.
	 */
	public void setNetworkType(String networkType) {
		if(TextUtils.isEmpty(networkType)){
			return;
		}
		this.networkType = networkType;
		if(PushConfig.this.networkType.equals("wifi")){
			setHeartBeatTimeout(DispatchSettings.getInstance().getWifiTimeout());
		}else if(PushConfig.this.networkType.equals("wap")){
			setHeartBeatTimeout(DispatchSettings.getInstance().getWapTimeout());
		}else{
			setHeartBeatTimeout(DispatchSettings.getInstance().getOtherTimeout());
		}
	}

	public long getHeartBeatTimeout() {
		return heartBeatTimeout;
	}

	private void setHeartBeatTimeout(long heartBeatTimeout) {
		this.heartBeatTimeout = heartBeatTimeout;
	}
}
