/*
 * Two-button menu popup: the first button logs out and stops the app's service, and the second
 * just closes the menu.
 */
package com.cyrotor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.task.LogoutTask;
import com.cyrotor.utils.SharedPreferencesHelper;

public class MenuPopupWindow extends BasePopupWindow implements View.OnClickListener {
	
	private Activity context;
	
	private SharedPreferencesHelper helper;
	
	public MenuPopupWindow(Context context) {
		super(context, R.layout.layout_menu);
    	// The cast means the window must be built with an Activity context, otherwise it throws
    	// ClassCastException.
    	this.context = (Activity) context;
    	
    	helper = SharedPreferencesHelper.getInstance(context);
		
		initView(LayoutInflater.from(context).inflate(R.layout.layout_menu, null)); 
	}

	@Override
	public void initView(View contentView) {
		
        Button menu1 = (Button)contentView.findViewById(R.id.menu1);
        Button menu2 = (Button)contentView.findViewById(R.id.menu2);
        
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
	}

	
  	public void onClick(View v) {
  		switch(v.getId()){
      		case R.id.menu1:
      			// Credentials and IMEI are read before dismiss. LogoutTask receives them in the
      			// order username, password, IMEI.
      			String imei = MyApp.getInstance().getImei();
      			String username = helper.getString("username", null);
      			String password = helper.getString("password", null);
      			
      			dismiss();
      			
      			new LogoutTask(context).execute(username, password, imei);
      			
                try {
                    // setPackage limits the stop request to this app's own service. Any exception
                    // while stopping is swallowed, so the click handler still completes normally.
                    Intent intent = new Intent("com.cyrotor.server").setPackage(context.getPackageName());
                    context.stopService(intent);
                } catch (Exception e) {
                }
      		break;
      		case R.id.menu2:
          		dismiss();
      		break;
  		}
    }
	
}
