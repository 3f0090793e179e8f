/*
 * Feeds a list view with history entries shown in reverse of the order they were passed in.
 * getView converts each entry's date from GMT to local time, runs check to decode the entry's hex
 * command, which may replace the event text and decides whether the row is drawn red, and binds
 * the row's checkbox to the entry's select flag. getSelectData later collects the entries whose
 * flags the checkboxes toggled. Both check and the click listener write into the same
 * HistoryDetail objects the caller passed in, so the decoded event text and selection persist on
 * those objects.
 */
package com.cyrotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.utils.CommandUtils;
import com.cyrotor.utils.NotifyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryDetailAdapter extends BaseAdapter {

	private List<HistoryDetail> data = new ArrayList<HistoryDetail>();
	private LayoutInflater inflater;

	/**
	 * Bit masks for the status byte; check reads the masks with the same names from NotifyUtils.
	 */
	public final static int REMOTE_START_MASK   = 0x80;
	public final static int ACC_MASK            = 0x80;
	public final static int SILENT_MASK         = 0x04;
	public final static int ARM_MASK            = 0x08;
	public final static int TRUNK_MASK          = 0x08;
	public final static int POWERSTART_MASK     = 0x01;
	public final static int DOOR_MASK           = 0x40;
	public final static int HANDBRAKE_MASK      = 0x01;
	public final static int RPM_MASK            = 0x20;
	public final static int TURBO_MASK          = 0x10;
	public final static int ANTI_MASK           = 0x10;
	public final static int VALET_MASK          = 0x02;
	public final static int LOCK_MASK           = 0x40;
	public final static int HOOD_MASK           = 0x20;
	public final static int START_READY_MASK    = 0x40;
	public final static int TIMER_START_MASK    = 0x20;
	public final static int SENSOR_TRIGGER_MASK = 0x04;
	public final static int SENSOR_WARN_MASK 	= 0x02;

	public static final String STOP_ALARM = "Stop alarm";
	public static final String PANIC_STOP = "Panic_stop";
	public static final String ENTER_ANTI = "Enter_anti";
	public static final String EXIT_ANTI_REPORT = "Exit_anti_report";
	public static final String ENTER_ANTI_REPORT = "Enter_anti_report";
	public static final String PASS_LOCK = "Pass_lock";
	public static final String NO_CARRY_PRO = "NO_CARRY_PRO";
	public static final String STOP_FINDER = "STOP_FINDER";
	public static final String SILENT_ARM = "Silent arm with shock sensor bypass";

	private Context context;
	/**
	 * Copies in reverse, so a list [a, b, c] is shown as c, b, a. Only references are copied, so
	 * changes to an entry's event or select flag are visible through the caller's list too.
	 */
	public HistoryDetailAdapter(Context context, List<HistoryDetail> list){
		int listSize = list.size();
		for(int i = 0; i < listSize; i ++){
			data.add(list.get(listSize - 1 - i));
		}
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final HistoryDetail detail = data.get(position);

		ViewHolder holder;
		// A recycled row still carries the colors, checked state and status visibility of the
		// entry it last showed, so the else branch resets them before binding; a freshly inflated
		// row starts from the layout's defaults.
		if(v == null){
			v = inflater.inflate(R.layout.item_detail, null);

			holder = new ViewHolder();

			holder.date = (TextView)v.findViewById(R.id.textView_date);
			holder.event = (TextView)v.findViewById(R.id.textView_event);
			holder.status = (TextView)v.findViewById(R.id.textView_status);
			holder.box = (CheckBox)v.findViewById(R.id.checkBox);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			holder.date.setTextColor(Color.WHITE);
			holder.event.setTextColor(Color.WHITE);
			holder.box.setChecked(false);
			holder.status.setVisibility(View.GONE);
		}

		holder.date.setText(dateFormat(detail.getDate()));
		// check has to run before the event text is set, because it may overwrite the entry's
		// event with a decoded label; it returns true for the alarm-type codes, which are drawn
		// red.
		if(check(detail, holder.status)){
			holder.date.setTextColor(Color.RED);
			holder.event.setTextColor(Color.RED);
		}
		holder.event.setText(detail.getEvent());

		// The listener flips the entry's own flag instead of reading the box, so the box and the
		// flag stay in step only because the box is first set from the flag and each click toggles
		// both.
		holder.box.setChecked(detail.isSelect());
		holder.box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detail.setSelect(!detail.isSelect());
			}
		});
		return v;
	}
	
	class ViewHolder{
		public TextView status;
		public TextView date;
		public TextView event;
		public CheckBox box;
	}

	/**
	 * Returns the checked entries in displayed order, or an empty list when none are checked.
	 */
	public ArrayList<HistoryDetail> getSelectData(){
		ArrayList<HistoryDetail> list = new ArrayList<HistoryDetail>();
		for(HistoryDetail d : data){
			if(d.isSelect()){
				list.add(d);
			}
		}
		return list;
	}

	/**
	 * Parses the text as wall-clock time, adds the device zone's offset at that instant and
	 * formats it back in the same pattern, so for a zone two hours ahead 22:30:00 becomes 00:30:00
	 * on the following day. If parsing fails the input string is returned unchanged.
	 */
	private String dateFormat(String GMTDate){
		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
		
		try {
			date = sdf.parse(GMTDate);
			TimeZone tz = TimeZone.getDefault();	
			int offset=tz.getOffset(date.getTime());	
			long timeInLong =date.getTime()+offset;
			date=new Date(timeInLong);
			GMTDate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return GMTDate;
	}

	/**
	 * Returns false for an empty command, a frame whose marker bytes do not match, or a code not
	 * listed below; in those cases the entry's event is left as it was stored.
	 */
	private boolean check(HistoryDetail detail, TextView textView){
		if (!TextUtils.isEmpty(detail.getCommand())) {
			// Skips the first four hex characters and takes the next 20, from which cmd[0] to
			// cmd[9] are read; a command shorter than 24 characters makes substring throw
			// StringIndexOutOfBoundsException.
			String command = detail.getCommand().substring(4, 24);
			int[] cmd = CommandUtils.hexStringToBytes(command);

			// All status flags come from cmd[6]; they only affect the result for the trigger codes
			// 0x2C and 0xAC.
			boolean led_ACC = (cmd[6] & NotifyUtils.ACC_MASK) == NotifyUtils.ACC_MASK;
			boolean led_Door = (cmd[6] & NotifyUtils.DOOR_MASK) == NotifyUtils.DOOR_MASK;
			boolean led_Hood = (cmd[6] & NotifyUtils.HOOD_MASK) == NotifyUtils.HOOD_MASK;
			boolean led_SensorFull = (cmd[6] & NotifyUtils.SENSOR_TRIGGER_MASK) == NotifyUtils.SENSOR_TRIGGER_MASK;
			boolean led_SensorAway = (cmd[6] & NotifyUtils.SENSOR_WARN_MASK) == NotifyUtils.SENSOR_WARN_MASK;
			// Frame layout: SOF, destination, source, command type, ..., EOF
			if ((cmd[0]==MyApp.CMD_SOF) && (cmd[9]==MyApp.CMD_EOF) && (cmd[1]==MyApp.CMD_DES_ADDRESS) && (cmd[2]==MyApp.CMD_SRC_ADDRESS)){ 
		   		 // Cases that end in break set a label but leave the row white; cases that return
		   		 // true also turn it red.
		   		 switch(cmd[3]){
		   		case 0x01:
		   			 detail.setEvent(context.getString(R.string.text_event_arm));
		   			 break;
		   		case 0x02:
				    detail.setEvent(context.getString(R.string.text_event_disarm));
				    break;
				case 0x03:
					detail.setEvent(context.getString(R.string.text_event_lock));
				    break;
				case 0x04:
					detail.setEvent(context.getString(R.string.text_event_unlocd));
				    break;
				case 0x05:
					detail.setEvent(context.getString(R.string.text_event_panic));
				    break;
				case 0x06:
					detail.setEvent(context.getString(R.string.text_event_car_finder));
				    break;
				case 0x07:
					detail.setEvent(context.getString(R.string.text_event_all_door_open));
				    break;
				case 0x08:
					detail.setEvent(context.getString(R.string.text_event_open_trunk));
				    break;
				case 0x09:
					detail.setEvent(context.getString(R.string.text_event_start_ready));
				    break;
				case 0x0A:
					detail.setEvent(context.getString(R.string.text_event_timer_start));
				    break;
				case 0x0B:
					detail.setEvent(context.getString(R.string.text_event_exit_timer_start));
				    break;
				case 0x0C:
					detail.setEvent(context.getString(R.string.text_event_valet));
				    break;
				case 0x0D:
					detail.setEvent(context.getString(R.string.text_event_exit_valet));
				    break;
				case 0x0E:
					detail.setEvent(context.getString(R.string.text_event_ch2));
				    break;
				case 0x0F:
					detail.setEvent(context.getString(R.string.text_event_ch3));
				    break;
				case 0x10:
					detail.setEvent(context.getString(R.string.text_event_ch4));
				    break;
				case 0x11:
					detail.setEvent(context.getString(R.string.text_event_silent_arm));
				    return true;
				case NotifyUtils.SYSTEM_QUERY_RPT_CODE:
					detail.setEvent(context.getString(R.string.text_event_system_query));
				    break;
                case 0x15:
	                detail.setEvent(context.getString(R.string.text_event_temperature_query));
                    break;
				case 0x1C:
					detail.setEvent(context.getString(R.string.text_event_stop_alarm));
				    return true;
				case 0x1E:
					detail.setEvent(context.getString(R.string.text_event_panic_stop));
				    return true;
                case 0x1f:
                	detail.setEvent(context.getString(R.string.text_event_enter_anti));
                    return true;
				case 0x2B:
					detail.setEvent(context.getString(R.string.text_event_stop_finder));
				    return true;
				case 0x3C:
					detail.setEvent(context.getString(R.string.text_event_no_carry_pro));
				    return true;
				case 0x9F:
					detail.setEvent(context.getString(R.string.text_event_enter_anti));
				    return true;
				case 0xA0:
					detail.setEvent(context.getString(R.string.text_event_exit_anti_report));
				    return true;
                case NotifyUtils.START_EXIT_RPT_CODE:
                    detail.setEvent(context.getString(R.string.text_event_start_exit));
                    break;
				case 0xAA:
					detail.setEvent(context.getString(R.string.text_event_pass_lock));
					return true;
				case 0x2C:
				// The first set flag in the order ACC, door, hood, full sensor, warn sensor names
				// the trigger, so when both the ACC and door bits are set only the ACC message is
				// shown; with none set the generic alarm message is used.
				case 0xAC: {
			 	   	String event;

			 	   	if (led_ACC) {
			 	   		event = MyApp.getInstance().getString(R.string.msg_acc_trigger);
			 	   	} else if (led_Door) {
			 	   		event = MyApp.getInstance().getString(R.string.msg_door_trigger);
			 	   	} else if (led_Hood) {
			 	   		event = MyApp.getInstance().getString(R.string.msg_hood_trigger);
			 	   	} else if (led_SensorFull) {
			 	   		event = MyApp.getInstance().getString(R.string.msg_sensor_full_trigger);
			 	   	} else if (led_SensorAway) {
			 	   		event = MyApp.getInstance().getString(R.string.msg_sensor_warn_trigger);
			 	   	} else {
			 	   		event = MyApp.getInstance().getString(R.string.msg_trigger_alarm);
			 	   	}

			 	   	detail.setEvent(event);

			 	   	return true;
				}
		   		 }

		   	}
		}
		return false;
	}

	/**
	 * Widens a signed byte to the range 0 to 255; for example (byte) 0xAC, which is -84, becomes
	 * 172.
	 */
	public int getUnsignedByte(byte data){
		return data &0xFF;
	}
}
