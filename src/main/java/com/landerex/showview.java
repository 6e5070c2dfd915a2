/*
 * Lays out a name and its value side by side in the default horizontal LinearLayout. The name is
 * dark grey with a colon appended and the value is black.
 */
package com.landerex;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

//名称:值 一行
public class showview extends LinearLayout {

	public showview(Context context, String name, String value) {
		super(context);
		TextView tvname = new TextView(context);
		tvname.setText(name + ":");
		tvname.setTextColor(Color.DKGRAY);
		TextView tvvalue = new TextView(context);
		tvvalue.setText(value);
		tvvalue.setTextColor(Color.BLACK);
		addView(tvname);
		addView(tvvalue);
	}
}
