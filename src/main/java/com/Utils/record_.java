/*
 * Voice-message bubble: a row holding a speaker icon and a status text, which starts with the
 * "sending" text over one background until sendok swaps the background. A click anywhere on the
 * row plays the file named by filename, creating a new MediaPlayer on each click.
 */
package com.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wuxiwz.R;

import java.io.IOException;

public class record_ extends LinearLayout {
	private Context ctx;
	private TextView tv;//录音消息文件显示

	public String filename = "";//保存完整文件路径

	public record_(Context c, String path) {
		super(c);
		ctx = c;
		// path must not be null; the same string is parsed as a Uri on every playback.
		filename = path.toString();

		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.chat3));

		ImageView iv = new ImageView(ctx);
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		iv.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
		
		tv = new TextView(ctx);
		tv.setText("正在发送...");
		
		// The icon and text neither take focus nor handle clicks, so a tap on them is handled by
		// the row's listener.
		tv.setFocusable(false);
		tv.setClickable(false);
		iv.setFocusable(false);
		iv.setClickable(false);
		
		this.addView(iv);
		this.addView(tv);
		
		this.setOnClickListener(new clickplay());
	}

	//发送完成后设置背景色
	public void sendok() {
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat1));
	}

	//设置显示文字
	public void setText(String s) {
		tv.setText(s);
	}

	class clickplay implements OnClickListener {
	@Override
	public void onClick(View v) {
			playsound();
		}
	}

	//播放声音
	public void playsound() {
		Uri playUri = Uri.parse(filename);
		MediaPlayer mp = MediaPlayer.create(ctx, playUri);
		if (mp == null) // the file is missing or can't be played
			return;
		// No reference to the player is kept, so releasing it on completion is what frees it; taps
		// made during playback start further players in parallel.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		try {
			mp.prepare();
		}  catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		mp.start();
	}

}
