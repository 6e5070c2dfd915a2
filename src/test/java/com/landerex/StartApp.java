package com.landerex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not one of the tests: starts the main activity under Robolectric
 * with the stand-in site up, and prints what the screen shows.
 */
public class StartApp extends SiteCase {

	@Test
	public void start() {
		View root = Robolectric.buildActivity(main.class).setup().get().getWindow().getDecorView();
		settle();
		print(root, "");
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			System.out.println(indent + v.getClass().getSimpleName() + " " + tv.getText() + (tv.getHint() == null ? "" : " (" + tv.getHint() + ")"));
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			Drawable d = ((ImageView) v).getDrawable();
			System.out.println(indent + "image " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
