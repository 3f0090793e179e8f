/*
 * Turns one report line from the vehicle service into a history event, a sound and an app-wide
 * broadcast. notify parses the line into a HistoryDetail and saves it for each cached vehicle with
 * the same alias. When a command field is present, notify checks its frame bytes, decodes status
 * bits from bytes 5 to 7, and picks a localized event text and a sound by the code in byte 3.
 * Status summaries for query reports go to the Handler as message 2. A broadcast on the
 * com.cyrotor.reportreceiver action then carries either an alarm title or the event text, and the
 * constructor must finish first since it loads the six sounds playSound uses.
 */
package com.cyrotor.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.entity.Vehicle;

import java.util.List;

public class NotifyUtils {
	/**
	 * Context used for string lookup, the audio service, writing reports to storage and sending
	 * the final broadcast.
	 */
	private Context context;
	/**
	 * Receives message 4 when the cached runBack flag is true, and message 2 with an alias and a
	 * status text for query reports.
	 */
	private Handler handler;
	
	/**
	 * Shared by all six sounds; created and loaded once in the constructor.
	 */
	private SoundPool soundPool = null;
	private int beepSoundId;
	private int panicSoundId;
	private int startSoundId;
	private int trunkSoundId;
	private int lockSoundId;
	private int unlockSoundId;
	/**
	 * Report code 20, which is 0x14 in byte 3; it both selects a switch case and triggers the
	 * status summary sent to the handler.
	 */
	public static final int SYSTEM_QUERY_RPT_CODE = 20;
	/**
	 * Report code 169, which is 0xA9 in byte 3.
	 */
	public static final int START_EXIT_RPT_CODE = 169;
	/**
	 * Masks for status byte cmd[5]; each tests one bit, so 0x48 sets carLock and armMode and
	 * leaves the rest false.
	 */
	public static int LOCK_MASK = 0x40;
	public static int RPM_MASK = 0x20;
	public static int TURBO_MASK = 0x10;
	public static int ARM_MASK = 0x08;
	public static int SILENT_MASK = 0x04;
	public static int VALET_MASK = 0x02;
	public static int POWERSTART_MASK = 0x01;
	/**
	 * Masks for status byte cmd[6]; several share bit values with the cmd[5] masks, so only the
	 * byte they are applied to tells them apart.
	 */
	public static int ACC_MASK = 0x80;
	public static int DOOR_MASK = 0x40;
	public static int HOOD_MASK = 0x20;
	public static int ANTI_MASK = 0x10;
	public static int TRUNK_MASK = 0x08;
	public static int SENSOR_TRIGGER_MASK = 0x04;
	public static int SENSOR_WARN_MASK = 0x02;
	public static int HANDBRAKE_MASK = 0x01;
	/**
	 * Masks for the top three bits of cmd[7]; the low five bits, cmd[7] & 0x1F, carry a count from
	 * 0 to 31 that some report codes read.
	 */
	public static int TIMER_START_MASK = 0x20;
	public static int START_READY_MASK = 0x40;
	public static int REMOTE_START_MASK = 0x80;
	
