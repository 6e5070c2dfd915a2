/*
 * Drives the main activity under Robolectric. It finds views by their text or hint, types captcha
 * answers read from site by cookie, and presses buttons. settle() from SiteCase then runs the
 * queued background tasks and the main-thread posts, so results exist before each assertion. Every
 * test builds its own activity and overwrites act. The flows covered are the two-code vehicle
 * query, a wrong code, the list's expand and share actions, photo download and caching in
 * detailinfo, captcha reload, the licence score and the record_ voice bubble.
 */
package com.landerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Utils.record_;
import com.wuxiwz.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.site;

/** Each screen job through the main activity, as a user runs it, against the stand-in site. */
public class AppTest extends SiteCase {
	Activity act;

	/** The first view under root showing text (from its start) or hint. */
	static TextView find(View root, String text) {
		// Text matches by prefix, so "[2]违法时间" finds a row that begins that way. A hint must match
		// exactly, and a missing hint compares as the string "null".
		if (root instanceof TextView && (((TextView) root).getText().toString().startsWith(text)
				|| text.equals(String.valueOf(((TextView) root).getHint()))))
			return (TextView) root;
		// The search is depth-first with children in order, so the first match in layout order
		// wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	TextView find(String text) {
		return find(act.getWindow().getDecorView(), text);
	}

	/** Types the code of the captcha now shown, or a wrong one, and presses the button. */
	void answer(String button, boolean right) {
		// This depends on the captcha view's layout: its second child is a group whose second
		// child is the code box.
		EditText et = (EditText) ((ViewGroup) captcha().getChildAt(1)).getChildAt(1);
		// The right code is looked up in site by the captcha's current cookie. "x" can never equal
		// site's four-digit codes.
		et.setText(right ? site.code(captcha().getCookie()) : "x");
		find(button).performClick();
		settle();
	}

	yzm captcha() {
		// The text 点击更换 sits in a direct child of the yzm view.
		return (yzm) find("点击更换").getParent();
	}

	void start(String plate, String engine) {
		act = Robolectric.buildActivity(main.class).setup().get();
		settle();
		find("号牌号码").setText(plate);
		find("发动机号").setText(engine);
		find("手机号码").setText("13800000000");
		// This first press only stores the login code, so each vehicle test presses 违章查询 a second
		// time to run the query.
		answer("违章查询", true);
	}

	@Test
	public void vehicleQueryListsRecordsWithTotals() {
		start("苏B12345", "E123456");
		find("点击更换").performClick(); // a new query code in the same session
		settle();
		answer("违章查询", true);
		// The count in brackets and the totals line are built from the records that site holds for
		// this plate.
		assertNotNull(find("交通违法记录[3]"));
		assertNotNull(find("合计罚款金额:500元 扣分:9分"));
	}

	@Test
	public void wrongQueryCodeAlerts() {
		start("苏B12345", "E123456");
		answer("违章查询", false);
		// The message arrives through querytask's state-8 branch, which alerts v.info.
		assertEquals("验证码错误，请重新输入。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void listExpandsSharesCopiesAndTexts() {
		start("苏B66666", "E888888");
		answer("违章查询", true);
		// Each record row holds a title and, as its second child, a detail panel that starts
		// hidden; clicking the title toggles the panel.
		View row2 = (View) find("[2]违法时间").getParent();
		View panel = ((ViewGroup) row2).getChildAt(1);
		assertEquals(View.GONE, panel.getVisibility());
		find("[2]违法时间").performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		find("[2]违法时间").performClick();
		assertEquals(View.GONE, panel.getVisibility());

		find("信息分享").performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Shared text is name:value; pairs, and the photo URL is left out.
		assertTrue(text.startsWith("号牌类型:02;号牌号码:苏B66666;违法时间:2012-03-08 22:40;"));
		assertFalse(text.contains("URL"));

		find("信息复制").performClick();
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts exactly the shared text on the clipboard.
		assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());

		find("短信通知").performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		// The single-record text goes to the mobile that start saved under this plate.
		assertEquals(Uri.parse("smsto:13800000000"), sms.getData());
		assertEquals(text, sms.getStringExtra("sms_body"));
		find("全部短信转发").performClick();
		sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:"), sms.getData());
		// Forward-all has no recipient and numbers each record as (i/n); this plate has two
		// records.
		assertTrue(sms.getStringExtra("sms_body").startsWith("(1/2)号牌类型:02") && sms.getStringExtra("sms_body").contains("(2/2)"));
	}

