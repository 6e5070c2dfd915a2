package com.landerex;

import java.util.ArrayList;
import java.util.List;

//字符串截取
public class str {

	/**
	 * Text between the first begin and the next end after it. Returns "" when either is missing.
	 */
	public String getStr(String src, String begin, String end) {
		int a = src.indexOf(begin);
		if (a < 0)
			return "";
		a += begin.length();
		int b = src.indexOf(end, a);
		if (b < 0)
			return "";
		return src.substring(a, b);
	}

	/** Every piece between begin and the next end, in order. */
	public List<String> getArrayStr(String src, String begin, String end) {
		List<String> list = new ArrayList<String>();
		int a = src.indexOf(begin);
		while (a > -1) {
			a += begin.length();
			int b = src.indexOf(end, a);
			if (b < 0)
				break;
			list.add(src.substring(a, b));
			a = src.indexOf(begin, b + end.length());
		}
		return list;
	}

	/**
	 * Drops line breaks, tabs and &nbsp;, and turns <tr ...>, <td ...> and <th ...> with attributes
	 * into bare tags. Other tags stay as they are.
	 */
	public String getSimpleStr(String html) {
		String s = html.replace("\r", "").replace("\n", "").replace("\t", "").replace("&nbsp;", "");
		return s.replaceAll("<(tr|td|th)\\s[^>]*>", "<$1>");
	}
}
