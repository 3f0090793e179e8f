/*
 * Shows a two-page vehicle control screen and sends the chosen command either over the shared
 * socket or by SMS, depending on a stored preference. Button taps and grid items go through
 * executeControl or a confirmation dialog, pick a vehicle from the cached list, and end in
 * sendCommand, which builds a text payload and writes it. A main-thread Handler drives feedback:
 * message 0 shows a progress dialog and starts a one-second timer that raises a timeout, and the
 * other codes close it with a result. Socket replies arrive through a ReceiveListener registered
 * in initView and removed in onDestroy, which turns reply markers into those handler codes.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.adapter.ControlAdapter;
import com.cyrotor.entity.Control;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.listener.ReceiveListener;
import com.cyrotor.provide.ControlProvider;
import com.cyrotor.utils.CommandUtils;
import com.cyrotor.utils.DialogUtils;
import com.cyrotor.utils.HttpUtils;
import com.cyrotor.utils.NotifyUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;
import com.cyrotor.utils.ToastUtils;
import com.cyrotor.view.ControlView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own page, click and grid-item listener, so every button wired in initFirstView lands
 * in onClick and is told apart by view id.
 */
public class TabControlActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Both pager pages, inflated once in initView and reused: index 0 is the button page and index
	 * 1 the sixteen-control page, matching the switch in instantiateItem.
	 */
	private List<View> views = new ArrayList<View>();
	private ViewPager pager;
	private PagerAdapter pageAdapter;
	private ImageView big, small;
	private Button btnLogout;

	/**
	 * Created in initView with up to three simultaneous streams and released in onDestroy.
	 */
	private SoundPool soundPool = null;
	private int tapSoundId;
	private int alertSoundId;

	private SharedPreferencesHelper helper;

	/**
	 * Filled from ControlProvider; initSecondViews reads indexes 0 to 15, so it must hold at least
	 * sixteen entries.
	 */
	private List<Control> controls;
	/**
	 * Read once in initView and written as plain text into every socket payload; a missing value
	 * is null and concatenates as the text null.
	 */
	private String username;
	private String password;

	/**
	 * Created by handler message 0; every other handler code dismisses it if it is showing.
	 */
	private ProgressDialog dialog;

	private NotifyUtils notifyUtils;

	/**
	 * Name-keyed commands that get502Content uses in place of the Control's own command whenever
	 * the name matches, so an Arm tap sends the command stored here rather than the one built in
	 * onClick.
	 */
	private static Map<String, Control> map = new HashMap<String, Control>();

	/** 设置settings对话框的key **/
	private String key;
	/**
	 * The value stored under key picks the transport in sendCommand: "0", which is also the
	 * default, means socket, and anything else means SMS.
	 */
	private SharedPreferences settings;

	/**
	 * Mask tested against the first status byte in remoteStartEnable; 4 is the third-lowest bit.
	 */
	private static int REMOTE_START_ENABLE = 4;

	/**
	 * Which action the remote and arm buttons perform; onClick branches on imageType and
	 * armImageType.
	 */
	enum ImageType {
		immobilise, arm, remote, panic
	}

	static {
		map.put("Request Position", new Control(0, "Request Position", "Y01",
				null));
		map.put("Arm", new Control(1, "Arm", "XA3", "*1234*01#"));
		map.put("Disarm", new Control(2, "Disarm", "XA6", "*1234*02#"));
		map.put("Trunk", new Control(3, "Trunk", "XA7", "*1234*03#"));
		map.put("Panic", new Control(8, "Panic", "XA4", "*1234*08#"));
		map.put("Anti-car jacking", new Control(9, "Anti-car jacking", "XA5",
				"*1234*09#"));

		map.put("Immobilise ON", new Control(1, "Immobilise ON", "XA5",
				"*1234*09#"));
		map.put("Immobilise OFF", new Control(2, "Immobilise OFF", "XA6",
				"*1234*02#"));
	}

	/**
	 * Set in onCreate and cleared in onDestroy; handler message 2 passes it to showListDialog.
	 */
	public static TabControlActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_control);
		instance = this;
		initView();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		big = (ImageView) findViewById(R.id.imageView_big);
		small = (ImageView) findViewById(R.id.imageView_small);
		btnLogout = (Button) findViewById(R.id.button_logout);

		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.fragment_control_big, null));
		views.add(inflater.inflate(R.layout.fragment_control_smalls, null));

		helper = SharedPreferencesHelper.getInstance(this);
		username = helper.getString("username", null);
		password = helper.getString("password", null);

		notifyUtils = new NotifyUtils(this, handler);

		pageAdapter = new MyPageAdapter();
		pager.setAdapter(pageAdapter);
		controls = new ControlProvider().getControls();
		pager.setOnPageChangeListener(this);
		btnLogout.setOnClickListener(this);
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		tapSoundId = soundPool.load(this, R.raw.tap, 1);
		alertSoundId = soundPool.load(this, R.raw.alert, 1);

		key = this.getResources().getString(
				R.string.auto_update_frequency_key);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Paired with removeReceiveListener in onDestroy; without that the static registry would
		// keep calling into this activity after it is gone.
		SocketResult.addReceiveListener(receiveListener);
		
	}

	/**
	 * Serves the two prebuilt views as their own page keys, which is why isViewFromObject compares
	 * by identity.
	 */
	public class MyPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The setup below reruns each time the pager instantiates a page, so the remote or
			// panic choice on page 0 is re-evaluated from MyApp.remoteFunc every time.
			container.addView(views.get(position), 0);
			View view = views.get(position);
			switch (position) {
			case 0:
				initFirstView(view);
				break;
			case 1:
				initSecondViews(view);
				break;
			}
			return view;
		}

	}

	public void initFirstView(View v) {
		ImageButton btnArm = (ImageButton) v.findViewById(R.id.imageButton_arm);
		ImageButton btnDisarm = (ImageButton) v
				.findViewById(R.id.imageButton_disarm);
		ImageButton btnRequest = (ImageButton) v
				.findViewById(R.id.imageButton_request);
		ImageButton btnRemote = (ImageButton) v
				.findViewById(R.id.imageButton_remote);
		ImageButton btnTrunk = (ImageButton) v
				.findViewById(R.id.imageButton_trunk);
		// Must run before MyApp.remoteFunc is read, since it is the call that can set the flag.
		remoteStartEnable();
		if (MyApp.remoteFunc) {
			// imageType records the choice so onClick shows the matching confirmation for this
			// button.
			imageType = ImageType.remote;
			btnRemote.setImageResource(R.drawable.b_image_remote);
			((TextView) v.findViewById(R.id.textView_remote)).setText(R.string.msg_remote_start);
		} else {
			imageType = ImageType.panic;
			btnRemote.setImageResource(R.drawable.b_image_panic);
			((TextView) v.findViewById(R.id.textView_remote)).setText(R.string.text_event_panic);
		}
		btnArm.setOnClickListener(this);
		btnDisarm.setOnClickListener(this);
		btnRequest.setOnClickListener(this);
		btnRemote.setOnClickListener(this);
		btnTrunk.setOnClickListener(this);
	}

	/**
	 * Sets MyApp.remoteFunc when any cached vehicle's first status byte has the 4 bit set, e.g. a
	 * first byte of 0x05 gives 0x05 & 4 = 4; it never clears the flag and does nothing without a
	 * cached vehicle list.
	 */
	public void remoteStartEnable() {
		if (MyApp.cache.containsKey("vehicles")) {
			List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache
					.get("vehicles");
			for (Vehicle vehicle : vehicles) {
				if ((CommandUtils.hexStringToBytes(vehicle.getStatus())[0] & REMOTE_START_ENABLE) == REMOTE_START_ENABLE) {
					MyApp.remoteFunc = true;
				}
			}
		}
	}

	/** Flags immobilise support when a cached vehicle reports a "000000" status **/
	public void immobiliseEnable() {
		if (MyApp.cache.containsKey("vehicles")) {
			List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache
					.get("vehicles");
			for (Vehicle vehicle : vehicles) {
				// One matching vehicle is enough; the flag is only ever set to true here.
				if (vehicle.getStatus().contains(Vehicle.STATUS_0)) {
					MyApp.immobilise = true;
				}
			}
		}
	}

	/**
	 * Binds control1 to control16 in order to controls 0 to 15 and gives each the shared handler;
	 * with fewer than sixteen controls get throws IndexOutOfBoundsException.
	 */
	public void initSecondViews(View v) {
		ControlView v1 = (ControlView) v.findViewById(R.id.control1);
		ControlView v2 = (ControlView) v.findViewById(R.id.control2);
		ControlView v3 = (ControlView) v.findViewById(R.id.control3);
		ControlView v4 = (ControlView) v.findViewById(R.id.control4);
		ControlView v5 = (ControlView) v.findViewById(R.id.control5);
		ControlView v6 = (ControlView) v.findViewById(R.id.control6);
		ControlView v7 = (ControlView) v.findViewById(R.id.control7);
		ControlView v8 = (ControlView) v.findViewById(R.id.control8);
		ControlView v9 = (ControlView) v.findViewById(R.id.control9);
		ControlView v10 = (ControlView) v.findViewById(R.id.control10);
		ControlView v11 = (ControlView) v.findViewById(R.id.control11);
		ControlView v12 = (ControlView) v.findViewById(R.id.control12);
		ControlView v13 = (ControlView) v.findViewById(R.id.control13);
		ControlView v14 = (ControlView) v.findViewById(R.id.control14);
		ControlView v15 = (ControlView) v.findViewById(R.id.control15);
		ControlView v16 = (ControlView) v.findViewById(R.id.control16);

		v1.setControl(handler, controls.get(0));
		v2.setControl(handler, controls.get(1));
		v3.setControl(handler, controls.get(2));
		v4.setControl(handler, controls.get(3));
		v5.setControl(handler, controls.get(4));
		v6.setControl(handler, controls.get(5));
		v7.setControl(handler, controls.get(6));
		v8.setControl(handler, controls.get(7));
		v9.setControl(handler, controls.get(8));
		v10.setControl(handler, controls.get(9));
		v11.setControl(handler, controls.get(10));
		v12.setControl(handler, controls.get(11));
		v13.setControl(handler, controls.get(12));
		v14.setControl(handler, controls.get(13));
		v15.setControl(handler, controls.get(14));
		v16.setControl(handler, controls.get(15));
	}

	@SuppressWarnings("unused")
	public void initSecondView(View v) {
		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		@SuppressWarnings("unchecked")
		ControlAdapter adapter = new ControlAdapter(this, controls);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Control control = (Control) parent.getItemAtPosition(position);
		playSound(tapSoundId);
		if (!HttpUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG)
					.show();
		} else {
			List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache
					.get("vehicles");
			if (vehicles == null || vehicles.size() == 0) {
				ToastUtils.show(this, R.string.msg_please_update);
			} else if (vehicles.size() > 1) {
				showSingleChoiceDialog(this, vehicles, control);
			} else {
				showControlDialog(vehicles.get(0), control);
			}
		}
	}

	/**
	 * On Yes it sends the same Arm control the arm button sends directly, so the only difference
	 * is the prompt.
	 */
	public void showImmobiliseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.text_notice);
		builder.setMessage(getString(R.string.msg_control_notice) + " "
				+ "Immobilise ON Command" + " ?");
		builder.setPositiveButton(R.string.text_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executeControl(new Control(1, "Arm", CommandUtils
								.getHexString((byte) 0x01), "*1234*01#"));
					}
				}).setNegativeButton(R.string.text_no, null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_logout:
			logout();
			break;
		case R.id.imageButton_arm:
			// In immobilise mode the alert sound plays and nothing is sent until the dialog is
			// confirmed.
			if (armImageType == ImageType.immobilise) {
				playSound(alertSoundId);
				showImmobiliseDialog();
				break;
			}
			executeControl(new Control(1, "Arm", CommandUtils
					.getHexString((byte) 0x01), "*1234*01#"));
			playSound(tapSoundId);
			break;
		case R.id.imageButton_disarm:
			executeControl(new Control(2, "Disarm", CommandUtils
					.getHexString((byte) 0x02), "*1234*02#"));
			playSound(tapSoundId);
			break;
		case R.id.imageButton_request:
			executeControl(new Control(0, "Request Position", "Y01", null));
			playSound(tapSoundId);
			break;
		case R.id.imageButton_trunk:
			executeControl(new Control(3, "Trunk", CommandUtils
					.getHexString((byte) 0x03), "*1234*03#"));
			playSound(tapSoundId);
			break;
		case R.id.imageButton_remote:
			// Both branches only open a confirmation; sending happens in the Yes callback, and the
			// tap sound at the end plays as the dialog opens.
			if (imageType == ImageType.remote) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.app_name);
				builder.setMessage("Send remote command?");
				builder.setPositiveButton(R.string.text_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executeControl(new Control(6, "Remote",
										CommandUtils.getHexString((byte) 0x06),
										"*1234*06#"));
							}
						}).setNegativeButton(R.string.text_cancel, null).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.app_name);
				builder.setMessage("Send panic command?");
				builder.setPositiveButton(R.string.text_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executeControl(new Control(8, "Panic",
										CommandUtils.getHexString((byte) 0x08),
										"*1234*08#"));
							}
						}).setNegativeButton(R.string.text_cancel, null).show();
			}
			playSound(tapSoundId);
			break;
		}
	}

	/**
	 * With exactly one cached vehicle it sends at once, with several it asks which one, and with
	 * none or a missing list it asks the user to update first.
	 */
	private void executeControl(Control control) {
		if (!HttpUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG)
					.show();
		} else {
			List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache
					.get("vehicles");
			if (vehicles == null || vehicles.size() == 0) {
				ToastUtils.show(this, R.string.msg_please_update);
			} else {
				if (vehicles.size() > 1) {
					showSingleChoiceDialog(this, vehicles, control);
				} else {
					sendCommand(vehicles.get(0), control);
				}
			}
		}
	}

	/**
	 * Toggles MainActivity's shared popup: shows it at the bottom when present and hidden,
	 * dismisses it when showing, and does nothing when it is null.
	 */
	private void logout() {
		if (MainActivity.popupWindow != null
				&& !MainActivity.popupWindow.isShowing()) {
			View parentView = getLayoutInflater().inflate(
					R.layout.fragment_control, null);
			MainActivity.popupWindow.showAtBottom(parentView);
		} else if (MainActivity.popupWindow != null) {
			MainActivity.popupWindow.dismiss();
		}
	}

	/**
	 * Selected row of the vehicle picker, shared between the item callback and the OK callback.
	 */
	private int position = 0;

	public void showSingleChoiceDialog(Context context,
			final List<Vehicle> vehicles, final Control control) {
		// Reset because the dialog preselects row 0; without it, OK with no tap would reuse the
		// previous dialog's selection.
		position = 0;
		String[] strs = new String[vehicles.size()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = vehicles.get(i).getDiviceAlias();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so Back does not close it; only OK or Cancel ends it.
		builder.setTitle(R.string.text_select_vehicle).setCancelable(false);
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
						sendCommand(vehicles.get(position), control);
					}
				});

		builder.setNegativeButton(R.string.text_cancel, null);
		builder.show();
	}

	/**
	 * Confirms by command name and sends only on Yes.
	 */
	public void showControlDialog(final Vehicle vehicle, final Control command) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.text_notice);
		builder.setMessage(getString(R.string.msg_control_notice) + " "
				+ command.getName() + " ?");
		builder.setPositiveButton(R.string.text_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(vehicle, command);
					}
				}).setNegativeButton(R.string.text_no, null).show();
	}

	/**
	 * Scales playback to the music stream's current level; the float cast keeps the division from
	 * truncating, e.g. a level of 7 of 15 gives about 0.47 instead of 0.
	 */
	private void playSound(int id) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float volume = (float) am
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(id, volume, volume, 0, 0, 1);
	}

	/**
	 * Chooses the transport, checks whether the vehicle's status allows the command, builds the
	 * payload, and starts the wait feedback through the handler.
	 */
	public void sendCommand(final Vehicle vehicle, final Control command) {
		CharSequence type = settings.getString(key, "0");
		if ("0".equals(type)) {
			int id = command.getId();
			String content;
			// Request Position always uses the 502 form and skips the permission check.
			if ("Request Position".equals(command.getName())) {
				content = get502Content(vehicle, command);
			} else {
				// This uses contains, so a status carrying extra characters around STATUS_0 still
				// takes this branch.
				if (vehicle.getStatus().contains(Vehicle.STATUS_0)) {
					// In this status state only ids 1, 2, 3, 8 and 9 may be sent; anything else
					// shows the no-permission notice and returns.
					if (id == 1 || id == 2 || id == 3 || id == 8 || id == 9) {
						content = get502Content(vehicle, command);
					} else {
						DialogUtils.showNoticeButtonDialog(this,
								R.string.msg_no_permission);
						return;
					}
				} else {
					if (!check(command, vehicle.getStatus())) {
						DialogUtils.showNoticeButtonDialog(this,
								R.string.msg_no_permission);
						return;
					}
					content = get511Content(vehicle, command);
				}
			}
			try {
				// The handler belongs to the main thread, which also runs these click callbacks,
				// so message 0 is handled after write returns; a failed write queues 6 behind it,
				// and the progress dialog opens and is then closed with the failure notice.
				handler.sendMessage(handler.obtainMessage(0, command));
				SocketUtils.getInstance().write(content);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6); // the command failed
			}
		} else {
			// Sends only when both the SMS command and the SIM are present; otherwise nothing is
			// sent and nothing is shown, which includes Request Position, whose SMS command is
			// null.
			if (!TextUtils.isEmpty(command.getSmsCmd())
					&& !TextUtils.isEmpty(vehicle.getSIM())) {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(vehicle.getSIM(), null,
						command.getSmsCmd(), null, null);
				DialogUtils.showNoticeButtonDialog(this,
						getString(R.string.msg_send_by_SMS_success));
			}
		}
	}

	/**
	 * Builds "&&user;pass;&&deviceId,command;502;;" plus CRLF. For example, user u, password p,
	 * device D and an Arm control give "&&u;p;&&D,XA3;502;;\r\n", because the map entry replaces
	 * the control's own command.
	 */
	public String get502Content(Vehicle vehicle, Control command) {
		String content = "";
		if (map.containsKey(command.getName())) {
			content = "&&" + username + ";"
					+ password + ";" + "&&"
					+ vehicle.getDiviceId() + ","
					+ map.get(command.getName()).getCommand() + ";502;;"
					+ "\r\n";
		} else {
			content = "&&" + username + ";"
					+ password + ";" + "&&"
					+ vehicle.getDiviceId() + "," + command.getCommand()
					+ ";502;;" + "\r\n";
		}
		return content;
	}

	/**
	 * Same credentials prefix as the 502 form, with EXTALARM inserted before the command, e.g.
	 * "&&u;p;&&D,EXTALARM,cmd;511;;\r\n".
	 */
	public String get511Content(Vehicle vehicle, Control command) {
		return "&&" + username + ";"
				+ password + ";" + "&&"
				+ vehicle.getDiviceId() + ",EXTALARM," + command.getCommand()
				+ ";511;;" + "\r\n";
	}

	/**
	 * Id 0 always passes, and so do ids 1, 2, 3, 8 and 9 when the status equals STATUS_0 with or
	 * without a trailing CR. Otherwise the status is turned into a binary string and the character
	 * at index id - 1 must be 1; for example, id 3 reads index 2. The id 0 case returns before
	 * substring could be called with -1.
	 */
	public boolean check(Control control, String status) {
		int id = control.getId();
		if (id == 0
				|| (status.equals(Vehicle.STATUS_0) || status.equals(Vehicle.STATUS_0 + "\r"))
				&& (id == 1 || id == 2 || id == 3 || id == 8 || id == 9))
			return true;
		String status_b = CommandUtils.HexStringToBinaryStr(status);
		if (status_b.substring(id - 1, id).equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Starts as remote and is overwritten by initFirstView before the remote button is wired.
	 */
	private ImageType imageType = ImageType.remote;

	/**
	 * onClick's immobilise branch runs only when this holds immobilise.
	 */
	private ImageType armImageType = ImageType.arm;

	/**
	 * Swaps the two indicator images so the current page shows page_now.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			big.setImageResource(R.drawable.page_now);
			small.setImageResource(R.drawable.page);
			break;
		case 1:
			big.setImageResource(R.drawable.page);
			small.setImageResource(R.drawable.page_now);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Codes: 0 starts the wait, 1 shows the offline notice, 2 shows a list built from two strings,
	 * 3 marks a reply, 4 shows a new-report toast, 5 is a timeout and 6 a failed command. Every
	 * code other than 0 cancels the timer and closes the progress dialog if it is showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final Control command = (Control) msg.obj;
				// A cancelled java.util.Timer cannot schedule again, so each wait stops the old
				// timer and gets a new one.
				timer.cancel();
				timer = new Timer();
				timer.purge();
				// Ticks every second starting at once; the first run makes i 1, so i reaches 20 on
				// the tick at about 19 seconds, which stops the timer and posts 5.
				timer.schedule(new TimerTask() {
					int i = 0;
					@Override
					public void run() {
						i++;
						Log.d("TabControl Handler run",i+"");
						if(i>=20){
							Log.d("TabControl Handler run execption",i+"");
							timer.cancel();
							handler.sendEmptyMessage(5);
							cancel();
						}
					}
				}, 0, 1000);
				// The dialog is built on getParent(), the activity that embeds this one, as are
				// the notices below.
				dialog = DialogUtils.showProgressDialog(
						TabControlActivity.this.getParent(), command);
				dialog.setCancelable(false);
				dialog.show();
				break;
			case 1:
				timer.cancel();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Exceptions from the sound or the dialog are swallowed so the handler keeps
				// running.
				try {
					playSound(alertSoundId);
					DialogUtils.showNoticeButtonDialog(TabControlActivity.this
							.getParent(), R.string.error_vehicle_is_offline);
				} catch (Exception e) {
				}
				break;
			case 2:
				timer.cancel();
				String[] content = (String[]) msg.obj;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The list dialog appears only when exactly two strings arrive; anything else just
				// closes the wait.
				if (content != null && content.length == 2) {
					DialogUtils.showListDialog(instance, content[1],
							content[0]);
				}
				break;
			case 3:
				timer.cancel();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 4:
				timer.cancel();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.show(TabControlActivity.this.getParent(),
						getString(R.string.msg_new_report_come));
				break;
			case 5:
				timer.cancel();
				playSound(alertSoundId);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DialogUtils.showNoticeButtonDialog(TabControlActivity.this
						.getParent(), R.string.error_send_timeout);
				break;
			case 6:
				timer.cancel();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					playSound(alertSoundId);
					DialogUtils.showNoticeButtonDialog(TabControlActivity.this
							.getParent(), R.string.error_command_failed);
				} catch (Exception e) {
				}

				break;
			}
		}
	};

	/**
	 * Replaced for each command by message 0 and cancelled by every result code and in onDestroy.
	 */
	Timer timer = new Timer();

	/**
	 * Every reply first posts 3 to end the wait. Replies containing "&&0,502" or "&&0,511" then
	 * post 1, and replies containing "&&3,502" post 6, so the dialog is already closed when those
	 * notices appear.
	 */
	private ReceiveListener receiveListener = new ReceiveListener() {

		@Override
		public void receive(String content) {
			handler.sendEmptyMessage(3);
			if (content.contains("&&0,502")
					|| content.contains("&&0,511")) {
				handler.sendEmptyMessage(1);
			} 
			else if(content.contains("&&3,502")){
				handler.sendEmptyMessage(6);
			}
			else {
				// Splits on CRLF and passes to notifyUtils only lines that start with neither "%%"
				// nor "&&".
				String[] strs = content.split("\r\n");
				for (String str : strs) {
					if (!str.startsWith("%%")
							&& !str
									.startsWith("&&")) {
						notifyUtils.notify(str);
					}
				}
			}

		}
	};

	/**
	 * Undoes initView's setup: stops any pending wait, unregisters the listener, frees the sounds
	 * and clears the static instance before the superclass call.
	 */
	protected void onDestroy() {
		Log.d("TabControlActivity", "onDestroy()");
		timer.cancel();
		SocketResult.removeReceiveListener(receiveListener);
		soundPool.release();
		instance = null;
		super.onDestroy();
	}
}