	/**
	 * Initialization
	 * @param context
	 * @param handler 
	 */
	public NotifyUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
		// Up to three samples can play at once on the music stream, the same stream whose volume
		// playSound reads.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		// SoundPool.load is asynchronous, so a play request made before a sample finishes loading
		// may stay silent.
		beepSoundId = soundPool.load(context, R.raw.beep, 1);
		panicSoundId = soundPool.load(context, R.raw.painc, 1);
		startSoundId = soundPool.load(context, R.raw.start, 1);
		trunkSoundId = soundPool.load(context, R.raw.trunk, 1);
		lockSoundId = soundPool.load(context, R.raw.lock, 1);
		unlockSoundId = soundPool.load(context, R.raw.unlock, 1);
	}

	/**
	 * Disassemble the report message
	 *
	 * 解析多种格式的报告信息（数据库查詢，实时通知）：
	 * 1.$EA;682;15/06/08 09:47:33;A;37d4dd9f36e0;9E+06;-2D+02;000000000084000100000000000000000;01;
	 * 2.682;15/06/08 09:47:33;A;37d4dd9f36e0;9E+06;-2D+02;000000000084000100000000000000000;01;
	 *
	 * @param content
	 */
	public void notify(String content){
		// Stays null when the line has too few fields or HistoryDetail rejects them, which sends
		// control to the unknown-format log at the end.
		HistoryDetail historyDetail;
		// Real-time lines carry a $EA; prefix, so every field sits one index later than in
		// database rows.
		if (content.startsWith("$EA;")) {//real
			String[] str = content.split(";");
			try {
				// Fields 1 to 8 are used; a line with fewer than nine split parts throws
				// ArrayIndexOutOfBoundsException, which the catch turns into null.
				historyDetail = new HistoryDetail(str[1], str[2], str[3], str[4], str[5], str[6], str[7], str[8]);
			} catch (Exception e) {
				historyDetail = null;
			}
		} else {//database
			String[] str = content.split(";");
			try {
				// Database rows have one field fewer, so seven fields are passed and the last
				// argument is null.
				historyDetail = new HistoryDetail(str[0], str[1], str[2], str[3], str[4], str[5], str[6], null);
			} catch (Exception e) {
				historyDetail = null;
			}
		}

		// Check if cache contains list of Vehicle
		if (historyDetail != null && MyApp.cache.containsKey("vehicles")) {

			// Get vehicles list from cache
			List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");

			// Each cached vehicle whose alias equals the report's gets the raw line written once,
			// so a duplicated alias writes it twice, and no match writes nothing while processing
			// continues.
			for (Vehicle v : vehicles) {
				if (historyDetail.getDeciveAlias().equals(v.getDiviceAlias())){
					// Save report
					FileUtils.writeToSDCard(context, historyDetail.getDeciveAlias(), content);
				}
			}

			// Set report content
			String reportTitle = "";

			// Message 4 goes out before any decoding whenever runBack is cached as true; a missing
			// key skips it.
			if (MyApp.cache.containsKey("runBack")
					&& (Boolean) MyApp.cache.get("runBack"))
				handler.sendEmptyMessage(4);

			// Command is not empty
			if (!TextUtils.isEmpty(historyDetail.getCommand())) {
				// Takes the 20 characters after the first four of the command field; the checks
				// below read cmd[0] through cmd[9], ten values.
				String command = historyDetail.getCommand().substring(4, 24);
				int[] cmd = CommandUtils.hexStringToBytes(command);
				boolean carLock, rpmError, turboMode, armMode, silentMode, valetMode, powerStart;
				boolean accOn, doorOpen, hoodOpen, antiOn, trunkOn, sensorFullTrigger, sensorWarnAway, handbrakeOn;
				boolean timerStartOn, startReady, remoteStartOn;
				int timerStartDelay = 0, remoteStartTime = 0;

				// From Bit7-->Bit0
				carLock = ((cmd[5] & LOCK_MASK) == LOCK_MASK); 								// Bit6
				rpmError = ((cmd[5] & RPM_MASK) == RPM_MASK); 								// Bit5
				turboMode = ((cmd[5] & TURBO_MASK) == TURBO_MASK); 							// Bit4
				armMode = ((cmd[5] & ARM_MASK) == ARM_MASK); 								// Bit3
				silentMode = ((cmd[5] & SILENT_MASK) == SILENT_MASK); 						// Bit2
				valetMode = ((cmd[5] & VALET_MASK) == VALET_MASK); 							// Bit1
				powerStart = ((cmd[5] & POWERSTART_MASK) == POWERSTART_MASK); 				// Bit0

				accOn = ((cmd[6] & ACC_MASK) == ACC_MASK); 									// Bit7
				doorOpen = ((cmd[6] & DOOR_MASK) == DOOR_MASK); 								// Bit6
				hoodOpen = ((cmd[6] & HOOD_MASK) == HOOD_MASK); 								// Bit5
				antiOn = ((cmd[6] & ANTI_MASK) == ANTI_MASK); 								// Bit4
				trunkOn = ((cmd[6] & TRUNK_MASK) == TRUNK_MASK);
				sensorFullTrigger = ((cmd[6] & SENSOR_TRIGGER_MASK) == SENSOR_TRIGGER_MASK); // Bit2
				sensorWarnAway = ((cmd[6] & SENSOR_WARN_MASK) == SENSOR_WARN_MASK); 			// Bit1
				handbrakeOn = ((cmd[6] & HANDBRAKE_MASK) == HANDBRAKE_MASK); 				// Bit0

				// Listed here in reverse order: bit 5 is timer, bit 6 start-ready, bit 7
				// remote-start. For cmd[7] = 0xA5 this gives timerStartOn and remoteStartOn true,
				// startReady false, and a low-bit count of 5.
				timerStartOn = ((cmd[7] & TIMER_START_MASK) == TIMER_START_MASK); 			// Bit5
				startReady = ((cmd[7] & START_READY_MASK) == START_READY_MASK); 				// Bit6
				remoteStartOn = ((cmd[7] & REMOTE_START_MASK) == REMOTE_START_MASK); 		// Bit7

				// The switch and both summary blocks run only when bytes 0 and 9 match the frame
				// markers, bytes 1 and 2 match the expected addresses and byte 4 equals 3. The
				// alarm-title choice after this block reads cmd[3] whether or not these checks
				// passed.
				if (cmd[0] == MyApp.CMD_SOF && cmd[9] == MyApp.CMD_EOF && cmd[1] == MyApp.CMD_DES_ADDRESS && cmd[2] == MyApp.CMD_SRC_ADDRESS && cmd[4] == 3) {
					// Each case plays one sound and sets the event text. For arm, disarm, lock,
					// unlock, valet and anti-jacking, the status bits choose between success and
					// failed text, so an arm report with bit 3 of cmd[5] clear records a failed
					// arm.
					switch (cmd[3]) {
						case 0x01:
							// Arm
							playSound(lockSoundId);
							if (armMode)
								historyDetail.setEvent(context.getString(R.string.text_event_arm));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_arm_failed));
							break;
						case 0x02: case 0x1B:
							// Disarm
							playSound(unlockSoundId);
							if (!armMode)
								historyDetail.setEvent(context.getString(R.string.text_event_disarm));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_disarm_failed));
							break;
						case 0x03:
							// Lock Door
							playSound(beepSoundId);
							if (carLock)
								historyDetail.setEvent(context.getString(R.string.text_event_lock));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_lock_failed));
							break;
						case 0x04:
							// UnLock Door
							playSound(beepSoundId);
							if (!carLock)
								historyDetail.setEvent(context.getString(R.string.text_event_unlocd));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_unlock_falied));
							break;
						case 0x05:
							// Panic
							playSound(panicSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_panic));
							break;
						case 0x06:
							// Car Finder
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_car_finder));
							break;
						case 0x07:
							// All Door Opens
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_all_door_open));
							break;
						case 0x08:
							// Open Trunk
							playSound(trunkSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_open_trunk));
							break;
						case 0x09:
							// Start Ready
							playSound(startSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_start_ready));
							break;
						case 0x0A:
							// Timer Start 
							playSound(beepSoundId);
							timerStartDelay = cmd[7] & 0x1F;
							historyDetail.setEvent(context.getString(R.string.text_event_timer_start));
							break;
						case 0x0B:
							// Exit Timer Start Mode
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_exit_timer_start));
							break;
						case 0x0C:
							// Valet
							playSound(beepSoundId);
							if (valetMode)
								historyDetail.setEvent(context.getString(R.string.text_event_valet));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_valet_failed));
							break;
						case 0x0D:
							// Exit Valet
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_exit_valet));
							break;
						case 0x0E:
							// CH2 output
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_ch2));
							break;
						case 0x0F:
							// CH3 output
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_ch3));
							break;
						case 0x10:
							// CH4 output
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_ch4));
							break;
						case 0x11:
							// Silent Arm
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_silent_arm));
							break;
						// The constant equals 0x14, so this case sits between 0x11 and 0x15 in
						// numeric order.
						case SYSTEM_QUERY_RPT_CODE:
							// SYSTEM QUERY (ALL)
							playSound(beepSoundId);
							// Low five bits of cmd[7], which the summary below shows as hours; for
							// example, cmd[7] = 0x23 gives 3.
							timerStartDelay = cmd[7] & 0x1F;
							historyDetail.setEvent(context.getString(R.string.text_event_system_query));
							break;
						case 0x15:
							// Temperature query
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_temperature_query));
							break;
						case 0x1C:
							// Stop Alarm
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_stop_alarm));
							break;
						case 0x1E:
							// Panic Stop
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_panic_stop));
							break;
						case 0x1F:
							// ENTER ANTI-JACKING MODE
							playSound(beepSoundId);
							if (antiOn)
								historyDetail.setEvent(context.getString(R.string.text_event_enter_anti));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_enter_anti_failed));
							break;
						case 0x2B:
							// STOP FINDER
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_stop_finder));
							break;
						// Codes 0x2C and 0xAC both count as an alarm trigger. The title chosen for
						// them later names the first cause found, in the order ACC, door, hood,
						// full sensor, warn sensor.
						case 0x2C: case 0xAC:
							// Trigger Alarm
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_trigger_alarm));
							break;
						case 0x3C:
							// No carry pro
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_no_carry_pro));
							break;
						case 0x9F:
							// ENTER ANTI-JACKING MODE
							playSound(beepSoundId);
							if (antiOn)
								historyDetail.setEvent(context.getString(R.string.text_event_enter_anti));
							else
								historyDetail.setEvent(context.getString(R.string.text_event_enter_anti_failed));
							break;
						case 0xA0:
							// Exit Anti-Jacking Mode
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_exit_anti_report));
							break;
						case 0xA8:
							// Remote Start Report
							playSound(startSoundId);
							// When the remote-start bit is clear, this case sets no event text.
							if (remoteStartOn) {
								// Minutes of run time from the low five bits of cmd[7]; 0x85 gives
								// 5.
								remoteStartTime = cmd[7] & 0x1F;
								historyDetail.setEvent(context.getString(R.string.text_event_start_success) + "remoteStartTime:" + String.valueOf(remoteStartTime) + "Min");
							}
							break;
						// 169 is 0xA9, the code right after the remote start report 0xA8.
						case START_EXIT_RPT_CODE:
							// EXIT START REPORT
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_start_exit));
							break;
						case 0xAA:
							// PASS LOCK
							playSound(beepSoundId);
							historyDetail.setEvent(context.getString(R.string.text_event_pass_lock));
							break;
						// Unlisted codes, including the start-condition query 0x29, still beep but
						// set no event text.
						default:
							playSound(beepSoundId);
							break;
					}

					// The summary shows one state from the chain anti-jacking, valet, armed,
					// disarmed. The other texts are appended with no separator, so any spacing
					// comes from the resource strings.
					if (cmd[3] == SYSTEM_QUERY_RPT_CODE) {
						// Show system query info on-the-screen
						int remoteStartMin = cmd[7] & 0x1F;
						StringBuffer sb = new StringBuffer();
						if (antiOn)
							sb.append(context.getString(R.string.msg_jacking_on));
						else if (valetMode)
							sb.append(context.getString(R.string.msg_valet_on));
						else if (armMode)
							sb.append(context.getString(R.string.msg_arm));
						else
							sb.append(context.getString(R.string.msg_disarm));

						// Both remoteStartMin and timerStartDelay come from cmd[7] & 0x1F here, so
						// with both flags set the same number is shown once as minutes and once as
						// hours.
						if (remoteStartOn)
							sb.append(context.getString(R.string.msg_remote_start) + ":" + String.valueOf(remoteStartMin) + "Min");
						if (turboMode)
							sb.append(context.getString(R.string.msg_turbo));
						if (timerStartOn)
							sb.append(context.getString(R.string.msg_timer_start) + ":" + String.valueOf(timerStartDelay) + "H");
						if (!carLock)
							sb.append(context.getString(R.string.msg_door_unlock));
						if (accOn)
							sb.append(context.getString(R.string.msg_acc));
						// A full trigger takes precedence over a warn trigger, so at most one
						// sensor text appears.
						if (sensorFullTrigger)
							sb.append(context.getString(R.string.msg_shock_full_trigger));
						else if (sensorWarnAway)
							sb.append(context.getString(R.string.msg_shock_warn_trigger));
						if (doorOpen)
							sb.append(context.getString(R.string.msg_door_open));
						if (hoodOpen)
							sb.append(context.getString(R.string.msg_hoodopen));
						if (!handbrakeOn)
							sb.append(context.getString(R.string.msg_handbrake_off));

						// Message 2 carries a two-element String array as its obj: the alias, then
						// the summary.
						handler.sendMessage(handler.obtainMessage(2, new String[] { historyDetail.getDeciveAlias(), sb.toString() }));
					}

					// The start-condition reply lists each condition that blocks a start and is
					// sent the same way as the summary, as an empty string when none apply.
					if (cmd[3] == 0x29) {
						// Query Start condition data
						StringBuffer sb = new StringBuffer();
						if (rpmError)
							sb.append(context.getString(R.string.msg_rpm_error));
						if (powerStart)
							sb.append(context.getString(R.string.msg_power_start_error));
						if (doorOpen)
							sb.append(context.getString(R.string.msg_door_open_error));
						if (hoodOpen)
							sb.append(context.getString(R.string.msg_hood_open_error));
						if (!handbrakeOn)
							sb.append(context.getString(R.string.msg_handbrake_off_error));

						handler.sendMessage(handler.obtainMessage(2, new String[] { historyDetail.getDeciveAlias(), sb.toString() }));
					}
				}

				// Alarm trigger
				if (cmd[3] == 0xA8) {
					// Remote start report
					// Do not send notification
				} else if (cmd[3] == 0xAC || cmd[3] == 0x2C) {
					// Trigger alarm
					if (accOn)
						reportTitle = context.getString(R.string.msg_acc_trigger);
					else if (doorOpen)
						reportTitle = context.getString(R.string.msg_door_trigger);
					else if (hoodOpen)
						reportTitle = context.getString(R.string.msg_hood_trigger);
					else if (sensorFullTrigger)
						reportTitle = context.getString(R.string.msg_sensor_full_trigger);
					else if (sensorWarnAway)
						reportTitle = context.getString(R.string.msg_sensor_warn_trigger);
					else
						reportTitle = context.getString(R.string.msg_trigger_alarm);
				} else if (cmd[3] == 0x1F || cmd[3] == 0x9F) {
					// Open jacking
					reportTitle = context.getString(R.string.msg_anti_jack);
				}

			} else {
				// Without a command field only a beep plays, and the event comes from parsing
				// alone.
				playSound(beepSoundId);
			}

			// The title stays empty unless the code was an alarm trigger or anti-jacking; a
			// non-empty title replaces the event text, and either way the alias is appended in
			// parentheses.
			Intent intent = new Intent("com.cyrotor.reportreceiver");
			// Set message event
			if (TextUtils.isEmpty(reportTitle))
				intent.putExtra("content", historyDetail.getEvent() + "(" + historyDetail.getDeciveAlias() + ")");
			else {
				intent.putExtra("content", reportTitle + "(" + historyDetail.getDeciveAlias() + ")");
			}

			// Send broadcast
			context.sendBroadcast(intent);
			// Returning here limits the unknown-format log to lines that did not parse or arrived
			// before the vehicle list was cached.
			return;
		}

		Log.d("unKnown format report", content);
	}

	/**
	 * Push sound notification at the current music stream volume.
	 */
	private void playSound(int soundID) {
		// Volume is the music stream's current level as a fraction of its maximum; the float cast
		// before dividing keeps 7 of 15 at about 0.47 instead of integer 0.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float audioCurrentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Same volume on both channels, priority 0, no loop, normal playback rate.
		soundPool.play(soundID, audioCurrentVolume, audioCurrentVolume, 0, 0, 1);
	}
	
	/**
	 * Convert sign type to unsigned type.
	 * @return
	 */
	public int getUnsignedByte(byte data) {
		// Masking after widening drops the sign extension, so byte -1 becomes 255 and results
		// range from 0 to 255.
		return data & 0xFF;
	}
}
