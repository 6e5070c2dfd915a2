/*
 * Holds one violation record as a map from a fixed list of column names to values. setvalue fills
 * the map from a "<#>"-separated string that must have exactly one part per column, and
 * getSaveValue writes the same form back with a trailing separator. allValue renders "name:value;"
 * pairs for display and sharing.
 */
package com.landerex;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class wfinfo {
	/**
	 * Stays 0 until setvalue runs, so getSaveValue and allValue return empty strings before then.
	 */
	public int cols = 0;
	public String field[] = "号牌类型,号牌号码,违法时间,违法地点,违法行为,违法金额,违法记分,URL"
			.split(",");

	private Map<String, String> map = new HashMap<String, String>();

	public boolean setvalue(String str) {
		cols = field.length;
		// String.split drops trailing empty parts. A line whose last value (URL) is empty
		// therefore yields 7 parts and is rejected.
		String svl[] = str.split("<#>");
		Log.d("test1", field.length + ":" + svl.length);
		if (field.length == svl.length) {
			for (int i = 0; i < svl.length; i++) {
				map.put(field[i], svl[i]);
			}
			return true;
		} else
			return false;
	}

	public String getsavevaluestr() {
		StringBuilder sb = new StringBuilder();
		// 号牌号码|违法时间｜违法地点｜违法行为｜违法金额｜违法记分|
		sb.append(map.get("号牌号码") + "|");
		sb.append(map.get("违法时间") + "|");
		sb.append(map.get("违法地点") + "|");
		sb.append(map.get("违法行为") + "|");
		sb.append(map.get("违法金额") + "|");
		sb.append(map.get("违法记分") + "|");
		return sb.toString();
	}
	
	public String getname(int id) {
		return field[id];
	}

	public String getvalue(int id) {
		// Throws NullPointerException when the column has no value, for example before a
		// successful setvalue.
		return map.get(field[id]).toString();
	}

	public String getvalue(String colname) {
		return map.get(colname).toString();
	}

	public String getSaveValue() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cols; i++)
			sb.append(getvalue(i) + "<#>");
		return sb.toString();
	}

	public String allValue() {
		StringBuilder sb = new StringBuilder();
		// Skips the last column, URL.
		for (int i = 0; i < cols - 1; i++)
			sb.append(getname(i) + ":" + getvalue(i) + ";");
		return sb.toString();
	}

}
