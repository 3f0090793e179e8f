/*
 * Hosts five tab activities that are switched by a radio group, starts the background service, and
 * listens for text pushed through SocketResult. Incoming location reports, the "logged in
 * elsewhere" callback and server notices are posted as messages 1, 2 and 3 to a Handler, which
 * does the matching UI work: switch to the map tab, force a logout through a dialog, or show a
 * notice. The needIntent and isIntent flags carry state between the listener, the handler and the
 * lifecycle callbacks. onDestroy undoes what onCreate set up, and leaving the app sends it home
 * with a notification that brings this screen back.
 */
package com.cyrotor.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.listener.LoginOrtherListener;
import com.cyrotor.listener.ReceiveListener;
import com.cyrotor.listener.ServerListener;
import com.cyrotor.task.LogoutTask;
import com.cyrotor.utils.DialogUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;
import com.cyrotor.view.BasePopupWindow;
import com.cyrotor.view.MenuPopupWindow;

import java.io.IOException;

/**
 * Main view
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Child order must match the order tabs are added in initView, because the index of the
     * checked child becomes the tab index.
     */
    private RadioGroup group;
    private TabHost tabHost;
    /**
     * Set when a location report arrives and cleared by handler message 1; onResume replays the
     * switch if the flag is still set.
     */
    private boolean needIntent;
    private SharedPreferencesHelper helper;

    /**
     * Static reference set in onCreate; used as the context for the preference helper and
     * LogoutTask.
     */
    public static MainActivity instance;
    private SocketResult result = new SocketResult();

    /**
     * True while the logged-elsewhere dialog is up, so onUserLeaveHint skips the background
     * notification; each onResume resets it.
     */
    public static boolean isIntent = false;

    /**
     * Kept so onDestroy can remove this same object from SocketResult's static listener list.
     */
    private ReceiveListener receiveListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Assigned before initView so the helper and the anonymous listeners can use it.
        instance = this;

        helper = SharedPreferencesHelper.getInstance(instance);

        initView();

        // setup server to run background
        startService(new Intent("com.cyrotor.server").setPackage(getPackageName()));
    }

    /**
     * init controls in the view
     */
    private void initView() {
        // set run value to true
        MyApp.cache.put("isRun", true);

        tabHost = this.getTabHost();// get TabHost of TabActivity

        group = (RadioGroup) this.findViewById(R.id.group);

        // Created once and kept in a static field; onCreateOptionsMenu shows it.
        popupWindow = new MenuPopupWindow(this);

        // add tab-control activity
        TabHost.TabSpec tabControl = tabHost.newTabSpec("tab-control");
        tabControl.setIndicator("Tab1").setContent(new Intent(this, TabControlActivity.class));// here use setContent to add a intent
        tabHost.addTab(tabControl);// add to TabHost

        // add tab-map activity
        TabHost.TabSpec tabMap = tabHost.newTabSpec("tab-map");
        tabMap.setIndicator("Tab2").setContent(new Intent(this, TabMapActivity.class));
        tabHost.addTab(tabMap);

        // add tab-vehicle activity
        TabHost.TabSpec tabVehicle = tabHost.newTabSpec("tab-vehicle");
        tabVehicle.setIndicator("Tab3").setContent(new Intent(this, TabVehicleActivity.class));
        tabHost.addTab(tabVehicle);

        // add tab-history activity
        TabHost.TabSpec tabHistory = tabHost.newTabSpec("tab-history");
        tabHistory.setIndicator("Tab4").setContent(new Intent(this, TabHistoryActivity.class));
        tabHost.addTab(tabHistory);

        // add tab-about activity
        TabHost.TabSpec tabAbout = tabHost.newTabSpec("tab-about");
        tabAbout.setIndicator("Tab5").setContent(new Intent(this, AboutActivity.class));
        tabHost.addTab(tabAbout);

        // Start on tab-control (index 0); tab-map is index 1, which handler message 1 relies on.
        tabHost.setCurrentTab(0);// set default choose the first tab

        group.setOnCheckedChangeListener(this);

        // Forwarded as message 2 so the dialog is built on the handler's thread, not the caller's.
        result.setLoginOrtherListener(new LoginOrtherListener() {

            @Override
            public void loginOrther() {
                handler.sendEmptyMessage(2);
            }

        });

        // The server text travels as msg.obj of message 3.
        result.setServerListener(new ServerListener() {

            @Override
            public void server(String content) {
                handler.sendMessage(handler.obtainMessage(3, content));
            }

        });

        // Registered on a static list, so it stays registered after this activity unless onDestroy
        // removes it.
        SocketResult.addReceiveListener(receiveListener = new ReceiveListener() {

            @Override
            public void receive(String content) {
                // One chunk may hold several CRLF-separated lines, and each line is handled on its
                // own.
                String[] strs = content.split("\r\n");
                for (String string : strs) {
                    // Lines with these prefixes are not reports; only "&&" lines are logged, and
                    // the rest are dropped.
                    if (string.startsWith("%%") || string.startsWith("&&") || string.startsWith("$EA;") || string.startsWith("Server")) {
                        if (string.startsWith("&&")) {
                            Log.d(MyApp.DEBUG_TAG, "process ack string");
                        }
                    } else {
                        Log.d(MyApp.DEBUG_TAG, "Process report");
                        // The first seven ';' fields feed HistoryDetail; "a;b;c" has three fields,
                        // so str[3] throws, the exception is swallowed, detail stays null and the
                        // line is ignored.
                        String[] str = string.split(";");
                        HistoryDetail detail = null;
                        try {
                            detail = new HistoryDetail(str[0], str[1], str[2], str[3], str[4], str[5], str[6], null);
                        } catch (Exception e) {}
                        if (detail != null) {
                            // Only these two events switch to the map tab; other parsed reports
                            // are discarded.
                            if (detail.getEvent().equals("Request Current Location") || "Last Known Position".equals(detail.getEvent())) {
                                needIntent = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child is set checked or unchecked explicitly, so every child must be a
        // RadioButton.
        for (int i = 0; i < group.getChildCount(); i++) {
            boolean isChecked = false;
            if (checkedId == group.getChildAt(i).getId()) {
                isChecked = true;
                tabHost.setCurrentTab(i);
            }
            ((RadioButton) group.getChildAt(i)).setChecked(isChecked);
        }
    }

    public static BasePopupWindow popupWindow;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skipped when the popup is already showing, so repeated menu presses do not stack it.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtBottom(getLayoutInflater().inflate(R.layout.activity_main_tab, null));
        }
        // Returning false stops the system options menu from appearing; the popup takes its place.
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the key-down half of Back opens the exit dialog; the event still reaches super, so
        // the default Back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            DialogUtils.showExitDialog(this, popupWindow);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        Log.d(MyApp.DEBUG_TAG, "Stop service");
        // if close main activity set run service value to false
        stopService(new Intent("com.cyrotor.server").setPackage(getPackageName()));
        MyApp.cache.put("isRun", false);
        SocketResult.removeReceiveListener(receiveListener);
        try {
            SocketUtils.getInstance().closeConnection();
        } catch (IOException e1) {
            // A failed close is only logged, and teardown continues.
            e1.printStackTrace();
        }
        if (TabControlActivity.instance != null) {
            TabControlActivity.instance.finish();
        }
        if (TabHistoryActivity.instance != null) {
            TabHistoryActivity.instance.finish();
        }
        if (TabMapActivity.instance != null) {
            TabMapActivity.instance.finish();
        }
        if (TabMoreActivity.instance != null) {
            TabMoreActivity.instance.finish();
        }
        if (TabVehicleActivity.instance != null) {
            TabVehicleActivity.instance.finish();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming to the front clears the flag that notification() sets.
        MyApp.cache.put("runBack", false);
        isIntent = false;
        // Handles a location report that arrived while this screen was paused.
        if (needIntent) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created during construction, so handleMessage runs on that thread; message 1 switches to the
     * map tab, 2 shows the logged-elsewhere dialog, and 3 shows a server notice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tabHost.setCurrentTab(1);
                    ((RadioButton) group.getChildAt(1)).setChecked(true);
                    needIntent = false;
                    break;
                case 2:
                    // Set before the dialog shows, so leaving while it is up posts no
                    // notification.
                    isIntent = true;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setIcon(android.R.drawable.ic_dialog_info);
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(MainActivity.this.getString(R.string.error_logged));
                    // Not cancelable, so the only way out is OK, which logs out.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String imei = MyApp.getInstance().getImei();
                            // Credentials come from preferences and are null if none were saved;
                            // they go to LogoutTask together with the IMEI.
                            String username = helper.getString("username", null);
                            String password = helper.getString("password", null);
                            new LogoutTask(instance).execute(username, password, imei);
                        }

                    }).show();
                    break;
                case 3:
                    String str = (String) msg.obj;
                    DialogUtils.showNoticeButtonDialog(MainActivity.this, str);
                    break;
            }
        }
    };

    @Override
    protected void onUserLeaveHint() {
        // When isIntent is true, neither the notification nor super.onUserLeaveHint runs.
        if (!isIntent) {
            notification(getString(R.string.msg_running_in_back));
            super.onUserLeaveHint();
        }
    }

    public void notification(String content) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        // set running in back.
        Intent i = new Intent(Intent.ACTION_MAIN);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.addCategory(Intent.CATEGORY_HOME);

        // Launching HOME as a new task moves this app into the background.
        startActivity(i);

        // jump to main activity.
        Intent jumpIntent = new Intent(this, MainActivity.class);

        // SINGLE_TOP with CLEAR_TOP brings back the existing MainActivity rather than stacking a
        // new one.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, jumpIntent, 0);

        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = content;
        notification.setLatestEventInfo(this, getString(R.string.app_name), "", pendingIntent);
        // Id 0 replaces any earlier notification with id 0, including the one MapActivity posts;
        // AUTO_CANCEL removes it when tapped.
        nm.notify(0, notification);

        MyApp.cache.put("runBack", true);
    }

}
