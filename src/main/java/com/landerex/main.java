/*
 * Builds the screen in code and runs each query in an AsyncTask. querytask passes the vehicle to
 * http.getwfinfo and jftask passes the driver to http.getdriverjf, and each updates views in
 * onPostExecute. onclickquery and querytask share the yzm step field. onCreate must open the
 * database before onclickquery saves into it.
 */
package com.landerex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Start screen: the vehicle and licence forms, one captcha view for both, and the result list. A
 * vehicle query takes two captcha codes: the first press keeps the login code and shows the query
 * code, the second press runs the query.
 */
public class main extends Activity {
	private EditText ethpzl, ethphm, etengine, etmobile, etjszh, etdabh;
	private yzm y;
	private vehwfs wfs;
	private t tvjf;
	private LinearLayout ln;
	/**
	 * These hold the first press's captcha code and cookie until the second press copies them into
	 * the vehicle. Both stay "" until a first press happens.
	 */
	private String yzm1 = "", cookie = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new database(this);
		ln = new LinearLayout(this);
		ln.setOrientation(LinearLayout.VERTICAL);
		ethpzl = box("号牌种类");
		ethpzl.setText("02");
		ethphm = box("号牌号码");
		etengine = box("发动机号");
		etmobile = box("手机号码");
		etjszh = box("驾驶证号");
		etdabh = box("档案编号");
		y = new yzm(this);
		ln.addView(y);
		LinearLayout lnbutton = new LinearLayout(this);
		Button bt1 = new Button(this);
		bt1.setText("违章查询");
		bt1.setOnClickListener(new onclickquery());
		Button bt2 = new Button(this);
		bt2.setText("驾分查询");
		bt2.setOnClickListener(new onclickjf());
		lnbutton.addView(bt1);
		lnbutton.addView(bt2);
		ln.addView(lnbutton);
		tvjf = new t(this, "");
		ln.addView(tvjf);
		wfs = new vehwfs(this, "0");
		ln.addView(wfs);
		ScrollView sv = new ScrollView(this);
		sv.addView(ln);
		setContentView(sv);
	}

	private EditText box(String hint) {
		EditText et = new EditText(this);
		et.setHint(hint);
		ln.addView(et);
		return et;
	}

	class onclickquery implements OnClickListener {
		public void onClick(View v) {
			if (y.step == 0) {
				yzm1 = y.getYZM();
				cookie = y.getCookie();
				y.step = 1;
				y.Reload();
			} else {
				vehicle veh = new vehicle();
				veh.hpzl = ethpzl.getText().toString();
				veh.号牌号码 = ethphm.getText().toString();
				veh.engine = etengine.getText().toString();
				veh.yzm1 = yzm1;
				veh.cookie = cookie;
				veh.yzm2 = y.getYZM();
				veh.cookie2 = y.getCookie();
				// The mobile number is stored under the plate text and replaces any earlier number
				// for that plate.
				new database().setValue(veh.号牌号码, etmobile.getText().toString());
				new querytask().execute(veh);
			}
		}
	}

	class querytask extends AsyncTask<vehicle, Integer, vehicle> {
		private http h = new http();

		protected vehicle doInBackground(vehicle... params) {
			h.getwfinfo(params[0]);
			return params[0];
		}

		protected void onPostExecute(vehicle v) {
			// State 8 means the query failed and info holds the message. Any other state passes
			// h's parsed records and the query cookie to the list.
			if (v.state == 8)
				new system().alert(main.this, v.info);
			else
				wfs.Add(h.getbswfs(), v.cookie);
			// Step goes back to 0 whatever the outcome, so the next press starts again with a
			// login code.
			y.step = 0;
			y.Reload();
		}
	}

	class onclickjf implements OnClickListener {
		public void onClick(View v) {
			driver d = new driver();
			d.jszh = etjszh.getText().toString();
			d.dabh = etdabh.getText().toString();
			d.yzm = y.getYZM();
			d.cookie = y.getCookie();
			new jftask().execute(d);
		}
	}

	class jftask extends AsyncTask<driver, Integer, driver> {
		protected driver doInBackground(driver... params) {
			driver d = params[0];
			http h = new http();
			h.getdriverjf(d);
			// This runs only when the first lookup gave neither a score nor a message and did not
			// fail. A second lookup then uses getcookie2's cookie and fills the same driver.
			if (d.ljjf.length() == 0 && d.info.length() == 0 && d.state != 8) {
				d.cookie = h.getcookie2();
				h.driverread("/Web_Asking.aspx?zjhm=" + d.jszh + "&dabh=" + d.dabh);
			}
			return d;
		}

		protected void onPostExecute(driver d) {
			// Licence class, expiry, status and update time appear only when zjcx is filled. When
			// there is no score, only info is shown.
			tvjf.setText(d.ljjf.length() > 0 ? "累积记分:" + d.ljjf + (d.zjcx.length() > 0 ? " 准驾车型:" + d.zjcx
					+ " 有效期止:" + d.yxqz + " 状态:" + d.zt + " 数据更新:" + d.updateTime : "") : d.info);
		}
	}
}
