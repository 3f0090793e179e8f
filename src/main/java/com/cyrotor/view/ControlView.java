/*
 * A tappable tile for one vehicle command. A tap plays a click, checks the network and the cached
 * vehicle list, then asks which vehicle to use or asks for confirmation, and sends. sendCommand
 * reads the preference under the auto-update-frequency key: "0" writes a text frame through
 * SocketUtils and reports it to the handler, while any other value sends the command's SMS text to
 * the vehicle's SIM. Socket frames come in two forms, 502 and 511, picked by command name, vehicle
 * status and the bit test in check.
 */
package com.cyrotor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.Control;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.utils.CommandUtils;
import com.cyrotor.utils.DialogUtils;
import com.cyrotor.utils.HttpUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketUtils;
import com.cyrotor.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlView extends LinearLayout implements View.OnClickListener {

	private Control control;

	private Context context;

	private ImageView imageView;

	private TextView textView;

	private SoundPool soundPool = null;

	private int soundId;
	
	private int position = 0;

	private SharedPreferences settings;

	private String key;
	
	/**
	 * Keyed by command name; get502Content prefers a matching entry's command code over the one in
	 * the Control passed in. Two names may share codes: Anti-car jacking and Immobilise ON both
	 * use XA5.
	 */
	private static Map<String, Control> map = new HashMap<String, Control>();
	
	private Handler handler;
	
	private String username;
	
	private String password;
	
	static{
		map.put("Request Position", new Control(0, "Request Position", "Y01", null));
		map.put("Arm", new Control(1, "Arm", "XA3", "*1234*01#"));
		map.put("Disarm", new Control(2, "Disarm", "XA6", "*1234*02#"));
		map.put("Trunk", new Control(3, "Trunk", "XA7", "*1234*03#"));
		map.put("Panic", new Control(8, "Panic", "XA4", "*1234*08#"));
		map.put("Anti-car jacking", new Control(9, "Anti-car jacking", "XA5", "*1234*09#"));
		map.put("Immobilise ON", new Control(1, "Immobilise ON", "XA5", "*1234*09#"));
		map.put("Immobilise OFF", new Control(2, "Immobilise OFF", "XA6", "*1234*02#"));
	}
	

	public ControlView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		View v = LayoutInflater.from(context).inflate(R.layout.view_control, this);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		textView = (TextView) v.findViewById(R.id.textView);

		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		soundId = soundPool.load(context, R.raw.tap, 1);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		key = getResources().getString(R.string.auto_update_frequency_key);
		
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
		// Read once when the view is built, so frames sent later use these values even if the
		// stored credentials change.
		username = helper.getString("username", null);
		password = helper.getString("password", null);
	}

	public void setControl(Handler handler , Control control) {
		if (control != null) {
			this.control = control;
			this.handler = handler;
			imageView.setImageResource(control.getResId());
			textView.setText(control.getName());
			setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		playSound(soundId);
		
		if(!HttpUtils.isNetworkAvailable(context)){
			Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
			return;
		}
		
		@SuppressWarnings("unchecked")
		List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
		// The list comes from MyApp.cache. With one vehicle the confirmation shows directly; with
		// several the user picks one first.
		if (vehicles == null || vehicles.size() == 0){
			ToastUtils.show(context, R.string.msg_please_update );
			return;
		} 
		if (vehicles.size() > 1){
			showSingleChoiceDialog(context, vehicles , control);
		} else {
			showControlDialog(vehicles.get(0) , control);
		} 

	}
	

	public void showSingleChoiceDialog(Context context, final List<Vehicle> vehicles ,final Control control) {
		
		// position outlives each dialog, so it is reset to match the default checked item 0.
		// Pressing OK without touching the list sends to the first vehicle.
		position = 0;
		String[] strs = new String[vehicles.size()];
		for (int i = 0; i < strs.length; i ++){
			strs[i] = vehicles.get(i).getDiviceAlias();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("Select Vehicle").setCancelable(false);

		builder.setSingleChoiceItems(strs, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						position = which;
					}
				});

		builder.setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(vehicles.get(position),control);
					}
				});

		builder.setNegativeButton(R.string.text_cancel, null);
		builder.show();

	}

	private void playSound(int soundId) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The cast makes this a float division: a stream volume of 7 out of 15 plays at about
		// 0.47, not 0.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	public void showControlDialog(final Vehicle vehicle, final Control command) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.text_notice);
		builder.setMessage(context.getString(R.string.msg_control_notice) + " " + command.getName() + " ?");
		builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(vehicle, command);
					}
				}).setNegativeButton(R.string.text_no, null).show();
	}

	public void sendCommand(Vehicle vehicle, Control command) {
		// "0" is also the default; any other stored value takes the SMS branch.
		String sendType = settings.getString(key, "0");
		
		if ("0".equals(sendType)) {
			String content = null;
			int id = command.getId();
			
			// Request Position always goes as a 502 frame. A vehicle whose status contains
			// STATUS_0 allows only ids 1, 2, 3, 8 and 9, also as 502 frames. Every other vehicle
			// needs check to pass and gets a 511 frame.
			if ("Request Position".equals(command.getName())){
				content = get502Content(vehicle, command);
			} else if (vehicle.getStatus().contains(Vehicle.STATUS_0)){
			   if (id == 1 || id == 2 || id == 3 || id == 8 || id == 9){
				   content = get502Content(vehicle, command);  
			   } else {
				   DialogUtils.showNoticeButtonDialog(context, R.string.msg_no_permission);
				   return;
			   }
			} else {
				if (check(command, vehicle.getStatus())){
					content = get511Content(vehicle, command); 
				} else {
					DialogUtils.showNoticeButtonDialog(context, R.string.msg_no_permission);
					return;
				}
			}
			
			try {
				// The handler hears of the command before the write, so it is told even when the
				// write then fails and message 6 follows.
				handler.sendMessage(handler.obtainMessage(0, command));
				SocketUtils.getInstance().write(content);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6); // the command failed
			}

		} else { // sms
			// With no SMS text or no SIM number, nothing is sent and no dialog appears.
			if (!TextUtils.isEmpty(command.getSmsCmd()) 
					&& !TextUtils.isEmpty(vehicle.getSIM())){
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(vehicle.getSIM(), null,
						command.getSmsCmd(), null, null);
				
				DialogUtils.showNoticeButtonDialog(context, R.string.msg_send_by_SMS_success);
			}
		
		}
	}
	
	public String get502Content(Vehicle vehicle, Control command){

		// Example: Arm for device D with user u and password p gives "&&u;p;&&D,XA3;502;;\r\n".
		return map.containsKey(command.getName())?
			"&&" + username + ";" + password + ";&&" + 
				vehicle.getDiviceId() + "," + map.get(command.getName()).getCommand() + ";502;;" + "\r\n" 
			: 
		    "&&" + username + ";" + password + ";&&" + 
				vehicle.getDiviceId() + "," + command.getCommand() + ";502;;" + "\r\n";
	}
	
	public String get511Content(Vehicle vehicle, Control command){

		// Same login header as get502Content, but the body is EXTALARM plus the command's own
		// code, not the map's, with type 511.
		return "&&" + username + ";" + password + ";&&" + 
		vehicle.getDiviceId() + "," + "EXTALARM" + "," + command.getCommand()
		+ ";511;;" + "\r\n";
	}
	
	public boolean check(Control control,String hexString){
		boolean result = true;
		int id = control.getId();
		// id 0 always passes, and so do ids 1, 2, 3, 8 and 9 when the status is exactly STATUS_0,
		// with or without a trailing \r. Otherwise the status hex becomes a binary string, and the
		// character at index id-1 must be "1"; for example, id 3 tests the third character.
		if (id != 0 && ((!hexString.equals(Vehicle.STATUS_0) && !hexString.equals(Vehicle.STATUS_0 + "\r")) 
				|| (id != 1 && id != 2 && id != 3 && id != 8 && id != 9))){
			String str = CommandUtils.HexStringToBinaryStr(hexString);
			
			if (!str.substring(id - 1, id ).equals("1")){
				result = false;
			} 
		}
		
		
		return result;
	}

}
