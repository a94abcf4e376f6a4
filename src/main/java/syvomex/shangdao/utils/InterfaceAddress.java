/*
 * Static table of the API address, the short JSON key names used in request bodies and the method
 * names the API accepts. It also has one builder for a request body.
 */
package syvomex.shangdao.utils;

import org.json.JSONObject;

/**
 * 接口地址、请求键与方法名
 */
public class InterfaceAddress {
	/** 服务器地址：指向本机上运行的服务 */
	public static final String HOST = "http://localhost:18088/";
	public static final String MAIN_PATH = HOST + "api";

	/** 公共参数键；KEY_D 自带逗号、引号和冒号，拼接在去掉末尾 "}" 的 JSON 之后 */
	public static final String KEY_I = "i";
	public static final String KEY_X = "x";
	public static final String KEY_A = "a";
	public static final String KEY_V = "v";
	public static final String KEY_T = "t";
	public static final String KEY_M = "m";
	/**
	 * Example: "{\"x\":1}" with its final "}" removed, plus KEY_D, gives {"x":1,"d": and the
	 * payload and a closing brace follow it.
	 */
	public static final String KEY_D = ",\"d\":";

	/** 业务参数键 */
	public static final String KEY_UPDATE_TIME = "t";
	public static final String KEY_MOBILE = "m";
	public static final String KEY_CODE = "y";
	public static final String KEY_PASSWORD = "p";
	public static final String KEY_NAME = "n";
	public static final String KEY_COMNAME = "c";
	public static final String KEY_MAIL = "e";

	/** 方法名 */
	public static final String HELLO = "hello";
	public static final String LOADASSETS = "loadAssets";
	public static final String TODAYTHINKTANK = "todayThinkTank";
	public static final String THINKTANKSECTION = "thinkTankSection";
	public static final String THINKTANKLIST = "thinkTankList";
	public static final String THINKTANKTOPIC = "thinkTankTopic";
	public static final String ACTIVEARTICLE = "activeArticle";
	public static final String USERLOGIN = "userLogin";
	public static final String VALIDATIONCODE = "validationCode";
	public static final String REGISTER = "register";
	public static final String SETUSERINFO = "setUserInfo";
	public static final String SETPASSWORD = "setPassword";
	public static final String ACTIVATION = "activation";
	public static final String VERSIONUPDATE = "versionUpdate";
	public static final String NOTIFICATION = "notification";

	/** 列表过滤：收藏与推荐 */
	public static final String COLLECTPARAM = "collect";
	public static final String RECOMMENDPARAM = "recommend";

	/**
	 * 今日智库请求体：日期、刷新游标、加载更多游标
	 */
	public static String PARA_TODAYTHINKTANK(String time, String update, String loadMore) {
		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so a"b
		// becomes "a\"b" and the body stays valid JSON. Example: ("x", "", "") gives
		// {"d":"x","a":"","p":""}.
		return "{\"d\":" + JSONObject.quote(time) + ",\"a\":" + JSONObject.quote(update) + ",\"p\":"
				+ JSONObject.quote(loadMore) + "}";
	}
}
