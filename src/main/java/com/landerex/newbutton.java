/*
 * Creates a text button for lists. Only type 1 changes the alignment, to left and vertically
 * centred; every other type keeps Button's default gravity.
 */
package com.landerex;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

//列表按钮, type 1 为左对齐的标题按钮
public class newbutton extends Button {

	public newbutton(Context context, String s, int type) {
		super(context);
		setText(s);
		if (type == 1)
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}
}
