/*
 * Shows the signed-in user's profile and lets the user edit name, mail and company, change the
 * password, and enter an activation code. init loads the preferences and the RmsAdapter store,
 * reads the NEEDJIHUO extra, finds the views, wires the clicks and fills the fields from stored
 * values. Each button handler checks its inputs on the UI thread, copies them into fields and
 * calls initThread. initThread's worker thread posts a JSON request built from a shared header map
 * plus a payload for that action. Results come back to mHandler, which shows toasts and, after
 * activation, updates the stored flag and which section is visible.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;

/**
 * userinfo界面显示
 */
public class UserInfoThinkTankScreen extends WindowsManager implements
		View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private Button backBtn;

	/**
	 * 右侧退出
	 */
	private Button rightBtn;

	/**
	 * 标题
	 */
	private TextView title;

	/**
	 * 电话号码
	 */
	private TextView userinfo_layout_phoneed;

	/**
	 * 用户姓名
	 */
	private EditText userinfo_layout_usernameed;

	/**
	 * 电子邮箱
	 */
	private EditText userinfo_layout_mailed;

	/**
	 * 公司名称
	 */
	private EditText comnameed;

	/**
	 * 当前密码
	 */
	private EditText userinfo_layout_curpwded;

	/**
	 * 修改密码
	 */
	private EditText userinfo_layout_pwded;
	/**
	 * 确定密码
	 */
	private EditText userinfo_layout_pwdsed;

	/**
	 * 修改信息按钮
	 */
	private Button userinfo_layout_fixuserinfo;

	/**
	 * 修改密码按钮
	 */
	private Button userinfo_layout_fixpwd;

	/**
	 * 电话号码
	 */
	private String phoneNum = "";

	/**
	 * 用户姓名
	 */
	private String userName = "";

	/**
	 * 电子邮箱
	 */
	private String mail = "";

	/**
	 * 公司名称
	 */
	private String comName = "";

	/**
	 * 修改密码
	 */
	private String pwd = "";

	/**
	 * 当前密码
	 */
	private String curPwd = "";

	/**
	 * 确定密码
	 */
	private String doublePwd = "";

	/**
	 * gson
	 */
	private Gson gson;

	/**
	 * RmsAdapter
	 */
	private RmsAdapter rms;

	/**
	 * editor
	 */
	private SharedPreferences.Editor ed;

	/**
	 * sharedpreference
	 */
	private SharedPreferences sp;

	/**
	 * 修改信息
	 */
	private static final int INDEX_FIX_USERINFO = 0;

	/**
	 * 修改密码
	 */
	private static final int INDEX_FIX_PWD = 1;

	/**
	 * 激活码激活
	 */
	private static final int INDEX_JIHUO = 2;

	/**
	 * 返回修改信息
	 */
	private static final int MSG_INDEX_FIX_USERINFO = 0;

	/**
	 * 返回修改密码
	 */
	private static final int MSG_INDEX_FIX_PWD = 1;

	/**
	 * 修改成功
	 */
	private static final int MSG_INDEX_FIX_SUCESS = 2;

	/**
	 * 返回激活请求
	 */
	private static final int MSG_INDEX_JIHUO = 3;

	/**
	 * 激活码输入
	 */
	private EditText jihuocodeed;

	/**
	 * 激活码按钮
	 */
	private Button jihuobtn;

	/**
	 * 激活码主界面
	 */
	private LinearLayout jihuoView;

	/**
	 * 激活码
	 */
	private String jihuoCode = "";

	/**
	 * 是否已经激活
	 */
	private boolean isJIHUO = true;

	/**
	 * 激活成功
	 */
	private TextView jihuosuccess;

	/**
	 * Order matters here: the preferences and rms must exist before initData reads them, and
	 * isJIHUO must be settled from the intent before any click arrives. rms is fetched only while
	 * it is still null, so an instance that is already set is kept.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.userinfo_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, Activity.MODE_PRIVATE);
		ed = sp.edit();
		if (rms == null) {
			rms = RmsAdapter.get();
		}

		// isJIHUO starts true and becomes false only when the NEEDJIHUO extra equals exactly
		// "needjihuo". A missing or different extra leaves the screen treated as activated.
		if (getIntent().getStringExtra("NEEDJIHUO") != null
				&& getIntent().getStringExtra("NEEDJIHUO").equals("needjihuo")) {
			isJIHUO = false;
		}

		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		// Each lookup is cast to a concrete widget type, so the ids in userinfo_layout must refer
		// to views of exactly these classes, or a ClassCastException is thrown here.
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button) findViewById(R.id.custom_title_exit_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
		userinfo_layout_phoneed = (TextView) findViewById(R.id.userinfo_layout_phoneed);
		userinfo_layout_usernameed = (EditText) findViewById(R.id.userinfo_layout_usernameed);
		userinfo_layout_mailed = (EditText) findViewById(R.id.userinfo_layout_mailed);
		comnameed = (EditText) findViewById(R.id.userinfo_layout_comnameed);
		userinfo_layout_curpwded = (EditText) findViewById(R.id.userinfo_layout_curpwded);
		userinfo_layout_pwded = (EditText) findViewById(R.id.userinfo_layout_pwded);
		userinfo_layout_pwdsed = (EditText) findViewById(R.id.userinfo_layout_pwdsed);
		userinfo_layout_fixuserinfo = (Button) findViewById(R.id.userinfo_layout_fixuserinfo);
		userinfo_layout_fixpwd = (Button) findViewById(R.id.userinfo_layout_fixpwd);
		jihuoView = (LinearLayout) findViewById(R.id.userinfo_layout_jihuo);
		jihuocodeed = (EditText) findViewById(R.id.userinfo_layout_jihuocodeed);
		jihuobtn = (Button) findViewById(R.id.userinfo_layout_jihuobtn);
		jihuosuccess = (TextView) findViewById(R.id.userinfo_layout_jihuosuccess);
	}

	@Override
	protected void setListener() {
		// All five buttons share this screen as their listener, and onClick routes each click by
		// view id.
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		userinfo_layout_fixuserinfo.setOnClickListener(this);
		userinfo_layout_fixpwd.setOnClickListener(this);
		jihuobtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.minfo));
		rightBtn.setVisibility(View.VISIBLE);

		// 是否激活判断
		if (!TextUtils.isEmpty(rms.getString(Globe.KEY_JIHUO))) {
			if (rms.getString(Globe.KEY_JIHUO).equals("0")) {
				jihuoView.setVisibility(View.VISIBLE);
				jihuosuccess.setVisibility(View.GONE);
			} else {
				jihuoView.setVisibility(View.GONE);
				jihuosuccess.setVisibility(View.VISIBLE);
			}
		}
		// Every rms read or write in this screen is followed at once by close(), here and in the
		// worker thread. Keep that pairing when adding accesses.
		rms.close();

		// The phone number is shown in a TextView, not an EditText, so the phoneNum that onClick
		// reads later is the stored value set here.
		userinfo_layout_phoneed.setText(rms.getString(Globe.KEY_MOBILE));
		rms.close();
		userinfo_layout_usernameed.setText(rms.getString(Globe.KEY_USERNAME));
		rms.close();
		userinfo_layout_mailed.setText(rms.getString(Globe.KEY_MAIL));
		rms.close();
		comnameed.setText(rms.getString(Globe.KEY_COMNAME));
		rms.close();
	}

	/**
	 * This Handler is created as a field initializer, so it binds to the looper of the thread that
	 * constructs the screen, normally the main thread. That lets worker results touch views and
	 * show toasts here. The MSG_ codes are separate from the INDEX_ codes, which only initThread
	 * uses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String info;
			switch (msg.what) {
			// Both failure codes carry the server's "i" text as msg.obj, and the handler only
			// shows it.
			case MSG_INDEX_FIX_USERINFO:
				info = (String) msg.obj;
				showShortToast(info);
				break;

			case MSG_INDEX_FIX_PWD:
				info = (String) msg.obj;
				showShortToast(info);
				break;

			case MSG_INDEX_FIX_SUCESS:
				showShortToast(getResources().getString(R.string.fix_success));
				break;
			// msg.obj holds the raw response body. A "t" of 100 means success: the flag is set in
			// memory and stored as "1" in rms, so initData shows the success label on a later
			// visit, and then the screen finishes. Any other "t" keeps isJIHUO false and shows the
			// server's "i" message. A body that is not JSON is only logged.
			case MSG_INDEX_JIHUO:
				info = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(info);
					if (jsonObject.optInt("t") == 100) {
						isJIHUO = true;
						showShortToast(jsonObject.optJSONObject("d").optString(
								"i"));
						rms.put(Globe.KEY_JIHUO, "1");
						rms.close();
						jihuoView.setVisibility(View.GONE);
						jihuosuccess.setVisibility(View.VISIBLE);
						defaultFinish();
					} else {
						isJIHUO = false;
						showShortToast(jsonObject.optJSONObject("d").optString(
								"i"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 发送线程
	 * 
	 * @param index
	 *            【0修改信息，1修改密码，2激活】
	 */
	private void initThread(final int index) {
		// Each call starts a new thread, so repeated taps send repeated requests. The worker reads
		// fields that onClick writes just before calling here, and Thread.start makes those writes
		// visible to the worker.
		new Thread() {
			@Override
			public void run() {
				super.run();
				switch (index) {
				case INDEX_FIX_USERINFO:
					String hello_result;
					// The user info payload is its own Gson-serialized map of name, company and
					// mail, so Gson escapes those values.
					Map<String, String> param_hello = new HashMap<String, String>();
					param_hello.put(InterfaceAddress.KEY_NAME, userName);
					param_hello.put(InterfaceAddress.KEY_COMNAME, comName);
					param_hello.put(InterfaceAddress.KEY_MAIL, mail);
					String hello_first = gson.toJson(param_hello);

					// Every action sends the same header: user id and device id from preferences,
					// the app id, the version name and the update code, plus KEY_M naming the
					// server method.
					Map<String, String> param_hellos = new HashMap<String, String>();
					param_hellos.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					param_hellos.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					param_hellos.put(InterfaceAddress.KEY_A, Globe.APPID);
					param_hellos.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(UserInfoThinkTankScreen.this));
					param_hellos.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					param_hellos
							.put(InterfaceAddress.KEY_M,
									InterfaceAddress.SETUSERINFO);
					String hello_second = gson.toJson(param_hellos);

					// This splices the payload into the header object. It cuts off the header's
					// closing brace, appends KEY_D and the payload object, then restores the
					// brace. For a header {"k":"1"} and payload {"n":"a"}, the result is {"k":"1"
					// then KEY_D then {"n":"a"}}. This relies on the Gson output ending in a
					// single "}".
					String hello_params = hello_second.substring(0,
							hello_second.length() - 1)
							+ InterfaceAddress.KEY_D + hello_first + "}";
					// The whole JSON is sent as one form field named Globe.REQUEST. When sendPost
					// returns Globe.REQUEST_ERROR, nothing is posted to the handler, so no message
					// appears.
					hello_result = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, Globe.REQUEST + "="
									+ hello_params);
					if (!hello_result.trim()
							.equals(Globe.REQUEST_ERROR)) {
						JSONObject object;
						try {
							object = new JSONObject(hello_result);
							// On success the four values are saved locally. phoneNum is saved too,
							// though it is not part of the request payload.
							if (object.getInt("t") == 100) {
								rms.put(Globe.KEY_MOBILE, phoneNum);
								rms.close();
								rms.put(Globe.KEY_USERNAME, userName);
								rms.close();
								rms.put(Globe.KEY_MAIL, mail);
								rms.close();
								rms.put(Globe.KEY_COMNAME, comName);
								rms.close();
								mHandler.sendEmptyMessage(MSG_INDEX_FIX_SUCESS);
							} else {
								// A failure is shown only when "d" carries an "i" text. If "d" is
								// absent, getJSONObject throws, and the catch below logs it.
								if (object.getJSONObject("d").has("i")) {
									Message message = mHandler
											.obtainMessage(
													MSG_INDEX_FIX_USERINFO,
													object.getJSONObject("d")
															.getString("i"));
									mHandler.sendMessage(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case INDEX_FIX_PWD:
					String result;
					Map<String, String> params = new HashMap<String, String>();
					params.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					params.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					params.put(InterfaceAddress.KEY_A, Globe.APPID);
					params.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(UserInfoThinkTankScreen.this));
					params.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					params.put(InterfaceAddress.KEY_M,
							InterfaceAddress.SETPASSWORD);
					// The payload keys are "o" for the current password and "p" for the new one.
					// quote adds the surrounding quotes itself, so none are written around it.
					String pa = gson.toJson(params);
					// 密码需转义后再拼入JSON
					String pas = pa.substring(0, pa.length() - 1)
							+ InterfaceAddress.KEY_D + "{\"o\":"
							+ JSONObject.quote(curPwd) + ",\"p\":"
							+ JSONObject.quote(pwd) + "}}";
					result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,
							Globe.REQUEST + "=" + pas);
					if (!result.trim()
							.equals(Globe.REQUEST_ERROR)) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							// The new password is stored under KEY_SERCET because onClick checks
							// the current-password entry against that preference. commit writes
							// synchronously on this worker thread.
							if (object.getInt("t") == 100) {
								ed.putString(Globe.KEY_SERCET, pwd);
								ed.commit();
								mHandler.sendEmptyMessage(MSG_INDEX_FIX_SUCESS);
							} else {
								if (object.getJSONObject("d").has("i")) {
									Message message = mHandler
											.obtainMessage(MSG_INDEX_FIX_PWD,
													object.getJSONObject("d")
															.getString("i"));
									mHandler.sendMessage(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Activation sends the code under "t". Unlike the other actions, it hands the raw
				// response to the handler, which parses it on the main thread.
				case INDEX_JIHUO:
					Map<String, String> paramss = new HashMap<String, String>();
					paramss.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					paramss.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					paramss.put(InterfaceAddress.KEY_A, Globe.APPID);
					paramss.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(UserInfoThinkTankScreen.this));
					paramss.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					paramss.put(InterfaceAddress.KEY_M,
							InterfaceAddress.ACTIVATION);
					String psa = gson.toJson(paramss);
					String pass = psa.substring(0, psa.length() - 1)
							+ InterfaceAddress.KEY_D + "{\"t\":"
							+ JSONObject.quote(jihuoCode) + "}}";
					String rest = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, Globe.REQUEST + "="
									+ pass);
					if (!rest.trim().equals(Globe.REQUEST_ERROR)) {
						Message message = mHandler
								.obtainMessage(MSG_INDEX_JIHUO, rest);
						mHandler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			// When the screen was opened with NEEDJIHUO and activation has not succeeded, back
			// clears data and ends the whole process with System.exit(0) instead of going to an
			// earlier screen.
			if (!isJIHUO) {
				clearAllData();
				System.exit(0);
			} else {
				defaultFinish();
			}
			break;

		case R.id.custom_title_exit_btn:
			// Both branches call clearAllData and deleteRestoreFile. When Globe.isExits is set,
			// LoginThinkTankScreen is also started with the "qiangzhi" extra before this screen
			// finishes.
			if (Globe.isExits) {
				clearAllData();
				deleteRestoreFile();
				Intent intent = new Intent(UserInfoThinkTankScreen.this,
						LoginThinkTankScreen.class);
				intent.putExtra("qiangzhi", "qiangzhi");
				startActivity(intent);
				defaultFinish();
			} else {
				clearAllData();
				deleteRestoreFile();
				defaultFinish();
			}
			break;

		case R.id.userinfo_layout_jihuobtn:
			// Hides the soft keyboard using the focused view's window token, then reads and checks
			// the code.
			InputMethodManager manager = ((InputMethodManager) jihuocodeed
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			jihuoCode = jihuocodeed.getText().toString();
			// An empty code is rejected here, and no request is sent.
			if (TextUtils.isEmpty(jihuoCode)) {
				showShortToast(getResources().getString(R.string.needjihuocode));
				return;
			}
			initThread(INDEX_JIHUO);
			break;

		// 修改信息
		case R.id.userinfo_layout_fixuserinfo:
			phoneNum = userinfo_layout_phoneed.getText().toString();
			userName = userinfo_layout_usernameed.getText().toString();
			comName = comnameed.getText().toString();
			mail = userinfo_layout_mailed.getText().toString();

			// Checks run in field order, and the first failure shows its toast and stops. comName
			// has no check, so it may be sent empty.
			if (TextUtils.isEmpty(phoneNum)) {
				showShortToast(getResources().getString(R.string.no_phone));
				return;
			}

			// Only a minimum length is enforced. A 10-character entry is rejected, while 11 or
			// more characters of any kind pass.
			if (phoneNum.length() < 11) {
				showShortToast(getResources().getString(R.string.correctphone));
				return;
			}

			if (TextUtils.isEmpty(userName)) {
				showShortToast(getResources().getString(R.string.no_name));
				return;
			}

			if (TextUtils.isEmpty(mail)) {
				showShortToast(getResources().getString(R.string.no_mail));
				return;
			}

			initThread(INDEX_FIX_USERINFO);
			break;
		case R.id.userinfo_layout_fixpwd:
			curPwd = userinfo_layout_curpwded.getText().toString();
			pwd = userinfo_layout_pwded.getText().toString();
			doublePwd = userinfo_layout_pwdsed.getText().toString();

			if (TextUtils.isEmpty(curPwd)) {
				showShortToast(getResources().getString(R.string.need_curpwd));
				return;
			}

			// The current password is compared with the copy in preferences before any request, so
			// a mismatch never reaches the server. An empty stored value makes every non-empty
			// entry fail.
			if (!curPwd.equals(sp.getString(Globe.KEY_SERCET, ""))) {
				showShortToast(getResources().getString(R.string.wrong_curpwd));
				return;
			}

			if (TextUtils.isEmpty(pwd)) {
				showShortToast(getResources().getString(R.string.new_pwd));
				return;
			}

			if (TextUtils.isEmpty(doublePwd)) {
				showShortToast(getResources().getString(
						R.string.hint_login_pwds));
				return;
			}

			// The two entries must match exactly: "abc1" and "abc1 " differ by the trailing space
			// and are rejected.
			if (!pwd.equals(doublePwd)) {
				showShortToast(getResources().getString(R.string.double_pwd));
				return;
			}

			initThread(INDEX_FIX_PWD);
			break;

		default:
			break;
		}
	}

}
