/*
 * Holds the server address, port and ids for a file upload plus its status; each String getter
 * turns null into an empty string and keeps it.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

public class UploadInfo implements Serializable{

	private static final long serialVersionUID = -9190653597578236310L;
	private String serverIP;
	private String port;
	private String upID;
	private String netFID;
	/**
	 * A plain int with no named values here; it is 0 until setStatus is called.
	 */
	private int status;
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	
	public String getServerIP() {
		if(serverIP == null)
			serverIP = "";
		return serverIP;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getPort() {
		if(port == null)
			port = "";
		return port;
	}
	
	public void setUpID(String upID) {
		this.upID = upID;
	}
	
	public String getUpID() {
		if(upID == null)
			upID = "";
		return upID;
	}
	
	
	public void setNetFID(String vID) {
		netFID = vID;
	}
	public String getNetFID() {
		if(netFID == null)
			netFID = "";
		return netFID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int vStatus) {
		status = vStatus;
	}
	
	
}
