/*
 * Sends one control command for a vehicle over the shared socket on a background thread and turns
 * the reply into a Result for the user. The constructor prepares a progress dialog the user can
 * cancel and reads the stored credentials. onPreExecute shows the dialog. doInBackground builds
 * the frame, writes it and polls for a reply. onPostExecute maps a failed result to an error
 * notice or, for NOTICE, offers to send the command by SMS to the vehicle's SIM.
 */
package com.cyrotor.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;

import com.cyrotor.R;
import com.cyrotor.entity.Control;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.utils.DialogUtils;
import com.cyrotor.utils.Result;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ControlTask extends AsyncTask<String, String, Result> {

	private ProgressDialog dialog;
	private SharedPreferencesHelper helper;
	private Vehicle vehicle;
	private Control control;
	private String password, username;
	private Context context;
	
	public static final String SUCCESS = "SUCCESS";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String OFFLINE = "OFFLINE";
	public static final String FAILED = "FAILED";
	public static final String NOTICE = "NOTICE";
	/**
	 * This is a command table keyed by control name, read only by get502Content. It gives these
	 * six names their own command strings, separate from the command carried by the passed
	 * Control.
	 */
	private static Map<String, Control> map = new HashMap<String, Control>();
	
	static{
		map.put("Request Position", new Control(0, "Request Position", "Y01", null));
		map.put("Arm", new Control(1,"Arm", "XA3", "*1234*01#"));
		map.put("Disarm", new Control(2, "Disarm", "XA6", "*1234*02#"));
		map.put("Trunk", new Control(3, "Trunk", "XA7", "*1234*03#"));
		map.put("Panic", new Control(8, "Panic", "XA4", "*1234*08#"));
		map.put("Anti-car jacking", new Control(9, "Anti-car jacking", "XA5", "*1234*09#"));
	}
	
	public ControlTask(Context context, Vehicle vehicle, Control control) {
		this.context = context;
		this.vehicle = vehicle;
		this.control = control;
		dialog = new ProgressDialog(context);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(context.getString(R.string.msg_send_command)
				+ control.getName());
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context
				.getString(R.string.text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ControlTask.this.cancel(true);
					}
				});
		helper = SharedPreferencesHelper.getInstance(context);
		username = helper.getString("username", null);
		password = helper.getString("password", null);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected Result doInBackground(String... params) {
		
		String content = null;
		// The 502 frame is used for Request Position, or for any control when the vehicle status
		// equals Vehicle.STATUS_0. Every other case uses the 511 frame with the control's own
		// command.
		if (!"Request Position".equals(control.getName())
				&& !Vehicle.STATUS_0.equals(vehicle.getStatus())) {
			content = get511Content();
		} else {
			content = get502Content();
		}
		try {
			Socket socket = SocketUtils.getInstance().getConnection();
			DataOutputStream out = new DataOutputStream(
					socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String result = null;
			Thread.sleep(50, 0);
			out.write(content.getBytes());
			out.flush();
			// Polls up to 20 times with a 500 ms sleep after each, so a reply has about ten
			// seconds to arrive. A reply that matches none of the known prefixes has already been
			// read, so it is dropped and polling continues.
			for(int i = 0; i<20; i++){
				if (in.available() > 0) {
					result = getResult(in);
					Log.i("result:", result);
					// Prefixes are checked in this order: "&&1" is success; "&&0,502" is offline;
					// "&&3,502" or "&&0,511" is failed; "&&4,502" is NOTICE, which leads to the
					// SMS offer.
					if (result.startsWith("&&1")) {
						return new Result(true, SUCCESS);
					} else if (result.startsWith("&&0,502")) {
						return new Result(false, OFFLINE);
					} else if (result.startsWith("&&3,502")
							|| result.startsWith("&&0,511")) {
						return new Result(false, FAILED);
					} else if (result.startsWith("&&4,502")) {
						return new Result(false, NOTICE);
					}
				}
				Thread.sleep(500, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached after all polls pass without a recognised reply, and also after an IOException
		// or an interruption. All of these are reported as TIMEOUT.
		return new Result(false, TIMEOUT);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A successful result shows no dialog. Any failure message not matched below falls back to
		// the command-failed notice.
		if(!result.isSuccess()){
			if(OFFLINE.equals(result.getMessage())){
				DialogUtils.showNoticeButtonDialog(context, R.string.error_offline);
			}else if(FAILED.equals(result.getMessage())){
				DialogUtils.showNoticeButtonDialog(context, R.string.error_command_failed);
			}else if(TIMEOUT.equals(result.getMessage())){
				DialogUtils.showNoticeButtonDialog(context, R.string.error_time_out);
			}else if(NOTICE.equals(result.getMessage())){
				showSendMessageDialog();
			}else{
				DialogUtils.showNoticeButtonDialog(context, R.string.error_command_failed);
			}
		}
		// For every result, the progress dialog is dismissed after any outcome dialog has been
		// opened.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Reads only the bytes already buffered, as reported by available(), and decodes them with the
	 * platform default charset. A reply that arrives in two parts is therefore returned in pieces.
	 */
	public String getResult(DataInputStream in) throws IOException {
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		return new String(buffer);
	}
	
	/**
	 * Example with username u, password p, device d and the Arm control:
	 * "&&u;p;&&d,XA3;502;;\r\n".
	 */
	public String get502Content(){
		return "&&" + username + ";" + password + ";&&"
				+ vehicle.getDiviceId() + ","
				+ map.get(control.getName()).getCommand() + ";502;;"
				+ "\r\n";
	}
	
	/**
	 * Uses the same frame shape as the 502 form, but inserts EXTALARM and takes the command from
	 * the passed Control instead of the static table.
	 */
	public String get511Content(){
		return "&&" + username + ";" + password + ";&&"
				+ vehicle.getDiviceId()
				+ ",EXTALARM," + control.getCommand() + ";511;;"
				+ "\r\n";
	}
	
	/**
	 * Yes sends an SMS to the vehicle's SIM with the same credential frame tagged 515, without a
	 * trailing line break. No only closes the dialog.
	 */
	public void showSendMessageDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.text_notice);
		builder.setMessage(context.getString(R.string.msg_send_sms));
		builder.setPositiveButton(R.string.text_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SmsManager manager = SmsManager.getDefault();
						manager.sendTextMessage(
								vehicle.getSIM(),
								null,
								"&&" + username + ";"
										+ password + ";&&"
										+ vehicle.getDiviceId()
										+ ","
										+ control.getCommand()
										+ ";515;;", null, null);
					}
				}).setNegativeButton(R.string.text_no, null).show();
	}
}
