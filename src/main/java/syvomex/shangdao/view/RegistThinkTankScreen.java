/*
 * Runs a two-step registration screen built on a ViewFlipper. onClick checks input on the UI
 * thread and copies it into the string fields. It then calls initThread, which starts a worker
 * thread that builds a JSON request, posts it with HttpUtils.sendPost and hands the parsed reply
 * to mHandler, which updates the views. Requesting the verification code and submitting the
 * registration are two separate round trips, chosen by INDEX_GET and INDEX_SUBMIT. The submit
 * button sits behind the "next" button's checks, so yzm and pwd are already filled by the time
 * registration is sent.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;

/**
 * The title back button and the hardware back key both step from the second page to the first
 * before calling defaultFinish, so the two paths should stay alike.
 */
public class RegistThinkTankScreen extends WindowsManager implements
		View.OnClickListener {
	
	private Button backBtn;
	private TextView title;
	//按钮
	private Button regist_layout_get, regist_layout_submit,regist_layout_next;
	private TextView deal;
	private EditText regist_layout_phoneed, regist_layout_yzmed, regist_layout_pwded,
			regist_layout_pwdsed,regist_layout_usernameed,
			regist_layout_mailed,regist_layout_comnameed;
	private ProgressBar progressBar;

	/**
	 * onClick fills these from the EditTexts and the worker thread reads them later. yzm, pwd and
	 * doublePwd are refreshed only by "next", while phoneNum is read again on "get", "next" and
	 * submit.
	 */
	private String phoneNum = "", yzm = "", pwd = "", doublePwd = "";
	private String mail = "", userName = "", comName = "";
	private ViewFlipper mViewFlipper;
	private CheckBox mCheckbox;
	private Gson gson;
	// 提交注册
	private static final int INDEX_GET = 0x00;
	/**
	 * INDEX_GET (0) and INDEX_SUBMIT (1) are compared only inside initThread's switch, so sharing
	 * values with the MSG_ and VIEWFLIPPER_ constants does not mix them up.
	 */
	private static final int INDEX_SUBMIT = 0x01;
	//注册界面
	private static final int VIEWFLIPPER_INDEX_ONEPAGE = 0x00;
	/**
	 * Child indexes of mViewFlipper: 0 is the step shown on open and 1 is the step reached through
	 * "next".
	 */
	private static final int VIEWFLIPPER_INDEX_TWOPAGE = 0x01;
	//sharePreferences
	private SharedPreferences sp;
	
	/**
	 * For MSG_INDEX_GET and MSG_INDEX_REGIST_SUCESS, msg.obj is the reply's "d" JSONObject; for
	 * MSG_INDEX_REGIST it is a plain String; MSG_INDEX_REQUEST_ERROR carries nothing.
	 */
	private static final int MSG_INDEX_GET = 0x00;
	private static final int MSG_INDEX_REGIST = 0x01;
	private static final int MSG_INDEX_REGIST_SUCESS = 0x02;
	private static final int MSG_INDEX_REQUEST_ERROR = 0x03;
	@Override
	protected void init() {
		// gson and sp must exist before a click can start a worker thread, and initResourse must
		// fill the view fields before setListener and initData use them.
		setContentView(R.layout.regist_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
		deal = (TextView) findViewById(R.id.regist_layout_deal);
		regist_layout_phoneed = (EditText) findViewById(R.id.regist_layout_phoneed);
		regist_layout_yzmed = (EditText) findViewById(R.id.regist_layout_yzmed);
		regist_layout_pwded = (EditText) findViewById(R.id.regist_layout_pwded);
		regist_layout_pwdsed = (EditText) findViewById(R.id.regist_layout_pwdsed);
		regist_layout_usernameed = (EditText) findViewById(R.id.regist_layout_usernameed);
		regist_layout_mailed = (EditText) findViewById(R.id.regist_layout_mailed);
		regist_layout_comnameed = (EditText) findViewById(R.id.regist_layout_comnameed);
		
		regist_layout_get = (Button) findViewById(R.id.regist_layout_get);
		mCheckbox = (CheckBox) findViewById(R.id.regist_layout_agree_checkbox);
		regist_layout_submit = (Button) findViewById(R.id.regist_layout_submit);
		regist_layout_next = (Button) findViewById(R.id.regist_layout_next);
		mViewFlipper = (ViewFlipper) findViewById(R.id.regist_layout_viewflipper);
		
		progressBar = (ProgressBar) findViewById(R.id.regist_layout_progress);

	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		regist_layout_get.setOnClickListener(this);
		regist_layout_submit.setOnClickListener(this);
		regist_layout_next.setOnClickListener(this);
		deal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.regist));
		mViewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_ONEPAGE);
		// The agreement box starts ticked, and "next" refuses to advance while it is cleared.
		mCheckbox.setChecked(true);
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, which
	 * is why the worker threads post here instead of touching views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_GET:
				try {
					JSONObject codeObj = (JSONObject) msg.obj;
					// In the reply's "d", an "s" of 0 shows "i" in a dialog whose OK button calls
					// defaultFinish, and 1 only toasts "i". Any other value does nothing.
					if (codeObj.optInt("s") == 0) {
						showDialog(codeObj.optString("i"));
					} else if (codeObj.getInt("s") == 1) {
						showShortToast(codeObj.optString("i"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_INDEX_REGIST:
				// Only submit shows the progress bar, so hiding it here ends the registration
				// wait.
				progressBar.setVisibility(View.GONE);
				String registInfo = (String) msg.obj;
				showShortToast(registInfo);
				break;
			case MSG_INDEX_REGIST_SUCESS:
				try {
					JSONObject obj = (JSONObject) msg.obj;
					// Uses the same "s" convention as the code request: 0 shows "i" in the
					// finishing dialog, and 1 is the success path.
					if (obj.optInt("s") == 0) {
						showDialog(obj.optString("i"));
					} else if (obj.getInt("s") == 1) {
						// The global flag asks the login screen for the one login that follows
						// the registration, with the stored account.
						Globe.isRegist = true;
						progressBar.setVisibility(View.GONE);
						showShortToast(getResources().getString(
								R.string.regist_sucess));
						defaultFinish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_INDEX_REQUEST_ERROR:
				progressBar.setVisibility(View.GONE);
				showShortToast(getResources().getString(
						R.string.request_notice));
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 注册
	 */
	private void initThread(final int index) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				switch (index) {
				/**
				 * 获取验证码
				 */
				case INDEX_GET:
					// User and device ids come from prefs, falling back to an empty string when
					// nothing is stored. App id, version name, a type code and the method name
					// complete the envelope.
					Map<String, String> params = new HashMap<String, String>();
					params.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					params.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					params.put(InterfaceAddress.KEY_A, Globe.APPID);
					params.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(RegistThinkTankScreen.this));
					params.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					params.put(InterfaceAddress.KEY_M,
							InterfaceAddress.VALIDATIONCODE);
					String second = gson.toJson(params);
					// Gson yields an object such as {"a":"x","m":"y"}. Cutting its last character
					// drops the closing brace, so InterfaceAddress.KEY_D and the nested object can
					// be appended. The final "}}" then closes both the nested object and the
					// envelope. JSONObject.quote wraps and escapes the phone and mail text, which
					// is read straight from the EditTexts.
					String info = second.substring(0, second.length() - 1)
							+ InterfaceAddress.KEY_D
							+ "{\"m\":"
							+ JSONObject.quote(regist_layout_phoneed.getText().toString())
							+ ",\"e\":"
							+ JSONObject.quote(regist_layout_mailed.getText().toString()) + "}}";
					String result_validation = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, Globe.REQUEST + "="
									+ info);
					// sendPost reports a failed connection by returning the Globe.REQUEST_ERROR
					// text, so the trimmed reply is compared against it before any parsing.
					if (result_validation.trim()
							.equals(Globe.REQUEST_ERROR)) {
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						return;
					}
					try {
						// Only the "d" object is forwarded. A reply that is not JSON or has no "d"
						// is printed and produces no message.
						JSONObject object = new JSONObject(result_validation);
						Message message = mHandler.obtainMessage(MSG_INDEX_GET,
								object.getJSONObject("d"));
						mHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				/**
				 * 注册
				 */
				case INDEX_SUBMIT:
					Map<String, String> param_hello = new HashMap<String, String>();
					// These six values become the nested object. Phone, name, company and mail
					// come from the submit click; code and password come from the earlier "next"
					// click.
					param_hello.put(InterfaceAddress.KEY_MOBILE, phoneNum);
					param_hello.put(InterfaceAddress.KEY_CODE, yzm);
					param_hello.put(InterfaceAddress.KEY_PASSWORD, pwd);
					param_hello.put(InterfaceAddress.KEY_NAME, userName);
					param_hello.put(InterfaceAddress.KEY_COMNAME, comName);
					param_hello.put(InterfaceAddress.KEY_MAIL, mail);
				
					String hello_first = gson.toJson(param_hello);
					Map<String, String> param_hellos = new HashMap<String, String>();
					param_hellos.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					param_hellos.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					param_hellos.put(InterfaceAddress.KEY_A, Globe.APPID);
					param_hellos.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(RegistThinkTankScreen.this));
					param_hellos.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
					param_hellos.put(InterfaceAddress.KEY_M,
							InterfaceAddress.REGISTER);
					String hello_second = gson.toJson(param_hellos);
					// The splice works as in the code request, but hello_first is already a closed
					// Gson object, so a single "}" closes the envelope.
					String hello_params = hello_second.substring(0,
							hello_second.length() - 1)
							+ InterfaceAddress.KEY_D
							+ hello_first
							+ "}";
					String hello_result = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, Globe.REQUEST + "="
									+ hello_params);
					if (hello_result.trim()
							.equals(Globe.REQUEST_ERROR)) {
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						return;
					}
					try {
						JSONObject object = new JSONObject(hello_result);
						// A top-level "t" of 100 marks success. commit() writes synchronously, so
						// the phone and password are stored before MSG_INDEX_REGIST_SUCESS is
						// handled.
						if (object.getInt("t") == 100) {
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(Globe.KEY_ACOUNT, phoneNum);
							ed.putString(Globe.KEY_SERCET, pwd);
							ed.commit();
							Message message = mHandler.obtainMessage(
									MSG_INDEX_REGIST_SUCESS,
									object.getJSONObject("d"));
							mHandler.sendMessage(message);
						} else if (object.getJSONObject("d").has("i")) {
							Message message = mHandler.obtainMessage(
									MSG_INDEX_REGIST,
									object.getJSONObject("d").getString("i"));
							mHandler.sendMessage(message);
						}

					} catch (JSONException e) {
						// On this path, a parse failure also falls back to the generic request
						// error, which hides the progress bar.
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					}
					break;

				default:
					break;
				}

			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			// On the second page, back returns to the first page with its input kept instead of
			// leaving.
			if (mViewFlipper.getDisplayedChild() == VIEWFLIPPER_INDEX_TWOPAGE) {
				mViewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_ONEPAGE);
			} else {
				defaultFinish();
			}
			break;
		case R.id.regist_layout_get:
			phoneNum = regist_layout_phoneed.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				showShortToast(getResources().getString(R.string.no_phone));
			} else if (phoneNum.length() < 11) {
				showShortToast(getResources().getString(
						R.string.correctphone));
			} else {
				 initThread(INDEX_GET);
			}
			break;
			
		case R.id.regist_layout_next:
			phoneNum = regist_layout_phoneed.getText().toString();
			yzm = regist_layout_yzmed.getText().toString();
			pwd = regist_layout_pwded.getText().toString();
			doublePwd =regist_layout_pwdsed.getText().toString();
			// The checks run in order and stop at the first failure, so each tap shows at most one
			// toast. pwd and doublePwd must match exactly, including case and spaces.
			if (TextUtils.isEmpty(phoneNum)) {
				showShortToast(getResources().getString(R.string.no_phone));
			}else if(TextUtils.isEmpty(yzm)){
				showShortToast(getResources().getString(R.string.no_yzm));
			}else if(TextUtils.isEmpty(pwd)){
				showShortToast(getResources().getString(R.string.no_pwd));
			}else if(TextUtils.isEmpty(doublePwd)){
				showShortToast(getResources().getString(R.string.hint_login_pwds));
			}else if(!pwd.equals(doublePwd)){
				showShortToast(getResources().getString(R.string.double_pwd));
			}else if (!mCheckbox.isChecked()) {
				showShortToast(getResources().getString(R.string.agree_deal));
			} else {
				mViewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_TWOPAGE);
			}
			break;
		case R.id.regist_layout_deal:
			startActivity(RegistDeal_ThinkTankScreen.class);
			break;

		case R.id.regist_layout_submit:
			phoneNum = regist_layout_phoneed.getText().toString();
			userName = regist_layout_usernameed.getText().toString();
			comName = regist_layout_comnameed.getText().toString();
			mail = regist_layout_mailed.getText().toString();
			// No field checks run here, so whatever the second-step fields hold, empty strings
			// included, is sent.
			progressBar.setVisibility(View.VISIBLE);
			initThread(INDEX_SUBMIT);
			break;
		default:
			break;
		}
	}

	public void showDialog(String content) {
		// setCanceledOnTouchOutside(false) means a tap outside does not dismiss the dialog; its
		// positive button calls defaultFinish.
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defaultFinish();
					}
				}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key ACTION_DOWN is consumed here and returns true; every other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mViewFlipper.getDisplayedChild() == VIEWFLIPPER_INDEX_TWOPAGE) {
				mViewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_ONEPAGE);
			} else {
				defaultFinish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
