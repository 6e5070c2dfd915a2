/*
 * One static string, ip, which stays empty until other code assigns it.
 */
package com.landerex;

//全局参数
public class stat {
	public static String ip = "";

}
