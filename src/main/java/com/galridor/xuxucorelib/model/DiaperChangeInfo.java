/*
 * Holds one diaper-change record for a user: a rash level, a suffering duration, the change time
 * and an upload status. CloudService fetches the records whose status is 0, sends them, and marks
 * them synced once the server returns code "1".
 */
package com.galridor.xuxucorelib.model;

import java.io.Serializable;

public class DiaperChangeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/** id */
	private int id;
	/** 用户id */
	private String user_id;
	/** 红屁股等级 */
	private int redRate;
	/** 遭受痛苦持续时间 */
	private long suffering_time;
	/** 更换尿布时间 */
	private long time;
	/** 上传状态，0表示未上传 */
	private int status;
	public int getId() {
		return id;
	}
	/**
	 * Sent to the server as "eczema_probability", written as a decimal string.
	 */
	public int getRedRate() {
		return redRate;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Sent to the server as "torment_time", written as a decimal string.
	 */
	public long getSuffering_time() {
		return suffering_time;
	}
	public long getTime() {
		return time;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRedRate(int redRate) {
		this.redRate = redRate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSuffering_time(long suffering_time) {
		this.suffering_time = suffering_time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
}
