/*
 * Shows a captcha image beside an input box and fetches the image over HTTP on an AsyncTask. A
 * fetch is started by the constructor and by taps on the image or its placeholder text. Each fetch
 * stores the cookies set by the response in cookieStr, which getCookie returns for use with the
 * entered code. The public step field selects the endpoint: step 0 requests with an empty cookie,
 * and any other value sends the stored cookieStr. showok gates getYZM, so no text is returned
 * until an image is shown.
 */
package com.landerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class yzm extends LinearLayout {

	// 验证码刷新和显示

	private String Number;
	private LinearLayout rootLayout = this;
	private LayoutParams fullLayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
	private Context ctx;
	private boolean showok = false;
	private String captchaUrl = "";
	private String cookieStr;
	private TextView tvshow, showtext;
	private EditText et;
	private LinearLayout ln;
	private ProgressBar pb;
	private ImageView iv = null;
	private TextView tv;
	/**
	 * Read on each fetch; callers change it to switch the endpoint and the cookie handling.
	 */
	public int step = 0;
	private LayoutParams lpsiv = new LayoutParams(80, 30, 1);

	public yzm(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		ctx = context;
		LayoutParams lps12 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);
		// Fixes the image height at 180 px while keeping full width.
		lps12.height = 180;

		tvshow = new TextView(ctx);
		et = new EditText(ctx);
		ln = new LinearLayout(ctx);
		pb = new ProgressBar(ctx);
		iv = new ImageView(ctx);
		tv = new TextView(ctx);
		tv.setOnClickListener(new onclickyzm());
		iv.setOnClickListener(new onclickyzm());

		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(ln, fullLayoutParams);

		LinearLayout ln2 = new LinearLayout(ctx);
		tv.setText("点击更换");
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		iv.setVisibility(View.GONE);
		showtext = new TextView(ctx);
		showtext.setText("正在加载");
		showtext.setTextSize(20);
		showtext.setGravity(Gravity.CENTER);
		ln2.addView(showtext, fullLayoutParams);
		ln2.addView(et, fullLayoutParams);
		this.addView(ln2, fullLayoutParams);
		this.addView(tv, fullLayoutParams);
		this.addView(iv, lps12);

		// Starts loading immediately; every Reload runs a new Task.
		Reload();
	}

	public void setnone() {
		rootLayout.setVisibility(View.GONE);
	}

	public void Reload() {
		new Task().execute("yzm");
	}

	// 加载远程图片
	private Bitmap loadRmoteImage(String cookie) {
		Bitmap resizeBmp = null;
		String cookiestr = cookie;
		String url = "";
		// Both branches replace the cookie argument. Step 0 sends an empty Cookie header, and
		// other steps send the stored cookieStr with a random query that gives each request a
		// distinct URL.
		if (step == 0) {
			url = "http://jxj.wuxi.gov.cn/vCodas1.aspx";
			cookiestr = "";

		} else {
			url = "http://jxj.wuxi.gov.cn/CheckCode.asp" + "?" + Math.random();
			cookiestr = cookieStr;

		}
		system sys = new system();
		sys.p("加载验证码时使用的COOKIE:" + cookiestr);
		try {
			HttpGet httpget = new HttpGet(url);

			httpget.setHeader("Referer",
					"http://jxj.wuxi.gov.cn/homepage.aspx");
			httpget.setHeader("Cookie", cookiestr);

			HttpParams httpParameters = new BasicHttpParams();
			// Sets 20-second limits for connecting and for waiting on socket data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity httpentity = response.getEntity();
			InputStream is = httpentity.getContent();
			// The cast holds because the client is a DefaultHttpClient. Each call creates a fresh
			// client, so the store holds only cookies set by this response. cookieStr becomes e.g.
			// "A=1; B=2; ". If none were set, or the request throws first, cookieStr keeps its
			// previous value.
			CookieStore mCookieStore = ((AbstractHttpClient) httpclient)
					.getCookieStore();
			List<Cookie> cookies = mCookieStore.getCookies();
			if (cookies.size() > 0)
				cookieStr = "";
			for (int i = 0; i < cookies.size(); i++) {
				cookieStr += cookies.get(i).getName() + "="
						+ cookies.get(i).getValue() + "; ";
			}
			sys.p("cookie=" + cookieStr);
			// the image is copied into a buffer that starts at 6 KB and grows as needed
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(6 * 1024);
			byte[] buffer = new byte[1024];
			while (true) {
				int j = is.read(buffer);
				// read returns -1 at the end of the stream, which ends the copy.
				if (j <= 0)
					break;
				bytes.write(buffer, 0, j);
			}
			is.close();
			httpclient.getConnectionManager().shutdown();

			byte[] data = bytes.toByteArray();
			// decodeByteArray yields null for bytes that are not an image. Together with the
			// caught exceptions, this makes null the single failure result.
			resizeBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	class onclickyzm implements OnClickListener {
		public void onClick(View v) {
			Reload();
		}
	}

	public void clear() {
		et.setText("");

	}

	/**
	 * Returns an empty string while loading or after a failed fetch.
	 */
	public String getYZM() {
		if (showok == false)
			return "";
		else {
			system str = new system();
			str.strpre2(et);
			return et.getText().toString();
		}
	}

	/**
	 * Null until the first response that sets cookies.
	 */
	public String getCookie() {
		return cookieStr;
	}
	
	class Task extends AsyncTask<String, Integer, String> {
		String result = "";
		Bitmap bitmap = null;
		urlobj obj = new urlobj();

		/**
		 * Runs on the UI thread before the fetch. It disables input and clears showok, so getYZM
		 * returns an empty string while loading.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			et.setText("验证码loading");
			showtext.setText("加载验证码");
			et.setEnabled(false);
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			showok = false;
		}

		// 后台异步
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and only stores the bitmap, which onPostExecute then reads on
			// the UI thread.
			bitmap = loadRmoteImage(obj.Cookie);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both failure branches leave input disabled, showok false and the tap-to-refresh text
			// visible; the first also shows an alert with obj.detail.
			if (obj.state == 8) {
				system sys = new system();
				sys.alert(ctx, obj.detail);
				et.setText("获取失败.");
				et.setEnabled(false);
				tv.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
				showok = false;
			} else if (bitmap == null) {
				et.setText("获取失败.");
				et.setEnabled(false);
				tv.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
				showok = false;
			} else
				try {
					// On success, the image replaces the tap text and input is enabled.
					showok = true;
					iv.setImageBitmap(bitmap);
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					et.setText("");
					et.setEnabled(true);
					showtext.setText("输入验证码");
				} catch (Exception ex) {
					showok = false;
					et.setEnabled(false);
					ex.printStackTrace();
				}

		}
	}
}
