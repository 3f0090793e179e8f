/*
 * Serializable record for one registered device: its id, SIM number, password, type, alias and a
 * status string. The three-argument constructor leaves SIM, password and status null. The three
 * six-character status constants are offered for callers, but no code here compares status against
 * them.
 */
package com.cyrotor.entity;

import java.io.Serializable;

public class Vehicle implements Serializable {
	private static final long serialVersionUID = 2896010045741723996L;
	private String diviceId;// 设备ID号
	private String SIM;// 设备SIM卡号
	private String pwd;// 设备密码
	private String diviceType;// 设备型号
	private String diviceAlias;// 设备的别名
	private String status;
	
	/**
	 * Public constants for the status field; this class never assigns or checks them itself.
	 */
	public final static String STATUS_0 = "000000";
	public final static String STATUS_E = "FFFFFE";
	public final static String STATUS_F = "FFFFFF";
	
	public Vehicle(String diviceId,String diviceAlias,String diviceType){
		this.diviceId = diviceId;
		this.diviceAlias = diviceAlias;
		this.diviceType = diviceType;
	}

	public Vehicle(String diviceId, String SIM, String pwd,
			String diviceType, String diviceAlias, String status) {
		this.diviceId = diviceId;
		this.SIM = SIM;
		this.pwd = pwd;
		this.diviceType = diviceType;
		this.diviceAlias = diviceAlias;
		this.status = status;
	}

	public String getDiviceAlias() {
		return diviceAlias;
	}

	public void setDiviceAlias(String diviceAlias) {
		this.diviceAlias = diviceAlias;
	}

	public String getDiviceId() {
		return diviceId;
	}

	public void setDiviceId(String diviceId) {
		this.diviceId = diviceId;
	}

	public String getDiviceType() {
		return diviceType;
	}

	public void setDiviceType(String diviceType) {
		this.diviceType = diviceType;
	}

	public String getSIM() {
		return SIM;
	}

	/**
	 * The parameter differs from the field only in letter case, so the assignment reaches the
	 * field without needing this.
	 */
	public void setSIM(String sIM) {
		SIM = sIM;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
