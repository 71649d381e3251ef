/*
 * Holds one stored temperature and humidity reading for a user: an id, the user id, an alarm flag
 * that starts at 0, and a time. CloudService reads lists of these and sends humidity, temperature
 * and the formatted time; the time is picked against a cutoff taken from System.currentTimeMillis.
 */
package com.galridor.xuxucorelib.model;

import java.io.Serializable;

public class DataInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 录入id */
	private int id;
	/** 用户id */
	private String user_id;
	/** 湿度 */
	private int humidity;

	/** 温度 */
	private int temperature;
	/** 报警标识 */
	private int isAlarming = 0;
	/** 录入时间 */
	private long time;
	public int getHumidity() {
		return humidity;
	}
	public int getId() {
		return id;
	}
	public int getIsAlarming() {
		return isAlarming;
	}
	public int getTemperature() {
		return temperature;
	}
	public long getTime() {
		return time;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsAlarming(int isAlarming) {
		this.isAlarming = isAlarming;
	}
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	

}
