/*
 * Plain holder for one control entry: an id, a resource id, a display name, a command string and
 * an SMS command string, with constructors that fill different subsets. Fields a constructor does
 * not set keep Java defaults, 0 for the ints and null for the strings.
 */
package com.cyrotor.entity;

public class Control {
	private int id;
	private int resId;
	private String name;
	private String command;
	private String smsCmd;

	public Control(String name) {
		this.name = name;
	}

	public Control(int id, int resId, String name) {
		// Every constructor that takes an id routes it through setId while the other fields are
		// assigned directly, so a subclass overriding setId would also change construction.
		this.setId(id);
		this.resId = resId;
		this.name = name;
	}

	public Control(int id, String name, String command, String smsCmd) {
		this.setId(id);
		this.name = name;
		this.command = command;
		this.smsCmd = smsCmd;
	}

	public Control(int id, int resId, String name, String command, String smsCmd) {
		this.setId(id);
		this.resId = resId;
		this.name = name;
		this.command = command;
		this.smsCmd = smsCmd;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getSmsCmd() {
		return smsCmd;
	}

	public void setSmsCmd(String smsCmd) {
		this.smsCmd = smsCmd;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
