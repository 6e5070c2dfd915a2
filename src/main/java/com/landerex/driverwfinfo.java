package com.landerex;

//驾驶人违法信息
public class driverwfinfo {

}
