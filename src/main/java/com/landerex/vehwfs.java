/*
 * Builds a vertical panel that lists a vehicle's traffic violations. Add replaces all children
 * with a title, the summed fines and points, three buttons acting on every record, and one
 * collapsible wfline per record. The list and cookie passed to Add are kept in fields that the
 * click listeners read later, so each button acts on the data from the most recent Add call. Each
 * wfline holds its record's fields behind a toggle and offers share, copy and SMS. When the held
 * cookie is longer than five characters, it also offers a button that opens detailinfo with that
 * cookie.
 */
package com.landerex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wuxiwz.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class vehwfs extends LinearLayout {
	private Context ctx;
	private List<wfinfo> violations = null;
	private String cookie = "";
	private int id;

	public vehwfs(Context context, String vehid) {
		super(context);
		ctx = context;
		setPadding(8, 4, 8, 4);
		setBackgroundColor(Color.WHITE);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.wfbg));
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		// Throws NumberFormatException when vehid is not a decimal integer.
		id = Integer.parseInt(vehid);

	}

	/**
	 * Rebuilds the panel from scratch on each call, so calling it again does not duplicate rows.
	 * The cookie must be assigned before the wfline loop, because each wfline's constructor checks
	 * its length. wfs must not be null; an empty list shows only a single no-records line.
	 */
	public void Add(List<wfinfo> wfs, String c) {
		this.violations = wfs;
		this.cookie = c;
		{
			this.removeAllViews();
			setPadding(8, 4, 8, 4);
			LayoutParams lps1 = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			if (wfs.size() != 0) {
				// fk and jf accumulate the total fine and the total penalty points across all
				// records.
				int fk = 0, jf = 0;
				database db = new database();
				db.addwfs(wfs.size());

				setBackgroundColor(Color.WHITE);
				setBackgroundDrawable(getResources().getDrawable(
						R.drawable.wfbg));
				setOrientation(LinearLayout.VERTICAL);
				t tm = new t(ctx, "交通违法记录[" + wfs.size() + "]");
				addView(tm);
				for (int i = 0; i < wfs.size(); i++) {
					String s1 = wfs.get(i).getvalue("违法金额");
					String s2 = wfs.get(i).getvalue("违法记分");
					// Every non-digit is stripped, so "200元" becomes 200 and "3分" becomes 3. A
					// value with no digits becomes empty and is skipped rather than parsed.
					// getvalue(String) requires each record to hold both columns.
					String regEx = "[^0-9]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(s1);
					s1 = m.replaceAll("").trim();
					m = p.matcher(s2);
					s2 = m.replaceAll("").trim();
					if (s1.length() > 0)
						fk += Integer.parseInt(s1);
					if (s2.length() > 0)
						jf += Integer.parseInt(s2);
				}
				t th = new t(ctx, "合计罚款金额:" + fk + "元 扣分:" + jf + "分");
				addView(th);
				LinearLayout lnbutton = new LinearLayout(ctx);
				Button bt1 = new Button(ctx);
				bt1.setText("全部信息分享");
				bt1.setOnClickListener(new onclickallshare());
				Button bt3 = new Button(ctx);
				bt3.setText("全部信息复制");
				bt3.setOnClickListener(new onclickallcopy());
				Button bt2 = new Button(ctx);
				bt2.setText("全部短信转发");
				bt2.setOnClickListener(new onclickallsms());
				lnbutton.addView(bt1, lps1);
				lnbutton.addView(bt3, lps1);
				lnbutton.addView(bt2, lps1);
				addView(lnbutton);
				// Numbering starts at 1, and only the row numbered 1 starts expanded.
				for (int i = 0; i < wfs.size(); i++) {
					wfline wf = new wfline(ctx, wfs.get(i), i + 1);
					addView(wf);
				}
			} else {
				t tm = new t(ctx, "没有交通违法记录");
				addView(tm);
			}
		}

	}

	/**
	 * Joins every record's allValue with a position prefix and CRLF, e.g. "(2/3)...\r\n". When the
	 * list is empty, it returns a fixed no-info text. It reads violations, which is set only by
	 * Add.
	 */
	private String getallvalue() {
		StringBuilder sb = new StringBuilder();
		if (violations.size() != 0) {
			for (int i = 0; i < violations.size(); i++) {
				sb.append("(" + (i + 1) + "/" + violations.size() + ")"
						+ violations.get(i).allValue() + "\r\n");
			}
			return sb.toString();
		} else {
			return "没有信息";
		}
	}

	class onclickallshare implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "违章信息");
			intent.putExtra(Intent.EXTRA_TEXT, getallvalue());
			// NEW_TASK lets startActivity work when ctx is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(Intent.createChooser(intent, getResources()
					.getString(R.string.app_name)));
		}
	}

	class onclickallcopy implements OnClickListener {
		@Override
		public void onClick(View v) {
			system sys = new system();
			sys.copy(ctx, getallvalue());
		}
	}

	class onclickallsms implements OnClickListener {
		@Override
		public void onClick(View v) {
			// No recipient is filled in, so sendSMS receives the combined text with an empty
			// number.
			String mobile = "";
			system sys = new system();
			sys.sendSMS(ctx, mobile, getallvalue());
		}
	}

	/**
	 * Represents one record row: a header button whose clicks toggle showinfo, and showinfo
	 * holding the action buttons and the record's fields. isshow must stay in step with showinfo's
	 * visibility, because the toggle branches on it.
	 */
	class wfline extends LinearLayout {
		private wfinfo obj = null;
		private Context ctx = null;
		private Boolean isshow = false;
		private LinearLayout showinfo = null;
		LayoutParams lps = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);

		private wfline(Context context, wfinfo info, int noid) {
			super(context);
			LayoutParams lps1 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 1);
			ctx = context;
			newbutton bt0 = new newbutton(ctx, "[" + noid + "]"
					+ "违法时间" + info.getvalue("违法时间"), 1);
			bt0.setOnClickListener(new clickshowinfo());
			addView(bt0, lps1);
			// create for layout to show
			showinfo = new LinearLayout(ctx);
			// Only the first record is expanded initially; the others stay GONE until their header
			// is tapped.
			if (noid == 1) {
				showinfo.setVisibility(VISIBLE);
				isshow = true;
			} else {
				showinfo.setVisibility(GONE);
			}
			showinfo.setBackgroundColor(Color.WHITE);
			showinfo.setOrientation(LinearLayout.VERTICAL);

			obj = info;
			setPadding(2, 2, 2, 2);
			LinearLayout ln2 = new LinearLayout(context);
			lps1.setMargins(1, 0, 1, 0);
			setBackgroundColor(Color.WHITE);
			setOrientation(LinearLayout.VERTICAL);
			addView(showinfo, lps1);
			ln2.setBackgroundColor(0xFFAAA6A6);

			LinearLayout lnbutton = new LinearLayout(ctx);

			Button bt1 = new Button(context);
			bt1.setText("信息分享");
			bt1.setOnClickListener(new onclickbt());

			Button bt3 = new Button(context);
			bt3.setText("信息复制");
			bt3.setOnClickListener(new onclickcopy());

			Button bt5 = new Button(context);
			bt5.setText("短信通知");
			bt5.setOnClickListener(new onclicksms());

			lnbutton.addView(bt1, lps1);
			lnbutton.addView(bt3, lps1);
			lnbutton.addView(bt5, lps1);

			showinfo.addView(lnbutton, lps1);
			// The loop stops at cols - 1, so the last column (URL) is not listed. cols is 0 until
			// wfinfo.setvalue runs, and in that case no fields are added.
			for (int i = 0; i < info.cols - 1; i++) {
				showview sw = new showview(context, info.getname(i),
						info.getvalue(i));
				showinfo.addView(sw, lps1);
			}
			// Reads the outer panel's cookie at construction time, so rows built while the cookie
			// is short get no picture button.
			if (cookie.length() > 5) {
				Button bt = new Button(ctx);
				bt.setText("查看违法图片");
				bt.setOnClickListener(new onclickdetail());
				showinfo.addView(bt, lps1);
			}
		}

		class clickshowinfo implements OnClickListener {
			@Override
			public void onClick(View v) {
				if (isshow) {
					showinfo.setVisibility(GONE);
					isshow = false;
				} else {
					isshow = true;
					showinfo.setVisibility(VISIBLE);
				}
			}

		}

		class onclickbt implements OnClickListener {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "违章信息");
				intent.putExtra(Intent.EXTRA_TEXT, obj.allValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(Intent.createChooser(intent, getResources()
						.getString(R.string.app_name)));
			}
		}

		class onclickcopy implements OnClickListener {
			@Override
			public void onClick(View v) {
				system s1 = new system();
				s1.copy(ctx, obj.allValue());
			}
		}

		class onclickdetail implements OnClickListener {
			@Override
			public void onClick(View v) {
				// Passes the record's URL, plate number and violation time, plus the outer panel's
				// cookie, to detailinfo.
				Intent it = new Intent();
				it.setClass(ctx, detailinfo.class);
				it.putExtra("url", obj.getvalue("URL"));
				it.putExtra("hphm", obj.getvalue("号牌号码"));
				it.putExtra("wfsj", obj.getvalue("违法时间"));
				it.putExtra("cookie", cookie);
				ctx.startActivity(it);
			}
		}

		class onclicksms implements OnClickListener {
			@Override
			public void onClick(View v) {
				database db = new database();
				// Looks up the phone number in database by the record's plate number, then sends
				// the record text to it.
				String mobile = db.getValue(obj.getvalue("号牌号码"));
				system s1 = new system();
				s1.sendSMS(ctx, mobile.toString(), obj.allValue());
			}
		}
	};
}
