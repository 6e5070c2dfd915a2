/*
 * Holds one driver's details as public fields that other code fills in and reads. Each string
 * starts empty and each int at 0, so no field reads as null before it is set.
 */
package com.landerex;

//驾驶人信息
public class driver {
	public String id = "";
	public String name = "";
	public String jszh = "";
	public String dabh = "";
	public String zjhm = "";
	public String sj = "";
	public String lxdh = "";
	public String zjcx = "";
	public String ljjf = "";
	public String lzrq = "";
	public String syrq = "";
	public String zt = "";
	public String dz = "";
	public String info = "";
	public String yzm = "";
	public String cookie = "";
	public String tjrq = "";
	public String hzrq = "";
	public String jfzq = "";
	public String yxqz = "";
	public String saveid = "";
	public String queryname = "";
	public int state = 0;
	public String updateTime = "";
	public int wfs = 0;

	public String detail = "";
	public String url = "";

}
