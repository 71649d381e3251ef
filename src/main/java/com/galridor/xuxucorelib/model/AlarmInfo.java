package com.galridor.xuxucorelib.model;

import java.io.Serializable;

/**
 * One wetness alarm for a user (a row of t_alarminfo): the reading that raised it, the window
 * minimum it was measured against, its type and its upload status.
 */
public class AlarmInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/** id */
	private int id;
	/** 用户id */
	private String user_id;
	/** 温度 */
	private int temperature;
	/** 湿度 */
	private int humidity;
	/** 报警时间 */
	private long time;
	/** 报警类型 */
	private int type;
	/** 窗口最小温度 */
	private int temperature_min;
	/** 窗口最小湿度 */
	private int humidity_min;
	/** 最小值时间 */
	private long time_min;
	/** 上传状态，0表示未上传 */
	private int status;
	public int getHumidity() {
		return humidity;
	}
	public int getHumidity_min() {
		return humidity_min;
	}
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public int getTemperature() {
		return temperature;
	}
	public int getTemperature_min() {
		return temperature_min;
	}
	public long getTime() {
		return time;
	}
	public long getTime_min() {
		return time_min;
	}
	public int getType() {
		return type;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
	public void setHumidity_min(int humidity_min) {
		this.humidity_min = humidity_min;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	public void setTemperature_min(int temperature_min) {
		this.temperature_min = temperature_min;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setTime_min(long time_min) {
		this.time_min = time_min;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