	@Test
	public void photoDownloadsCachesZoomsAndCloses() {
		start("苏B12345", "E123456");
		answer("违章查询", true);
		find("查看违法图片").performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		// The cache file is named plate plus date plus .bmp.
		File f = new File(act.getFilesDir(), "苏B123452012-05-01.bmp");
		detailinfo left = Robolectric.buildActivity(detailinfo.class, it).setup().get();
		// The back button is pressed before settle(), so the queued download finishes for a closed
		// screen and writes no file.
		left.findViewById(R.id.buttonback).performClick(); // left while the photo downloads
		settle();
		assertFalse(f.exists());
		detailinfo d = Robolectric.buildActivity(detailinfo.class, it).setup().get();
		settle();
		// The second visit downloads and saves the photo, then shows it as a bitmap.
		assertTrue(f.length() > 0);
		ImageView iv = d.findViewById(R.id.imageView1);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
		iv.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Tapping the photo opens a zoom dialog, which its 返回 button dismisses.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		d.findViewById(R.id.buttonback).performClick();
		assertTrue(d.isFinishing());

		detailinfo again = Robolectric.buildActivity(detailinfo.class, it).setup().get();
		// No settle() runs before this check, so the bitmap must come from the cached file.
		assertTrue(((ImageView) again.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());

		// The new plate has no cached file, and the url points at port 81 instead of site's port
		// 80, so fetching the first photo fails.
		it.putExtra("url", "http://localhost:81/zp.aspx?id=1").putExtra("hphm", "苏B00000");
		Robolectric.buildActivity(detailinfo.class, it).setup();
		settle();
		assertEquals("第一张照片获取失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void captchaTapLoadsANewCode() {
		act = Robolectric.buildActivity(main.class).setup().get();
		settle();
		String cookie = captcha().getCookie();
		find("点击更换").performClick();
		// Right after the tap, before settle(), the view shows its loading text.
		assertEquals("加载验证码", find("加载验证码").getText().toString());
		settle();
		// After loading, the view holds a new cookie that site has a code for.
		assertNotEquals(cookie, captcha().getCookie());
		assertNotNull(site.code(captcha().getCookie()));
	}

	@Test
	public void licenceScoreShowsPoints() {
		act = Robolectric.buildActivity(main.class).setup().get();
		settle();
		find("驾驶证号").setText("320200198001010011");
		find("档案编号").setText("320200000011");
		answer("驾分查询", true);
		assertNotNull(find("累积记分:0分"));
		find("驾驶证号").setText("320200198502020022");
		find("档案编号").setText("320200000022");
		answer("驾分查询", true);
		// A licence class shows only when zjcx is filled, which for this licence takes jftask's
		// second lookup.
		assertNotNull(find("累积记分:6 准驾车型:B2"));
		find("档案编号").setText("");
		find("点击更换").performClick(); // a new session: two logins a minute each
		settle();
		answer("驾分查询", true);
		// An empty file number gets the second site's message through d.info.
		assertNotNull(find("无法获取您的信息!请确保您的信息填写正确"));
	}

	@Test
	public void voiceBubbleShowsSendingThenSentAndPlays() {
		act = Robolectric.buildActivity(main.class).setup().get();
		Uri uri = Uri.parse("file:///sdcard/voice.amr");
		// Registers a one-second clip with no preparation delay, so the shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] played = new MediaPlayer[1];
		// Captures the player that record_ creates, so its state can be checked later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		record_ r = new record_(act, uri.toString());
		// A new bubble uses chat3 and shows 正在发送... until sendok switches it to chat1.
		assertEquals(R.drawable.chat3, shadowOf(r.getBackground()).getCreatedFromResId());
		assertNotNull(find(r, "正在发送..."));
		r.sendok();
		assertEquals(R.drawable.chat1, shadowOf(r.getBackground()).getCreatedFromResId());
		r.performClick();
		assertTrue(played[0].isPlaying());
		// One second on the main looper lets the one-second clip finish; the player is then in END
		// state, which means it was released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played[0]).getState());
		// A bubble whose file has no registered media is clicked only to show that no exception
		// escapes.
		new record_(act, "file:///sdcard/missing.amr").performClick();
	}
}
