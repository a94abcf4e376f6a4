/*
 * Login form that checks a user's account and password against the server and stores the returned
 * profile. The fields are pre-filled from preferences, and each field's clear icon is shown or
 * hidden by text watchers and focus listeners. A tap on the login button, or a resume while
 * Globe.isRegist is set, copies the credentials into fields and starts initThread. initThread
 * builds the JSON request, posts it with HttpUtils and, on success, saves the user id, the
 * credentials and profile values before messaging mHandler. mHandler runs on the UI thread: it
 * hides the progress bar and shows a toast, or shows an activation dialog. When the "qiangzhi"
 * extra is present, leaving the screen or moving on sets shared Globe flags.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import syvomex.shangdao.utils.OwnTextWatcher;

/**
 * 登陆界面
 * 
 * 
 */
public class LoginThinkTankScreen extends WindowsManager implements
		View.OnClickListener {

	/** 用户带入的信息 */
	private String userName = "";
	/**
	 * Both values are copied from the fields on the UI thread just before initThread starts; the
	 * worker thread reads only these copies.
	 */
	private String passWord = "";

	/** Handler消息 */
	private static final int MSG_INDEX_LOGIN = 0;
	private static final int MSG_INDEX_LOGIN_SUCESS = 1;
	private static final int MSG_INDEX_REQUEST_ERROR = 2;

	/** 线程索引 */
	private static final int INDEX_LOGIN = 0;

	/** 控件 */
	/** 标题 */
	private TextView title;
	private Button backBtn;

	/** 主界面 */
	private Button login_login_btn;
	private EditText login_acount_ed;
	private EditText login_password_ed;
	private Button login_regist_btn;
	private ProgressBar progressBar;
	private ImageView login_acount_clear;
	private ImageView login_password_clear;

	/** 公共 */
	private RmsAdapter rms;
	private Gson gson;
	private SharedPreferences sp;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden first for every outcome initThread posts, whether it
			// succeeded or failed.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case MSG_INDEX_LOGIN:
				String loginInfo = (String) msg.obj;
				showShortToast(loginInfo);
				break;
			case MSG_INDEX_LOGIN_SUCESS:
				JSONObject obj = (JSONObject) msg.obj;
				// A missing "ex" reads as false, which counts as a plain success. When it is true,
				// the dialog offers to dial a number or to open UserInfoThinkTankScreen with the
				// NEEDJIHUO extra and close this screen.
				if (obj.optBoolean("ex")) {
					new AlertDialog.Builder(LoginThinkTankScreen.this)
							.setTitle("温馨提示")
							.setMessage(obj.optString("i"))
							.setPositiveButton("立刻拨打",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_DIAL,
													Uri.parse("tel:4000-000-000"));
											startActivity(intent);
										}
									})
							.setNegativeButton("马上激活",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent in = new Intent(
													LoginThinkTankScreen.this,
													UserInfoThinkTankScreen.class);
											in.putExtra("NEEDJIHUO",
													"needjihuo");
											startActivity(in);
											defaultFinish();
										}
									}).show()
							.setCanceledOnTouchOutside(false);
				} else if (!obj.optBoolean("ex")) {
					showShortToast(getResources().getString(
							R.string.login_sucess));
					defaultFinish();
				}
				break;
			case MSG_INDEX_REQUEST_ERROR:
				showShortToast(getResources()
						.getString(R.string.request_notice));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void init() {
		setContentView(R.layout.login_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		// The adapter is fetched only once and is reused by the login thread for the profile
		// fields.
		if (rms == null) {
			rms = RmsAdapter.get();
		}
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		/** 标题 */
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
		/** 主界面 */
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_regist_btn = (Button) findViewById(R.id.login_regist_btn);
		login_acount_clear = (ImageView) findViewById(R.id.login_acount_clear);
		login_password_clear = (ImageView) findViewById(R.id.login_password_clear);
		login_acount_ed = (EditText) findViewById(R.id.login_acount_ed);
		login_password_ed = (EditText) findViewById(R.id.login_password_ed);
		progressBar = (ProgressBar) findViewById(R.id.login_layout_progress);

	}

	@Override
	protected void setListener() {
		/** 主界面 */
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.login));
		backBtn.setOnClickListener(this);
		login_login_btn.setOnClickListener(this);
		login_acount_clear.setOnClickListener(this);
		login_regist_btn.setOnClickListener(this);
		login_password_clear.setOnClickListener(this);
		// Each field gets an OwnTextWatcher here, and initData adds a second watcher that drives
		// its clear icon.
		login_acount_ed.addTextChangedListener(new OwnTextWatcher(20, this,
				login_acount_ed));
		login_acount_ed
				.setOnFocusChangeListener(new input_yourAcount_ForcusListener());

		login_password_ed.addTextChangedListener(new OwnTextWatcher(20, this,
				login_password_ed));
		login_password_ed
				.setOnFocusChangeListener(new input_yourScrect_ForcusListener());
	}

	@Override
	protected void initData() {
		// The clear-icon watchers are added before the stored text is filled in, so that filling
		// in the text updates the icons. The account icon also requires focus, so it can stay
		// hidden at first.
		AddTextChangeListener();
		login_acount_ed.setText(sp.getString(Globe.KEY_ACOUNT, ""));
		login_password_ed.setText(sp.getString(Globe.KEY_SERCET, ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first, so later resumes do not log in again. The stored credentials
		// are then reloaded and submitted without a tap.
		if (Globe.isRegist) {
			Globe.isRegist = false;
			login_acount_ed.setText(sp.getString(Globe.KEY_ACOUNT, ""));
			login_password_ed.setText(sp.getString(Globe.KEY_SERCET, ""));
			userName = login_acount_ed.getText().toString();
			passWord = login_password_ed.getText().toString();
			progressBar.setVisibility(View.VISIBLE);
			initThread(INDEX_LOGIN);
		}
	}

	/**
	 * 初始化线程更新数据
	 * 
	 * @param index
	 */
	private void initThread(final int index) {
		new Thread() {
			public void run() {
				super.run();
				switch (index) {
				// 用户登录线程
				case INDEX_LOGIN:
					Map<String, String> params = new HashMap<String, String>();
					params.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					params.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					params.put(InterfaceAddress.KEY_A, Globe.APPID);
					params.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(LoginThinkTankScreen.this));
					params.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					params.put(InterfaceAddress.KEY_M,
							InterfaceAddress.USERLOGIN);
					/** 将params对象转Json */
					String json = gson.toJson(params);
					// JSONObject.quote escapes the text and adds the surrounding quotes, so a
					// password containing a quote or a backslash still yields a valid string
					// literal.
					String str = json.substring(0, json.length() - 1)
							+ InterfaceAddress.KEY_D + "{" + "\"m\":"
							+ JSONObject.quote(userName) + "," + "\"p\":"
							+ JSONObject.quote(passWord) + "}" + "}";
					// The assembled JSON is appended unchanged after Globe.REQUEST and "=" to form
					// the POST body.
					String result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,
									Globe.REQUEST + "=" + str);
					// The reply is trimmed and compared with the REQUEST_ERROR sentinel, so spaces
					// around it still count as a transport error.
					if (result.trim().equals(Globe.REQUEST_ERROR)) {
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					} else {
						JSONObject object;
						try {
							object = new JSONObject(result);
							// 登录成功
							if (object.getInt("t") == 100) {
								Globe.isLogin = true;
								JSONObject obj = object.getJSONObject("d");
								// commit writes the id and the credentials synchronously, before
								// any profile value is read.
								SharedPreferences.Editor ed = sp.edit();
								ed.putString(Globe.USERID, obj.getString("id"));
								ed.putString(Globe.KEY_ACOUNT, userName);
								ed.putString(Globe.KEY_SERCET, passWord);
								ed.commit();
								// 手机号码
								rms.put(Globe.KEY_MOBILE, obj.getString("m"));
								rms.close();
								// 用户的名字
								rms.put(Globe.KEY_USERNAME, obj.getString("n"));
								rms.close();
								// 公司名字
								rms.put(Globe.KEY_COMNAME, obj.getString("c"));
								rms.close();
								// 邮箱
								rms.put(Globe.KEY_MAIL, obj.getString("e"));
								rms.close();
								// 已读
								rms.put(Globe.KEY_IREAD, obj.getString("cr"));
								rms.close();
								// 收藏
								rms.put(Globe.KEY_ICOLLECT, obj.getString("cf"));
								rms.close();
								// 点赞
								rms.put(Globe.KEY_IZAN, obj.getString("cg"));
								rms.close();
								// 分享
								rms.put(Globe.KEY_ISHARE, obj.getString("cs"));
								rms.close();
								// 评论
								rms.put(Globe.KEY_ICOMMENT, obj.getString("cc"));
								rms.close();
								// The boolean "ia" is stored as the string "1" or "0".
								if (obj.getBoolean("ia")) {
									rms.put(Globe.KEY_JIHUO, "1");
									rms.close();
								} else {
									rms.put(Globe.KEY_JIHUO, "0");
									rms.close();
								}
								// The handler receives the "d" object itself and reads "ex" and
								// "i" from it.
								Message message = mHandler.obtainMessage(
										MSG_INDEX_LOGIN_SUCESS, obj);
								mHandler.sendMessage(message);
							} else {
								// A refusal whose "d" has an "i" shows that text; otherwise the
								// generic notice is shown. If "d" is missing, getJSONObject throws
								// and the catch sends the error message.
								if (object.getJSONObject("d").has("i")) {
									Message message = mHandler.obtainMessage(
											MSG_INDEX_LOGIN, object
													.getJSONObject("d")
													.getString("i"));
									mHandler.sendMessage(message);
								} else {
									mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any parse failure still sends one message, so the progress bar is
							// hidden.
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	/**
	 * 添加输入监听
	 */
	private void AddTextChangeListener() {
		login_acount_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The account icon needs both text and focus, while the password icon needs only
				// text. The password field's focus listener hides its icon when focus leaves.
				if (s.length() > 0
						&& login_acount_ed.hasFocus() == true) {
					login_acount_clear.setVisibility(View.VISIBLE);
				}else {
					login_acount_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		login_password_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					login_password_clear.setVisibility(View.VISIBLE);
				} else{
					login_password_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// 密码输入框焦点变化监听器
	class input_yourScrect_ForcusListener implements
			View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus changes apply the same rule as the text watchers: the icon shows only when the
			// field has focus and holds text.
			if (hasFocus
					&& login_password_ed.getText().toString().length() > 0) {
				login_password_clear.setVisibility(View.VISIBLE);
			} else {
				login_password_clear.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 账号输入框焦点变化监听器
	class input_yourAcount_ForcusListener implements
			View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && login_acount_ed.getText().toString().length() > 0) {
				login_acount_clear.setVisibility(View.VISIBLE);
			} else {
				login_acount_clear.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.custom_title_left_btn:
			// With the "qiangzhi" extra, leaving sets Globe.isExit before finishing; otherwise the
			// screen only finishes.
			if (getIntent().getStringExtra("qiangzhi") != null
					&& getIntent().getStringExtra("qiangzhi").equals(
							"qiangzhi")) {
				Globe.isExit = true;
				defaultFinish();
			} else {
				defaultFinish();
			}
			break;
		// 清除输入的账号
		case R.id.login_acount_clear:
			login_acount_ed.setText("");
			break;
		// 清除输入的密码
		case R.id.login_password_clear:
			login_password_ed.setText("");
			break;
		// 登陆按钮
		case R.id.login_login_btn:
			// 软键盘消失
			InputMethodManager imm1 = (InputMethodManager) login_acount_ed
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Both calls use the token of the currently focused view, so they hide the same
			// window's keyboard.
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			InputMethodManager imm2 = (InputMethodManager) login_password_ed
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			userName = login_acount_ed.getText().toString();
			passWord = login_password_ed.getText().toString();
			// Both branches check the fields in the same order, account first, so two empty fields
			// show only the account toast; the "qiangzhi" branch also sets Globe.isExits.
			if (getIntent().getStringExtra("qiangzhi") != null
					&& getIntent().getStringExtra("qiangzhi").equals(
							"qiangzhi")) {
				Globe.isExits = true;
				if (TextUtils.isEmpty(userName)) {
					showShortToast(getResources().getString(R.string.no_acount));
				} else if (TextUtils.isEmpty(passWord)) {
					showShortToast(getResources().getString(R.string.no_pwd));
				} else {
					progressBar.setVisibility(View.VISIBLE);
					initThread(INDEX_LOGIN);
				}
			} else {
				if (TextUtils.isEmpty(userName)) {
					showShortToast(getResources().getString(R.string.no_acount));
				} else if (TextUtils.isEmpty(passWord)) {
					showShortToast(getResources().getString(R.string.no_pwd));
				} else {
					progressBar.setVisibility(View.VISIBLE);
					initThread(INDEX_LOGIN);
				}
			}
			break;
		case R.id.login_regist_btn:
			if (getIntent().getStringExtra("qiangzhi") != null
					&& getIntent().getStringExtra("qiangzhi").equals(
							"qiangzhi")) {
				// Registration opens the same screen either way; only the "qiangzhi" case sets
				// Globe.isExits first.
				Globe.isExits = true;
				startActivity(RegistThinkTankScreen.class);
			} else {
				startActivity(RegistThinkTankScreen.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 按 back/menu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stat = true;
		// Back is always consumed here (true is returned) and follows the same "qiangzhi" rule as
		// the title button. Menu is consumed with no action, and all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getStringExtra("qiangzhi") != null
					&& getIntent().getStringExtra("qiangzhi").equals(
							"qiangzhi")) {
				Globe.isExit = true;
				defaultFinish();
			} else {
				defaultFinish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键被消费，不做处理
		} else {
			stat = super.onKeyDown(keyCode, event);
		}
		return stat;
	}
}
