/*
 * Base for full-width, content-height popup windows that close on a tap outside them; subclasses
 * supply initView to wire up the content view.
 */
package com.cyrotor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
	
	private Context mContext;
	
	public BasePopupWindow(Context context, View v){
		mContext = context;
		
		init();
		// initView runs inside this superclass constructor, before a subclass's own field
		// initializers and constructor body, so it must not rely on subclass fields.
		initView(v);
		setContentView(v);
	}
	
	public BasePopupWindow(Context context, int layoutResID){
		mContext = context;
		
		View v = LayoutInflater.from(mContext).inflate(layoutResID, null);
		
		init();
		initView(v);
		setContentView(v);
	}
	
	

	public abstract void initView(View contentView);
	
	
	private void init(){
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets PopupWindow receive outside touches, which the
		// interceptor below turns into dismiss.
		setBackgroundDrawable(new BitmapDrawable());
		
		setTouchInterceptor(new View.OnTouchListener(){
	    	 public boolean onTouch(View v, MotionEvent event) {
	    		 
	    		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	    			dismiss() ;
	    			return true;
	    		}
	    		
	    		return false;
	    	}
	     });
	}
	

	
	/**
	 * The offsets are zero, so the popup sits flush against that edge of the window holding
	 * parent.
	 */
	public void showAtBottom(View parent){
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	public void showAtCenter(View parent){
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void showAtTop(View parent){
		showAtLocation(parent, Gravity.TOP, 0, 0);
	}


}
