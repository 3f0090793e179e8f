/*
 * Builds the app's standard dialogs: a one-button notice, an exit confirmation, a progress dialog
 * for a sent command, and a message dialog with a caller-given title. Every builder dialog is
 * shown at once. showProgressDialog only configures and returns its dialog, so the caller must
 * show and dismiss it.
 */
package com.cyrotor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyrotor.R;
import com.cyrotor.entity.Control;
import com.cyrotor.view.BasePopupWindow;

public class DialogUtils {

	public static void showNoticeButtonDialog(Context context, int msgId) {
		// Resolves the string resource first, then delegates to the String overload.
		showNoticeButtonDialog(context, context.getString(msgId));
	}

	public static void showNoticeButtonDialog(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msg);
		// A null listener makes OK simply close the dialog.
		builder.setPositiveButton(R.string.text_ok, null).show();
	}

	/**
	 * Asks before leaving the app
	 */
	public static void showExitDialog(final Context context, final BasePopupWindow popupWindow) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.text_exit);
		builder.setMessage(R.string.msg_exit);
		// The Yes action casts context to Activity to finish it, so this method needs an Activity;
		// any other Context throws a ClassCastException on Yes.
		builder.setPositiveButton(R.string.text_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The popup is dismissed before the activity finishes so that it does not
						// outlive the activity. A null popup is allowed and skipped.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						((Activity) context).finish();
					}
				}).setNegativeButton(R.string.text_no, null).show();
	}

	public static ProgressDialog showProgressDialog(Context context, Control control) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(R.string.app_name);
		// The control's name is appended directly after the send text; no separator is added here.
		dialog.setMessage(context.getString(R.string.msg_send_command) + control.getName());
		return dialog;
	}

	/**
	 * Works like showNoticeButtonDialog, except the title is the one passed in rather than the app
	 * name.
	 */
	public static void showListDialog(Context context, String content, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(R.string.text_ok, null).show();
	}
}
