/*
 * Serializable record of one logged device event, holding its raw fields as strings. getLatitude
 * and getLongitude cut fixed character ranges from the location text and convert
 * degrees-and-minutes into decimal degrees. toString builds a multi-line summary: dateFormat
 * converts the stored GMT timestamp to the device's local time, and eventFormat decodes the raw
 * hex command into an event label. When the command is missing or does not decode, the stored
 * event text is shown instead.
 */
package com.cyrotor.entity;

import android.text.TextUtils;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.utils.CommandUtils;
import com.cyrotor.utils.NotifyUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryDetail implements Serializable {
	private static final long serialVersionUID = 8855071427698476293L;
	private String deciveAlias;// 设备名称
	private String sms;// SMS号
	private String date;// 产生的时间
	private String location;// 位置
	private String event;// 事件
	private String speed;// 速度
	private String direction;// 方向
	/**
	 * Selection flag kept apart from the record data; no constructor sets it and toString ignores
	 * it.
	 */
	private boolean select = false;
	private String command;
	
	public HistoryDetail(){
		
	}
	
	public HistoryDetail(String deciveAlias, String sms, String date,
			String location, String event, String speed, String direction, String command) {
		this.deciveAlias = deciveAlias;
		this.sms = sms;
		this.date = date;
		this.location = location;
		this.event = event;
		this.speed = speed;
		this.direction = direction;
		this.command = command;
	}

	public String getDeciveAlias() {
		return deciveAlias;
	}

	public void setDeciveAlias(String deciveAlias) {
		this.deciveAlias = deciveAlias;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Takes characters 1 to 9 of the location, skipping the first, as the latitude text. A minus
	 * sign is added when an "S" appears anywhere in the location. A null location, or one shorter
	 * than 10 characters, throws here because this is outside the try block in the converter.
	 */
	public float getLatitude() {
		String strLatTemp = "";
		if(location.contains("S")){
			strLatTemp = "-" + location.substring(1, 10);
		}else{
			strLatTemp = location.substring(1, 10);
		}
		return locationStringToDouble(strLatTemp);
	}

	/**
	 * Takes characters 11 to 20 as the longitude text, negated when a "W" appears anywhere in the
	 * location. The location must be at least 21 characters long.
	 */
	public float getLongitude() {
		String strLngTemp = "";
		if (location.contains("W")) {
			strLngTemp = "-" + location.substring(11, 21);
		} else {
			strLngTemp = location.substring(11, 21);
		}

		return locationStringToDouble(strLngTemp);
	}

	/**
	 * Splits the text at the dot: the two digits before it plus the fraction are minutes, and
	 * everything earlier is degrees. Example: for "2230.5000" the dot is at index 4, the minutes
	 * are 30.5 and 30.5 / 60 = 0.5083, the degrees are 22, and the result is 22.5083.
	 */
	private float locationStringToDouble(String source_string) {
		float targ_data = 0;
		try {
			int index = source_string.indexOf(".");
			String min_string = source_string.substring(index - 2,
					source_string.length());
			String degree_string = source_string.substring(0, index - 2);
			// 先将分转换成度
			float min_data = Float.parseFloat(min_string) / 60;
			float degree_data = Float.parseFloat(degree_string);
			// 然后加起来
			if (degree_data < 0) {
				// 当为负数的时候
				targ_data = -degree_data + min_data;
				// Adding the minutes to the magnitude and negating afterwards keeps them on the
				// same side of zero: -22 with 30.5 minutes gives -22.5083, whereas plain addition
				// would give -21.4917.
				targ_data = -targ_data;
			} else {
				targ_data = degree_data + min_data;
			}
		} catch (Exception e) {

		}
		// Any failure leaves 0, for example a text with no dot, where substring gets a negative
		// index, or digits that do not parse.
		return targ_data;

	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public String toString() {
		// Writes one "Label:value" line per field, with no newline after the final Event line. A
		// null field is appended as the text "null".
		StringBuilder str = new StringBuilder();

		str.append("Device:");
		str.append(deciveAlias);
		str.append("\n");

		str.append("Date/Time:");
		str.append(dateFormat(date));
		str.append("\n");

		str.append("Location:");
		str.append(location);
		str.append("\n");

		str.append("Speed:");
		str.append(speed);
		str.append("\n");

		str.append("Direction:");
		str.append(direction);
		str.append("\n");
		
		str.append("Event:");
		str.append(eventFormat(this));
		
		return str.toString();
	}
	
	/**
	 * The output pattern follows MyApp.hour24Format, either 24-hour or 12-hour with AM/PM. The
	 * input is parsed as dd/MM/yyyy HH:mm:ss in GMT and reformatted in the default zone, so
	 * 13:05:00 becomes 09:05:00 PM in a GMT+8 zone with 12-hour output. If parsing fails, the
	 * stack trace is printed and the original string is returned unchanged; null is returned as
	 * null.
	 */
	private String dateFormat(String GMTDate){
		SimpleDateFormat format = null;
		if(MyApp.hour24Format){
			format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
		}else{
			format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a",Locale.ENGLISH);
		}
		
		if(GMTDate != null){
			try {
				SimpleDateFormat gmtFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
				gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				Date result_date = gmtFormat.parse(GMTDate);
				long result_time = result_date.getTime();
				format.setTimeZone(TimeZone.getDefault());
				GMTDate = format.format(result_time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return GMTDate;
	}
	/**
	 * Decodes the raw command only when it is non-empty and its bytes form a frame with the
	 * expected start, end, destination and source values. Otherwise, or when the code has no
	 * label, it returns the stored event text.
	 */
	private String eventFormat(HistoryDetail detail){
		if (!TextUtils.isEmpty(detail.getCommand())) {
			// Hex characters 4 to 23 give the 10 values checked below, index 0 to 9. A command
			// shorter than 24 characters throws here.
			String command = detail.getCommand().substring(4, 24);
			int[] bytes = CommandUtils.hexStringToBytes(command);
			boolean accOn = false;//ACC on
			boolean doorOpen = false;//Door open
			boolean hoodOpen = false;//Hood open
			boolean sensorFullTrigger = false;//Sensor_Full trigger
			boolean sensorWarnAway = false;//Sensor_Warn_Away
			// Byte 6 holds the status flags; each test needs every bit of its mask to be set, not
			// just one of them.
			if ((bytes[6] & NotifyUtils.ACC_MASK) == NotifyUtils.ACC_MASK){
				accOn = true;
			}
			if ((bytes[6] & NotifyUtils.DOOR_MASK) == NotifyUtils.DOOR_MASK){
				doorOpen = true;
			}
			if ((bytes[6] & NotifyUtils.HOOD_MASK) == NotifyUtils.HOOD_MASK){
				hoodOpen = true;
			}
			if ((bytes[6] & NotifyUtils.SENSOR_TRIGGER_MASK) == NotifyUtils.SENSOR_TRIGGER_MASK){
				sensorFullTrigger = true;
			}
			if ((bytes[6] & NotifyUtils.SENSOR_WARN_MASK) == NotifyUtils.SENSOR_WARN_MASK){
				sensorWarnAway = true;
			}
			// 包头 12, 包尾 13, 命令 3, 标签 2
			if (bytes[0] == MyApp.CMD_SOF
					&& bytes[9] == MyApp.CMD_EOF
					&& bytes[1] == MyApp.CMD_DES_ADDRESS
					&& bytes[2] == MyApp.CMD_SRC_ADDRESS) {
				// Byte 3 is the event code; most codes map straight to a fixed English label.
				switch (bytes[3]) {
				case 1: // 已布防
					return "Arm";

				case 2: // 撤防
					return "Disarm";

				case 3: // 上锁
					return "Lock";

				case 4: // 解锁
					return "Unlock";

				case 5: // Panic
					return "Panic";

				case 6: // 寻车
					return "Car finder";

				case 7: // 所有门开
					return "All door open";

				case 8: // 打开Trunk
					return "Open trunk";

				case 9: // 发动机准备
					return "Start ready";

				case 10: // 定时启动
					return "Timer start";

				case 11: // 远程启动后不进入车内
					return "Exit timer start";

				case 12: // Valet
					return "Valet";

				case 13:// Exit Valet
					return "Exit valet";
				case 14:	//CH2
					return "Ch2";
					
				case 15:	//CH3
					return "Ch3";
					
				case 16:	//CH4
					return "Ch4";
					
				case 17:
					return "Silent arm with shock sensor bypass";
					
					
				case NotifyUtils.SYSTEM_QUERY_RPT_CODE:
					return "Status query";
					
				case 21:
					return "Temperature query";
					
				case 28:     // Stop alarm
					return "Stop alarm";

				case 30:     // Panic_stop
					return "Panic_stop";
					
					
					
				case 31:    //Enter_Anti
					return "Enter_anti";

				case 159:   //Enter_anti
					return "Enter_anti"; 
					
				case NotifyUtils.START_EXIT_RPT_CODE:     //Start_exit
					return "Start exit";

				case 160:   //Exit_anti_report
					return "Exit_anti_report";

				case 43:    //Stop_Finder
					return "STOP_FINDER";
					
				case 170:     //Pass_lock
					return "Pass_lock";
					
				case 60:   //No carry PRO
					return "NO_CARRY_PRO";

				default:
					// Codes 172 and 44 are alarm triggers. The message follows the first flag set,
					// checked in the order ACC, door, hood, full sensor, warn sensor, so ACC wins
					// when both ACC and the door are flagged. With no flag set, the generic
					// trigger message is returned.
					if (bytes[3] == 172 || bytes[3] == 44) {
						if(accOn){
							return MyApp.getInstance().getString(R.string.msg_acc_trigger);
						}else if(doorOpen){
							return MyApp.getInstance().getString(R.string.msg_door_trigger);
						}else if(hoodOpen){
							return MyApp.getInstance().getString(R.string.msg_hood_trigger);
						}else if(sensorFullTrigger){
							return MyApp.getInstance().getString(R.string.msg_sensor_full_trigger);
						}else if(sensorWarnAway){
							return MyApp.getInstance().getString(R.string.msg_sensor_warn_trigger);
						}
						return MyApp.getInstance().getString(R.string.msg_trigger_alarm);
					} else if (bytes[3] == 31 || bytes[3] == 159) {
						return MyApp.getInstance().getString(R.string.msg_anti_jack);
					}
					break;
				}
				// Unmatched codes fall through to the stored event text.
				return detail.getEvent();
			} 
		}
		return detail.getEvent();
	}
}
