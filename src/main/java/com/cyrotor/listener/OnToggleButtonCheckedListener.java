/*
 * Swaps a compound button's drawable on every check change: the on thumb sits on the left when
 * checked, and the off thumb on the right when unchecked.
 */
package com.cyrotor.listener;

import android.widget.CompoundButton;

import com.cyrotor.R;

public class OnToggleButtonCheckedListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.progress_thumb, 0, 0, 0);
		}else{
			buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.progress_thumb_off, 0);
		}
	}

}
