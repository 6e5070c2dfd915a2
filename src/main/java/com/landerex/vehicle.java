package com.landerex;

//车辆信息
public class vehicle {
	/**
	 * Plain holder for one vehicle query: the form values, the site's hidden fields and cookies,
	 * and the parsed vehicle details. Strings default to empty rather than null.
	 */
	public String imageUrl = "";
	public String cookie = "";
	public String cookie2 = "";
	public String pid = "";
	public String imageNoid = "";
	public String VIEWSTATE = "";
	public String VIEWSTATEGENERATOR = "";
	public String EVENTARGUMENT = "";
	public String EVENTVALIDATION = "";
	public String PREVIOUSPAGE = "";
	public String yzm1 = "";
	public String yzm2 = "";
	public String hpzl = "";
	public String hphm = "";
	public String sqq = "";
	public String engine = "";
	public String info = "";
	public String 号牌号码 = "";
	public String 机动车所有人 = "";
	public String 号牌种类 = "";
	public String 中文品牌 = "";
	public String 车辆型号 = "";
	public String 车辆类型 = "";
	public String 车身颜色 = "";
	public String 检验有效期止 = "";
	public String 强制报废期止 = "";
	public String 机动车状态 = "";
	public int state = 0;

}
