/*
 * Holds static values shared across the app: the base API URL, an action name, the app id, the
 * user and device login flags, a set of server state codes, and the map and device type strings.
 * Everything is final except MapType and DeviceType. Any code can reassign those two at runtime,
 * and every later reader then sees the new value. The flags and state codes are boxed Integer
 * objects, not int primitives.
 */
package com.RalveTra;

public class Constant {
	public final static String Connection_URL = "http://api.tracking.example/api/";


	/**
	 * 接口调用标识名称
	 */
	public  static final String TimeIntervalService_Action = "TimeIntervalService_Action";

	/**
	 * 服务器请求APPID
	 */
	public final static String APPID = "73";

	/**
	 * 用户登录标识
	 */
	public static final Integer LoginType_User = 0;

	/**
	 * 设备登录标识
	 */
	public static final Integer LoginType_Device = 1;

	/*******************************************
	 * Server State
	 *******************************************/

	public static final Integer State_0 = 0;
	/**
	 * Each State_ constant holds the integer that its name ends with, so the name alone tells you
	 * its value.
	 */
	public static final Integer State_10 = 10;
	public static final Integer State_100 = 100;

	public static final Integer State_1000 = 1000;
	public static final Integer State_1001 = 1001;
	public static final Integer State_1002 = 1002;
	public static final Integer State_1003 = 1003;
	public static final Integer State_1004 = 1004;
	public static final Integer State_1005 = 1005;
	public static final Integer State_1100 = 1100;
	public static final Integer State_1101 = 1101;
	public static final Integer State_1102 = 1102;
	public static final Integer State_1103 = 1103;
	public static final Integer State_1105 = 1105;
	public static final Integer State_1106 = 1106;
	public static final Integer State_1107 = 1107;
	public static final Integer State_1108 = 1108;
	public static final Integer State_1500 = 1500;
	public static final Integer State_1501 = 1501;

	public static final Integer State_1300 = 1300;

	public static final Integer State_1700 = 1700;
	public static final Integer State_1702 = 1702;

	public static final Integer State_1800 = 1800;
	public static final Integer State_1801 = 1801;

	public static final Integer State_1802 = 1802;

	public static final Integer State_2001 = 2001;
	public static final Integer State_2002 = 2002;

	public static final Integer State_2200 = 2200;

	public static final Integer State_3800 = 3800;

	public static final Integer State_3900 = 3900;

	public static final Integer State_4000 = 4000;

	/**
	 * This one and DeviceType are not final, so changing either one affects every class that reads
	 * it afterwards.
	 */
	public static String MapType = "baidu";

	public static String DeviceType = "CheJi";

}
