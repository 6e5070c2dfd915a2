package com.landerex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.site;

/** Runs tests against the stand-in site; background work runs when settle() says. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteCase {
	PausedExecutorService bg = new PausedExecutorService();

	@BeforeClass
	public static void up() throws Exception {
		site.start();
	}

	@Before
	public void pause() {
		ShadowPausedAsyncTask.overrideExecutor(bg);
	}

	/** Runs the queued background tasks, then what they posted to the main thread. */
	void settle() {
		bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A captcha view after its first load, showing the login code. */
	yzm loaded() {
		yzm y = new yzm(RuntimeEnvironment.getApplication());
		settle();
		return y;
	}

	/** A vehicle query with both captcha codes read off a captcha view, as the query button takes them. */
	vehicle query(String hpzl, String plate, String engine) {
		yzm y = loaded();
		vehicle v = new vehicle();
		v.hpzl = hpzl;
		v.号牌号码 = plate;
		v.engine = engine;
		v.cookie = y.getCookie();
		v.yzm1 = site.code(v.cookie);
		y.step = 1;
		y.Reload();
		settle();
		v.cookie2 = y.getCookie();
		v.yzm2 = site.code(v.cookie2);
		return v;
	}

	/** A driver with the login code of a fresh captcha. */
	driver driver(String jszh, String dabh) {
		driver d = new driver();
		d.jszh = jszh;
		d.dabh = dabh;
		d.cookie = loaded().getCookie();
		d.yzm = site.code(d.cookie);
		return d;
	}
}
