/*
 * Stand-in for the ad banner: a plain empty LinearLayout. No ad service is built or called here.
 */
package com.landerex;

import android.app.Activity;
import android.widget.LinearLayout;

public class addgg extends LinearLayout {

	public addgg(Activity act) {
		super(act);
	}
}
