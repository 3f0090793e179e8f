/*
 * Builds the fixed list of controls offered to the user. Each entry pairs an id, a drawable, a
 * display label, the hex form of a command byte and a text command string. A new list is created
 * on every call, so a caller may change it without affecting later calls.
 */
package com.cyrotor.provide;

import com.cyrotor.R;
import com.cyrotor.entity.Control;
import com.cyrotor.utils.CommandUtils;

import java.util.ArrayList;
import java.util.List;

public class ControlProvider {

	/**
	 * The order of the additions is the display order, not id order. For example, Remote (id 6)
	 * comes third.
	 */
	public List<Control> getControls(){
		List<Control> controls = new ArrayList<Control>();
		controls.add(new Control(1, R.drawable.s_image_arm, "Arm", CommandUtils.getHexString((byte) 1), "*1234*01#"));
		controls.add(new Control(2, R.drawable.s_image_disarm, "Disarm", CommandUtils.getHexString((byte) 2), "*1234*02#"));
		controls.add(new Control(6, R.drawable.s_image_remote, "Remote", CommandUtils.getHexString((byte) 6), "*1234*06#"));
		controls.add(new Control(3, R.drawable.s_image_trunk, "Trunk", CommandUtils.getHexString((byte) 3), "*1234*03#"));
		controls.add(new Control(9, R.drawable.s_image_anti, "Anti-car jacking", CommandUtils.getHexString((byte) 9), "*1234*09#"));
		// Request Position is the only entry with a literal command "Y01" and a null last
		// argument. ControlTask compares control names against this same label to pick its message
		// form.
		controls.add(new Control(0, R.drawable.s_image_request, "Request Position", "Y01" , null));
		// Status Query and Car Finder have ids (17, 19) that differ from the bytes they encode
		// (19, 21), so an id cannot be taken as the command value.
		controls.add(new Control(17, R.drawable.s_image_status, "Status Query", CommandUtils.getHexString((byte) 19), "*1234*19#"));
		controls.add(new Control(7, R.drawable.s_image_timer, "Timer Start", CommandUtils.getHexString((byte) 7), "*1234*07#"));
		controls.add(new Control(8, R.drawable.s_image_panic, "Panic", CommandUtils.getHexString((byte) 8), "*1234*08#"));
		controls.add(new Control(19, R.drawable.s_image_car, "Car Finder", CommandUtils.getHexString((byte) 21), "*1234*21#"));
		controls.add(new Control(5, R.drawable.s_image_silent, "Silent Arm", CommandUtils.getHexString((byte) 5), "*1234*05#"));
		controls.add(new Control(4, R.drawable.s_image_dissilent, "Silent Disarm", CommandUtils.getHexString((byte) 4), "*1234*04#"));
		controls.add(new Control(10, R.drawable.s_image_valet, "Valet Mode On/Off", CommandUtils.getHexString((byte) 10), "*1234*10#"));
		controls.add(new Control(12, R.drawable.s_image_channel2, "Channel 2 Output", CommandUtils.getHexString((byte) 12), "*1234*12#"));
		controls.add(new Control(13, R.drawable.s_image_channel3, "Channel 3 Output", CommandUtils.getHexString((byte) 13), "*1234*13#"));
		controls.add(new Control(14, R.drawable.s_image_channel4, "Channel 4 Output", CommandUtils.getHexString((byte) 14), "*1234*14#"));
		return controls;
	}
}
