/*
 * Every string field starts empty rather than null, and state starts at 0.
 */
package com.landerex;

//一次HTTP请求的参数与结果
public class urlobj {
	public String Cookie = "";
	public String endTitle = "";
	public String Referer = "";
	public String openUrl = "";
	public String encode = "";
	public String Result = "";
	public String detail = "";
	public int state = 0;

}
