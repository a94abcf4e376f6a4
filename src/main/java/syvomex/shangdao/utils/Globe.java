/*
 * Shared constants and process-wide mutable state: the preference file and its keys, the keys of
 * the RmsAdapter store, folder and file names used by FileUtil, and server pages built on
 * InterfaceAddress.HOST. The fields at the end are public static and not final, so any class can
 * change them, with no synchronization.
 */
package syvomex.shangdao.utils;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量与共享状态
 */
public class Globe {
	/** SharedPreferences 名称及其中的键 */
	public static final String APPDATA = "shangdao_data";
	/**
	 * USERID, KEY_ACOUNT and KEY_SERCET are the three keys WindowsManager.clearUserData removes on
	 * logout; DEVICEID and UPDATETIME survive it.
	 */
	public static final String USERID = "userid";
	public static final String DEVICEID = "deviceid";
	public static final String KEY_ACOUNT = "acount";
	public static final String KEY_SERCET = "sercet";
	public static final String UPDATETIME = "updatetime";

	/** RmsAdapter 中用户资料与计数的键 */
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_COMNAME = "comname";
	public static final String KEY_MAIL = "mail";
	public static final String KEY_IREAD = "iread";
	public static final String KEY_ICOLLECT = "icollect";
	public static final String KEY_IZAN = "izan";
	public static final String KEY_ISHARE = "ishare";
	public static final String KEY_ICOMMENT = "icomment";
	public static final String KEY_JIHUO = "jihuo";
	public static final String RMS_NAME = "shangdao.db";

	/** 请求公共参数 */
	public static final String APPID = "1001";
	public static final String UPDATECODE = "1";
	public static final String SEARCHCODE = "0";
	/** 表单字段名，以及 HttpUtils 请求失败时返回的文本 */
	public static final String REQUEST = "request";
	public static final String REQUEST_ERROR = "REQUEST_ERROR";

	/** 缓存目录（JSON 缓存与图片，设置里可清除）与资源目录（栏目、热词、关于页面） */
	public static final String fileChildPath = "shangdao" + File.separator + "cache";
	public static final String fileCachePath = "shangdao" + File.separator + "resourse";
	public static final String TODAYTHINKTANK = "today.json";
	public static final String COLUM_RESOURSE = "colum.json";
	public static final String HOTKEY_RESOURSE = "hotkey.json";
	public static final String APPABOUT = "about.html";
	/**
	 * Built once when Globe is first loaded, from the external storage path at that moment.
	 */
	public static final String AboutUrl = "file://" + Environment.getExternalStorageDirectory().getPath()
			+ File.separator + fileCachePath + File.separator + APPABOUT;

	/** 服务器上的页面与图片 */
	public static final String url_helpcenter = InterfaceAddress.HOST + "help.html";
	public static final String url_suggess = InterfaceAddress.HOST + "suggess.html";
	public static final String shareUrl = InterfaceAddress.HOST + "img/share.png";
	public static final String shareName = "商道智库";
	public static final String WxID = "wx0000000000000000";
	public static final String QqID = "100000000";
	public static final String QqKey = "00000000000000000000000000000000";

	public static final String itodaythinktank = "今日智库";

	/** 运行时状态 */
	public static String UPDATE = "";
	/**
	 * clearUserData sets isLogin back to false; the tests also set it directly to act as a
	 * logged-in user.
	 */
	public static boolean isLogin = false;
	public static boolean isRegist = false;
	public static boolean isExit = false;
	public static boolean isExits = false;
	public static boolean isLast = false;
	public static boolean turnof = true;
	public static boolean loadturnof = true;
	/**
	 * Ten slots, each null until something assigns it.
	 */
	public static String[] history = new String[10];
	public static int notification_index = 0;
	public static int mainNotification_index = 0;
}
