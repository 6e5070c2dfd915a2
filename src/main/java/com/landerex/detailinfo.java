/*
 * Shows a downloaded photo. onCreate sets up the views, then getref reads url, cookie, wfsj and
 * hphm from the starting Intent and builds a cache file name from them. If that file already
 * exists it is shown at once; otherwise Task asks http for the real image link, loadRmoteImage
 * saves the body to the file, and onPostExecute decodes the file into the first ImageView. The
 * background download reports progress as comma-separated strings through sendmsg to handler,
 * which updates the progress bars on the UI thread. actExit, raised by exitact, stops the download
 * loop and turns later view updates into no-ops, and tapping an image opens a dialog where it can
 * be zoomed and dragged.
 */
package com.landerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wuxiwz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class detailinfo extends Activity {
	private Activity act = this;
	private LinearLayout lnbaseinfo = null;
	private LinearLayout lnhead = null;
	/**
	 * Set only by exitact and never cleared; the handler, Task.onPostExecute and the download loop
	 * all check it, so work that ends after the activity closes touches no views.
	 */
	private boolean actExit = false;
	private TextView tv = null;
	private ProgressBar progressBar0 = null;
	private ProgressBar progressBar1 = null;
	private ProgressBar progressBar2 = null;
	private ProgressBar progressBar3 = null;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	/**
	 * Shared between getref and Task: getref fills imageUrl and cookie, and doInBackground
	 * overwrites imageUrl with the resolved link before downloading.
	 */
	private vehicle veh = null;
	private Button bt;
	/**
	 * Cache path of the image: loadRmoteImage writes it, bit() reads it, and getref checks whether
	 * it exists to decide whether a download is needed.
	 */
	private String fileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.detail);

		lnhead = this.findViewById(R.id.LinearLayouthead);
		lnhead.addView(new addgg(act));

		lnbaseinfo = this.findViewById(R.id.LinearLayoutbaseinfo);

		progressBar0 = findViewById(R.id.progressBar0);

		progressBar1 = findViewById(R.id.progressBar1);
		progressBar2 = findViewById(R.id.progressBar2);
		progressBar3 = findViewById(R.id.progressBar3);

		iv1 = act.findViewById(R.id.imageView1);
		iv2 = act.findViewById(R.id.imageView2);
		iv3 = act.findViewById(R.id.imageView3);
		// Only the first image starts visible; nothing here makes iv2 or iv3 visible again, even
		// though onPostExecute sets bitmaps on them.
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);

		Button btback = act.findViewById(R.id.buttonback);
		btback.setOnClickListener(new onclickclose());

		iv1.setOnClickListener(new imageclick());
		iv2.setOnClickListener(new imageclick());
		iv3.setOnClickListener(new imageclick());

		// Runs last, after every view field is assigned, because it may set iv1's bitmap at once
		// or start Task, whose callbacks use these views.
		getref();
	}

	private void getref() {
		Intent it = act.getIntent();
		String url = it.getStringExtra("url");
		// The cookie, wfsj and hphm extras must be present, since calling toString on a missing
		// extra throws; url alone is allowed to be null here.
		String cookie = it.getStringExtra("cookie").toString();
		String wfsj = it.getStringExtra("wfsj").toString();
		String hphm = it.getStringExtra("hphm").toString();
		// wfsj must contain a space: only the text before the first one is kept, so "A B" becomes
		// "A"; with no space, indexOf returns -1 and substring throws.
		wfsj = wfsj.substring(0, wfsj.indexOf(" "));

		veh = new vehicle();
		veh.imageUrl = url;
		new system().p(veh.imageUrl);

		veh.cookie = cookie;

		// Example: hphm "X1" and trimmed wfsj "A" give "<getfilepath result>/X1A.bmp", so the same
		// pair of values always maps to the same cached file.
		fileName = new system().getfilepath(act) + "/" + hphm + wfsj + ".bmp";// 文件下载路径

		File f = new File(fileName);
		// A file left by an earlier run is shown with no network request; failed downloads delete
		// their file, so a partial one is not picked up by this check.
		if (f.exists()) {
			iv1.setImageBitmap(bit());
		} else {
			new system().p("下载文件 的保存目录:" + fileName);
			new Task().execute("info");
		}
	}

	/**
	 * Resolves the image link and downloads it off the UI thread; the display step reads the saved
	 * file back through bit() rather than using a bitmap kept here.
	 */
	class Task extends AsyncTask<String, Integer, String> {
		private Bitmap bitmap1;
		private Bitmap bitmap2;
		private Bitmap bitmap3;
		String imgUrl = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Skipped after exitact, so a download that finishes late does not touch the views of
			// a closing activity.
			if (!actExit) {
				iv1.setImageBitmap(bit());
				iv2.setImageBitmap(bitmap2);
				iv3.setImageBitmap(bitmap3);
			}
		}

		protected String doInBackground(String... params) {
			http h = new http();
			imgUrl = h.getImgUrl(veh);
			// The link arrives HTML-escaped, so "&amp;" is turned back into "&" before it is
			// requested.
			imgUrl = imgUrl.replace("&amp;", "&");
			new system().p("获取图片链接2:" + imgUrl);

			// Index "0" tags every progress message from this download, so the handler drives
			// progressBar1 and, on error, shows the first-photo alert.
			veh.imageNoid = "0";
			veh.imageUrl = imgUrl;
			bitmap1 = loadRmoteImage(veh);

			return "";
		}
	}

	class TaskGetImage extends AsyncTask<String, Integer, String> {
		private wfinfo wf = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!actExit) {
			} else {

			}
		}

		@SuppressWarnings("unchecked")
		protected String doInBackground(String... params) {
			return "";
		}
	}

	/**
	 * Streams the response body into fileName in reads of up to 1024 bytes, reporting start, the
	 * running total after each read, then finish or error through sendmsg. The local bitmap stays
	 * null; the picture is read from the saved file instead.
	 */
	private Bitmap loadRmoteImage(vehicle veh) {
		Bitmap bitmap = null;
		String strUrl = veh.imageUrl;
		new system().p(strUrl);
		String Referer = "http://58.215.80.41:9099/default.aspx?pid=" + veh.pid;

		try {
			sendmsg("progress", "start," + veh.imageNoid);
			HttpGet httpget = new HttpGet(strUrl);
			// The request carries a Referer built from veh.pid and the cookie taken from the
			// Intent.
			httpget.setHeader("Referer", Referer);
			httpget.setHeader("Cookie", veh.cookie);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity httpentity = response.getEntity();
			InputStream is = httpentity.getContent();
			int readLen = 0;
			int destPos = 0;

			int length = (int) httpentity.getContentLength();
			Log.d("test1", "返回大小" + length);

			// The body is saved only when the server states its length; with length -1 nothing is
			// written, and the finish message still follows once the stream is closed.
			if (length != -1) {
				byte[] tmp = new byte[length];
				byte[] img = new byte[1024];

				File f = new File(fileName);
				FileOutputStream fos = new FileOutputStream(f);

				while ((readLen = is.read(img)) > 0) {
					destPos += readLen;

					// Drops the partial file and leaves without sending finish or error once the activity is exiting.
					if (actExit) {
						fos.close();
						f.delete();
						return null;
					}
					// Sends received bytes, total bytes and image index; for example "512,2048,0"
					// becomes 25% on progressBar1 in the handler.
					sendmsg("progress", destPos + "," + length + ","
							+ veh.imageNoid);// 0为第一个

					fos.write(img, 0, readLen);
				}
				fos.close();
			}
			is.close();
			sendmsg("progress", "finish" + "," + veh.imageNoid);
		} catch (RuntimeException e) {
			e.printStackTrace();
			new File(fileName).delete();
			sendmsg("progress", "error" + "," + veh.imageNoid);
		} catch (Exception e) {
			new File(fileName).delete();
			sendmsg("progress", "error" + "," + veh.imageNoid);
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Removes any pending Threadtestquery post and raises actExit before finish, so queued handler
	 * messages and a running download stop acting on the views.
	 */
	public void exitact() {
		handler.removeCallbacks(Threadtestquery);
		actExit = true;
		this.finish();
	}

	Runnable Threadtestquery = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Runs on the main thread, so background code reaches the views only through sendmsg; each
	 * message holds one Bundle key, "progress" or "query".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!actExit) {
				if (msg.getData().get("progress") != null) {
					String ps = msg.getData().get("progress").toString(); 
					String[] str = ps.split(",");
					// Two fields mean a state change: "start", "finish" or "error", followed by
					// the image index 0, 1 or 2.
					if (str.length == 2) {
						// str[0]为状态, str[1]为图片序号
						if (str[0].equals("start")) {
							if (str[1].equals("0"))
								progressBar1.setVisibility(View.VISIBLE);
							if (str[1].equals("1"))
								progressBar2.setVisibility(View.VISIBLE);
							if (str[1].equals("2"))
								progressBar3.setVisibility(View.VISIBLE);
						}
						if (str[0].equals("finish")) {
							if (str[1].equals("0"))
								progressBar1.setVisibility(View.GONE);
							if (str[1].equals("1"))
								progressBar2.setVisibility(View.GONE);
							if (str[1].equals("2"))
								progressBar3.setVisibility(View.GONE);
						}
						if (str[0].equals("error")) {
							if (str[1].equals("0"))
								new system()
										.alert(act, "第一张照片获取失败");
							if (str[1].equals("1"))
								new system()
										.alert(act, "第二张照片获取失败");
							if (str[1].equals("2"))
								new system()
										.alert(act, "第三张照片获取失败");
						}
						// Ends handling here, so a two-field progress message never reaches the
						// query checks below.
						return;
					} else if (str.length == 3) {
						// 设置第几个图片
						if (str[2].equals("0")) {
							int received = Integer.parseInt(str[0]);
							int total = Integer.parseInt(str[1]);
							int percent = received * 100 / total;
							progressBar1.setProgress(percent);
						}
						if (str[2].equals("1")) {
							int received = Integer.parseInt(str[0]);
							int total = Integer.parseInt(str[1]);
							int percent = received * 100 / total;
							progressBar2.setProgress(percent);
						}
						if (str[2].equals("2")) {
							int received = Integer.parseInt(str[0]);
							int total = Integer.parseInt(str[1]);
							int percent = received * 100 / total;
							progressBar3.setProgress(percent);
						}
					}
				}
				if (msg.getData().get("query") != null) {
					String ps = msg.getData().get("query").toString();

					// "test" shows the spinner and posts Threadtestquery after 3 seconds, "1"
					// hides the spinner and starts TaskGetImage, and any other value only posts
					// Threadtestquery again.
					if (ps.equals("test")) {
						progressBar0.setVisibility(View.VISIBLE);// 可见
						handler.postDelayed(Threadtestquery, 3000);
					} else if (ps.equals("1")) {
						Log.d("test1", "准备好了");
						progressBar0.setVisibility(View.GONE);// 不可见
						new TaskGetImage().execute("getimage");
					} else {
						handler.postDelayed(Threadtestquery, 3000);
					}
				}
			}
		}
	};

	/**
	 * Puts str under the key option and queues the message on handler; this is how loadRmoteImage
	 * reports from its background thread.
	 */
	public void sendmsg(String option, String str) {
		Bundle bundle = new Bundle();
		bundle.putString(option, str);
		Message msg = handler.obtainMessage();
		msg.setData(bundle);
		handler.sendMessage(msg);// 向Handler发送消息
	}

	public Bitmap bit() {
		return getLoacalBitmap(fileName);
	}

	/**
	 * Returns null when the file can't be opened; BitmapFactory also gives null for data it can't
	 * decode.
	 */
	public Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bm = BitmapFactory.decodeStream(fis); /* 把流转化为Bitmap图片 */
			fis.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each thumbnail has its own instance, so its imgobj scale carries over between openings of
	 * that image's dialog.
	 */
	class imageclick implements View.OnClickListener {
		private AlertDialog ad;
		private float zoom = 1;
		private imageobj imgobj = new imageobj();
		private ImageView iv = null;

		@Override
		public void onClick(View v) {
			Button bt1 = new Button(act);

			ImageView imagebig = new ImageView(act);
			imagebig.setImageResource(android.R.drawable.btn_plus);
			imagebig.setOnClickListener(new onclickbig());
			imagebig.setTag("zoom");

			ImageView imagesmall = new ImageView(act);
			imagesmall.setImageResource(android.R.drawable.btn_minus);
			imagesmall.setOnClickListener(new onclickbig());
			imagesmall.setTag("z");

			bt1.setText("返回");
			RelativeLayout.LayoutParams lpbig = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpbig.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			RelativeLayout.LayoutParams lpsmall = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpsmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			lp1.addRule(RelativeLayout.ABOVE, bt1.getId());
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

			ImageView oldimg = (ImageView) v;

			// show() creates the dialog first; setContentView at the end then replaces its content
			// with the custom layout.
			ad = new AlertDialog.Builder(act).show();

			RelativeLayout rl = new RelativeLayout(act);
			rl.setBackgroundColor(Color.BLACK);

			iv = new ImageView(act);
			iv.setScaleType(ImageView.ScaleType.MATRIX);

			LinearLayout lnimage = new LinearLayout(act);
			lnimage.addView(iv);
			rl.addView(lnimage, lp1);
			rl.addView(bt1, lp2);
			rl.addView(imagebig, lpbig);
			rl.addView(imagesmall, lpsmall);

			iv.setImageDrawable(oldimg.getDrawable());
			// The cast needs the tapped view to hold a BitmapDrawable. Keeping the original bitmap
			// and its size lets every zoom rescale from it rather than from an already resized
			// copy.
			imgobj.BitmapSave = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			imgobj.bmpWidth = imgobj.BitmapSave.getWidth();
			imgobj.bmpHeight = imgobj.BitmapSave.getHeight();

			bt1.setOnClickListener(new onclickclose1());
			lnimage.setOnTouchListener(new myfocus());

			ad.setContentView(rl);
		}

		/**
		 * Drags the picture by shifting the container's left and top padding by each move's delta:
		 * down at (100,200) then a move to (130,190) adds 30 to left and subtracts 10 from top,
		 * and x1,y1 are reset so the next move is measured from there.
		 */
		class myfocus implements View.OnTouchListener {
			private int x1 = 0;
			private int y1 = 0;
			private int x2 = 0;
			private int y2 = 0;

			public boolean onTouch(View v, MotionEvent event) {
				LinearLayout ln = (LinearLayout) v;
				int left = ln.getPaddingLeft();
				int top = ln.getPaddingTop();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					x2 = (int) event.getX();
					y2 = (int) event.getY();
					ln.setPadding(x2 - x1 + left, y2 - y1 + top, 0, 0);
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					break;
				default:
					break;
				}
				// Returning true claims the gesture, so the MOVE events keep arriving here.
				return true;
			}
		}

		/***************************************************************************************
		 * 改变镜像缩小和放大的OnClickListener按钮
		 * 
		 ***************************************************************************************/
		class onclickbig implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();

				// Each tap multiplies or divides scale by 1.2 and rebuilds the bitmap from
				// BitmapSave. Zooming out from 0.5 gives about 0.417, then about 0.347, which is
				// below 0.4 and so becomes 0.2.
				if (v.getTag().equals("zoom")) {
					imgobj.scale = imgobj.scale * 1.2f;
					matrix.postScale(imgobj.scale, imgobj.scale);
				} else {
					imgobj.scale = imgobj.scale / 1.2f;
					if (imgobj.scale < 0.4)
						imgobj.scale = 0.2f;
					matrix.postScale(imgobj.scale, imgobj.scale);
				}

				// If the scaled bitmap does not fit in memory, the error is caught and the current
				// image stays shown.
				try {
					Bitmap resizeBmp = Bitmap.createBitmap(imgobj.BitmapSave, 0,
							0, imgobj.bmpWidth, imgobj.bmpHeight,
							matrix, true);
					iv.getDrawable().setCallback(null);
					iv.setImageBitmap(resizeBmp);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		class onclickclose1 implements View.OnClickListener {
			public void onClick(View v) {
				ad.dismiss();
			}
		}
	}

	class onclickclose implements View.OnClickListener {
		public void onClick(View v) {
			exitact();
		}
	}

	// back键被按下
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts, ignoring auto-repeat; returning false also leaves the key to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitact();
		}
		return false;
	}
}
