/*
 * Feeds a grid with one cell per Control, showing its image resource and name; getCount and
 * getView read the caller's list on every call, so the cells follow whatever that list holds when
 * the grid asks.
 */
package com.cyrotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.R;
import com.cyrotor.entity.Control;

import java.util.List;

/**
 * The controls in a grid: image and name
 */
public class ControlAdapter extends BaseAdapter {

	private Context context;
	private List<Control> controls;

	public ControlAdapter(Context context, List<Control> controls) {
		this.context = context;
		this.controls = controls;
	}

	@Override
	public int getCount() {
		return controls.size();
	}

	@Override
	public Object getItem(int position) {
		return controls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// With a non-null root and no attach flag, inflate attaches the layout to the new
			// LinearLayout and returns that wrapper, so v is the wrapper; the findViewById calls
			// below still reach the image and text inside it, and a recycled v only has its
			// content replaced.
			v = LayoutInflater.from(context).inflate(R.layout.view_control, new LinearLayout(context));
		}
		((ImageView) v.findViewById(R.id.imageView)).setImageResource(controls.get(position).getResId());
		((TextView) v.findViewById(R.id.textView)).setText(controls.get(position).getName());
		return v;
	}
}
