/*
 * Settings screen that shows the app version and two switches, displays and clears the size of a
 * cache directory, and checks the server for a newer version. Slow work runs on short-lived
 * threads started by initThread, and each thread reports back through mHandler with one of the
 * MSG_INDEX codes, so only the handler touches views. The GET_SIZE flag is shared across threads:
 * onResume raises it before measuring, and confirming a cache clear lowers it. Clicks go through
 * onClick, which opens a confirmation dialog, starts another screen or starts a worker thread.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.GetFileSize;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;

/**
 * <p>
 * 类名称：SettingThinkTankScreen
 * </p>
 * <p>
 * 类描述：设置
 * </p>
 */
public class SettingThinkTankScreen extends WindowsManager implements
		View.OnClickListener {

	private Button backBtn;
	private TextView title;// 标题
	private View help_phoneview;// 客服电话
	private View help_centerview;// 帮助中心
	private View help_suggessview;// 建议意见
	private View clear_cacheview;// 清除缓存
	private View check_updateview;// 检查更新
	private View aboutus_view;// 关于我们
	private ProgressBar progressBar;
	private TextView cache_count;// 缓存大小
	private TextView phonenum;// 电话号码
	private TextView versionTv;// 版本号
	/**
	 * Preferences file Globe.APPDATA; "onof" true means notifications were switched off, and the
	 * update request reads the stored user and device ids from here.
	 */
	private SharedPreferences sp;
	/**
	 * One editor shared by both switch listeners; each change is committed at once.
	 */
	private SharedPreferences.Editor ed;
	private CheckBox notice_checkbox;// 开启消息通知
	private CheckBox loadimg_checkbox;//禁止加载图片
	/**
	 * Read once in init and compared with "mounted" to choose external storage or the app data
	 * directory; it is not refreshed on later resumes.
	 */
	private String sdState;// SD卡是否存在
	// ====================================Handler对象
	private static final int MSG_INDEX_GET_CACHE = 0;
	private static final int MSG_INDEX_CLEAR_CACHE = 1;
	private static final int MSG_INDEX_CHECK_UPDATE = 2;
	private static final int MSG_INDEX_REQUEST_ERROR = 3;
	// ====================================Thread类型
	private static final int INDEX_GET_CACHE = 0;
	private static final int INDEX_CLEAR_CACHE = 1;
	private static final int INDEX_CHECK_UPDATE = 2;
	// ====================================DialogType
	private static final int DIALOG_INDEX_DEAIL = 0;
	private static final int DIALOG_INDEX_CLEARCACHE = 1;
	private Gson gson;

	@Override
	protected void init() {
		// The layout must be set before initResourse looks up views, and sp and sdState must exist
		// before initData and any worker thread read them.
		setContentView(R.layout.setting_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
		ed = sp.edit();
		sdState = Environment.getExternalStorageState();
		// Views are looked up first because setListener and initData dereference them.
		initResourse();
		setListener();
		initData();
	}

	/**
	 * 初始化资源
	 */
	@Override
	protected void initResourse() {
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
		help_phoneview = findViewById(R.id.setting_layout_help_phoneview);
		help_centerview = findViewById(R.id.setting_layout_help_centerview);
		help_suggessview = findViewById(R.id.setting_layout_help_suggessview);
		clear_cacheview = findViewById(R.id.setting_layout_clear_cacheview);
		check_updateview = findViewById(R.id.setting_layout_check_updateview);
		aboutus_view = findViewById(R.id.setting_layout_aboutus_view);
		progressBar = (ProgressBar) findViewById(R.id.clear_cache_progressBar);
		cache_count = (TextView) findViewById(R.id.setting_layout_cachetv);
		phonenum = (TextView) findViewById(R.id.setting_layout_phonenum);
		versionTv = (TextView) findViewById(R.id.setting_layout_versiontv);
		notice_checkbox = (CheckBox) findViewById(R.id.setting_layout_notice_checkbox);
		loadimg_checkbox= (CheckBox) findViewById(R.id.setting_layout_loadimg_checkbox);
	}

	/**
	 * 设置监听事件
	 */
	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		help_phoneview.setOnClickListener(this);
		help_centerview.setOnClickListener(this);
		help_suggessview.setOnClickListener(this);
		clear_cacheview.setOnClickListener(this);
		check_updateview.setOnClickListener(this);
		aboutus_view.setOnClickListener(this);

	}

	/**
	 * 到resume时，需要进行对缓存大小重新计算
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The worker measures once, and only while GET_SIZE is true, so the flag is raised before
		// the thread is started.
		GET_SIZE = true;
		initThread(INDEX_GET_CACHE);
	}

	/**
	 * 方法描述:初始化数据
	 */
	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.setting));
		versionTv.setText(BaseUtils.getVersionName(this));
		// The boxes are checked before their listeners are attached, so this initial state starts
		// or stops nothing; a missing "onof" reads as false and leaves notifications checked.
		if (sp.getBoolean("onof", false)) {
			notice_checkbox.setChecked(false);
		} else {
			notice_checkbox.setChecked(true);
		}
		// Image loading follows only the in-memory Globe.loadturnof flag, which this screen never
		// writes to preferences.
		if(Globe.loadturnof){
			loadimg_checkbox.setChecked(true);
		}else{
			loadimg_checkbox.setChecked(false);
		}
		
		/**
		 * 开启消息通知
		 */
		notice_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking starts the notification service by action, limited to this
						// package, and stores "onof" false; unchecking stops it and stores true,
						// the inverse of the box.
						if (isChecked) {
							Intent intent = new Intent();
							intent.setAction("syvomex.shangdao.service.NotificationService");
							intent.setPackage(getPackageName());
							startService(intent);
							ed.putBoolean("onof", false);
							ed.commit();
							Globe.turnof=true;
						} else {
							Intent intent = new Intent();
							intent.setAction("syvomex.shangdao.service.NotificationService");
							intent.setPackage(getPackageName());
							stopService(intent);
							ed.putBoolean("onof", true);
							ed.commit();
							Globe.turnof=false;
						}
					}
				});

		/**
		 * 禁止加载图片
		 */
		loadimg_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the static flag changes, so the choice lasts as long as the process.
				if(isChecked){
					Globe.loadturnof=true;
				}else{
					Globe.loadturnof=false;
				}
			}
		});
		
	}
	
	/**
	 * Divisor applied twice to turn bytes into megabytes, e.g. 1572864 / 1024 / 1024 = 1.5.
	 */
	int size = 1024;
	/**
	 * Last size text produced by a measurement; the clear handler resets it to "0".
	 */
	String value = "";
	/**
	 * Written on the UI thread (onResume, clear confirmation) and read on the measuring worker.
	 */
	private boolean GET_SIZE = false;
	/**
	 * Size in bytes from the most recent measurement.
	 */
	private long cacheSize = 0;

	/**
	 * 
	 * @param index
	 *            Thread类型
	 */
	private void initThread(final int index) {
		// Each call starts a new thread; nothing joins or cancels it, so a measurement, a clear
		// and an update check can run at the same time.
		new Thread() {
			@SuppressLint("SdCardPath")
			public void run() {
				super.run();
				switch (index) {
				case INDEX_GET_CACHE:
					// Measures and posts the size once per resume, unless a cache clear has set
					// GET_SIZE to false.
					if (GET_SIZE) {
						GetFileSize g = new GetFileSize();
						try {
							String path = "";
							// Same path rule as deleteRestoreFile, so the size shown is of the
							// directory that a clear deletes; change both together.
							if (sdState.equals("mounted")) {
								path = Environment.getExternalStorageDirectory()
										.getPath()
										+ File.separator
										+ Globe.fileChildPath
										+ File.separator;
							} else {
								path = "/data/data/"
										+ getPackageName()
										+ File.separator
										+ Globe.fileChildPath
										+ File.separator;
							}
							File ff = new File(path);
							// If the directory does not exist, nothing is posted and the label
							// keeps its earlier text.
							if (ff.isDirectory()) {
								cacheSize = g.getFileSize(ff);
								// Pattern keeps one to two decimals: 3 MB shows "3.0", 1.25 MB
								// shows "1.25".
								DecimalFormat df = new DecimalFormat("0.0#");

								value = df.format((double) cacheSize / size
										/ size);
								Message message = mHandler.obtainMessage(
										MSG_INDEX_GET_CACHE, value);
								mHandler.sendMessage(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case INDEX_CLEAR_CACHE:
					// The completion message is sent on the same thread after delete returns, so
					// the progress bar is hidden only after deletion.
					deleteRestoreFile();
					mHandler.sendEmptyMessage(MSG_INDEX_CLEAR_CACHE);

					break;
				case INDEX_CHECK_UPDATE:

					// Request envelope: user id, device id, app id, version name, a search code
					// and the version-update method name.
					Map<String, String> param = new HashMap<String, String>();
					param.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					param.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					param.put(InterfaceAddress.KEY_A, Globe.APPID);
					param.put(InterfaceAddress.KEY_V,
							BaseUtils.getVersionName(SettingThinkTankScreen.this));
					param.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
					param.put(InterfaceAddress.KEY_M,
							InterfaceAddress.VERSIONUPDATE);
					String gson_parm = gson.toJson(param);
					// Drops the closing brace of the Gson JSON and appends KEY_D, a nested object
					// {"t":"0"} and a new closing brace, e.g. {"k":"v"} becomes {"k":"v" + KEY_D +
					// {"t":"0"}}.
					String params = gson_parm.substring(0,
							gson_parm.length() - 1)
							+ InterfaceAddress.KEY_D
							+ "{\"t\":\"0\"}"
							+ "}";
					// The JSON is sent as the form field named Globe.REQUEST; a reply equal to
					// Globe.REQUEST_ERROR after trimming is reported to the user as a request
					// notice.
					String result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,
							Globe.REQUEST + "=" + params);
					if (result.trim().equals(Globe.REQUEST_ERROR)) {
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						return;
					}
					try {
						JSONObject object = new JSONObject(result);
						// Only t == 100 passes the "d" object on. Any other code ends with no
						// message shown; malformed JSON shows the request notice.
						if (object.getInt("t") == 100) {
							JSONObject jobj = object.getJSONObject("d");
							Message message = mHandler.obtainMessage(
									MSG_INDEX_CHECK_UPDATE, jobj);
							mHandler.sendMessage(message);

						}
					} catch (JSONException e) {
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

	/**
	 * Dialog 更新版本
	 * 
	 * @param title
	 * @param content
	 * @param pos
	 * @param neg
	 * @param AppUrl
	 */
	public void showDialog(String title, String content, String pos,
			String neg, final String AppUrl) {
		// Confirm opens AppUrl with ACTION_VIEW; setCanceledOnTouchOutside is applied to the
		// dialog returned by show(), so a tap outside does not close it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(pos,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Uri uri = Uri.parse(AppUrl);
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						})
				.setNegativeButton(neg,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							};
						}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 方法描述:删除文件
	 */
	@Override
	@SuppressLint("SdCardPath")
	public void deleteRestoreFile() {
		// Builds the same path as the measuring thread and deletes it through FileUtil; it runs on
		// the worker thread started for INDEX_CLEAR_CACHE.
		String path = "";
		if (sdState.equals("mounted")) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + Globe.fileChildPath + File.separator;
		} else {
			path = "/data/data/" + getPackageName() + File.separator
					+ Globe.fileChildPath + File.separator;
		}
		FileUtil.delete(path);
	}

	/**
	 * 响应监听事件
	 */
	@Override
	@SuppressLint("SdCardPath")
	public void onClick(View v) {
		// Dispatches on view id; each id here matches a view registered in setListener.
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		case R.id.setting_layout_help_phoneview:
			// The number dialed is whatever phonenum shows when confirm is pressed.
			showDialog(DIALOG_INDEX_DEAIL,
					getResources().getString(R.string.now_deail));

			break;
		case R.id.setting_layout_help_centerview:
			// Help center and suggestions open the same screen, differing only in the TITLE and
			// URL extras.
			Intent intent = new Intent(SettingThinkTankScreen.this,
					FeedBackThinkTankScreen.class);
			intent.putExtra(
					"TITLE",
					getResources().getString(R.string.help_center));
			intent.putExtra("URL", Globe.url_helpcenter);
			startActivity(intent);
			break;
		case R.id.setting_layout_help_suggessview:
			Intent intent1 = new Intent(SettingThinkTankScreen.this,
					FeedBackThinkTankScreen.class);
			intent1.putExtra("TITLE",
					getResources().getString(R.string.suggess));
			intent1.putExtra("URL", Globe.url_suggess);
			startActivity(intent1);
			break;
		case R.id.setting_layout_clear_cacheview:
			showDialog(DIALOG_INDEX_CLEARCACHE,
					getResources().getString(R.string.now_clear_cache));
			break;
		case R.id.setting_layout_check_updateview:
			// The result comes back as MSG_INDEX_CHECK_UPDATE or MSG_INDEX_REQUEST_ERROR; a reply
			// whose "t" is not 100 shows nothing.
			initThread(INDEX_CHECK_UPDATE);
			break;
		case R.id.setting_layout_aboutus_view:
			startActivity(AboutThinkTankScreen.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示Dialog提示框
	 * 
	 * @param content
	 *            DialogType 要显示的内容
	 */
	public void showDialog(final int index, String content) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.kindly_reminder))
				.setMessage(content)
				.setPositiveButton(
						getResources().getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If no app can handle the dial intent, the exception is caught
								// and the press does nothing.
								try {
									if (index == DIALOG_INDEX_DEAIL) {
										String phonenumber = phonenum.getText()
												.toString();
										Intent intent = new Intent(
												Intent.ACTION_DIAL,
												Uri.parse("tel:" + phonenumber));
										startActivity(intent);

									} else if (index == DIALOG_INDEX_CLEARCACHE) {
										// The progress bar shows before the thread starts;
										// lowering GET_SIZE makes a measuring thread that checks
										// the flag after this point post nothing, and the flag
										// stays down until the next onResume.
										progressBar.setVisibility(View.VISIBLE);
										GET_SIZE = false;
										initThread(INDEX_CLEAR_CACHE);

									}
								} catch (ActivityNotFoundException ex) {

								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancle),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show().setCanceledOnTouchOutside(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_GET_CACHE:

				// Text from the measuring thread gets an "M" suffix, e.g. "1.5M".
				cache_count.setText((String) msg.obj + "M");
				break;
			case MSG_INDEX_CHECK_UPDATE:
				JSONObject obj = (JSONObject) msg.obj;
				// "i" is the message text and "u" the download link; with no link only a toast
				// shows, otherwise a dialog that can open the link.
				String info = obj.optString("i");

				String AppUrl = obj.optString("u");
				if (TextUtils.isEmpty(AppUrl)) {
					SettingThinkTankScreen.this.showShortToast(info);
				} else {
					SettingThinkTankScreen.this
							.showDialog(getResources().getString(
									R.string.kindly_reminder), info,
									getResources().getString(R.string.confirm),
									SettingThinkTankScreen.this.getResources()
											.getString(R.string.cancle),
									AppUrl);
				}
				break;
			case MSG_INDEX_REQUEST_ERROR:
				showShortToast(getResources().getString(
						R.string.request_notice));
				break;
			case MSG_INDEX_CLEAR_CACHE:
				// The label is set to the zero value directly instead of measuring again; "0.0M"
				// matches what the "0.0#" pattern gives for an empty directory.
				progressBar.setVisibility(View.INVISIBLE);
				showShortToast(getResources().getString(R.string.clear_complete));
				value = "0";
				cache_count.setText("0.0M");
				break;
			default:
				break;
			}
		}
	};
}
