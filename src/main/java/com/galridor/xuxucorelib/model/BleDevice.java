package com.galridor.xuxucorelib.model;

/**
 * A sensor seen in a scan: its advertised name, MAC address, signal strength and the status text
 * the connect list shows for it.
 */
public class BleDevice {
	/** 设备名称 */
	private String bleName;
	/** mac地址 */
	private String bleMacAddr;
	/** 信号强度 */
	private int rssi;
	/** 连接状态 */
	private String status;
	public String getBleMacAddr() {
		return bleMacAddr;
	}
	public String getBleName() {
		return bleName;
	}
	public int getRssi() {
		return rssi;
	}
	public String getStatus() {
		return status;
	}
	public void setBleMacAddr(String bleMacAddr) {
		this.bleMacAddr = bleMacAddr;
	}
	public void setBleName(String bleName) {
		this.bleName = bleName;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
