/*
 * A title line: black 18sp text with small padding, its text set at construction.
 */
package com.landerex;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

//标题行
public class t extends TextView {

	public t(Context context, String s) {
		super(context);
		setText(s);
		setTextSize(18);
		setTextColor(Color.BLACK);
		setPadding(4, 6, 4, 6);
	}
}
