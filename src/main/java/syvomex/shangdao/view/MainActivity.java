/*
 * Runs the app's home screen: a SlidingMenu with a left column menu and a right menu around a
 * center frame that starts with TodayThinkTankFragment and is swapped by switchContent. onCreate
 * reads stored credentials from SharedPreferences and starts background threads through
 * initThread. One thread logs in only when both account and secret are stored, and sets
 * Globe.isLogin on success; the other always fetches pushed messages. Fetched messages pass from
 * the worker thread through mHandler to the UI thread, where each becomes a system notification
 * whose tap reopens this activity. onCreate and onNewIntent then open ArticleThinkTankScreen when
 * the carried value starts with http.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.bean.NoticifationVo;
import syvomex.shangdao.fragment.TodayThinkTankFragment;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.menu.LeftMenuColumnFragment;
import syvomex.shangdao.view.menu.RightMenuFragment;

/**
 * 首页activity
 */
public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Current center fragment, set first by initSlidingMenu and then by each switchContent call.
	 */
	private Fragment mContent;
	protected SlidingMenu mSlidingMenu;
	private ProgressBar progressBar;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	public String TIME = "";
	private TextView main_title;// 标题
	private ImageButton btnLeft, btnRight; // 左按钮，右按钮
	private static final int INDEX_LOGIN = 0;// 用户登陆
	private static final int INDEX_NOTIFICATION = 1;// 请求推送消息
	private static final int MSG_INDEX_NOTIFICATION = 0; // 消息提示
	private SharedPreferences sp;
	private Gson gson;
	private String userName = "";
	private String passWord = "";

	/**
	 * Built as a field while the activity is constructed, so it is bound to the main thread's
	 * looper; handleMessage therefore runs on the UI thread even though messages come from
	 * initThread's worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_NOTIFICATION:
				// The list comes from JsonUtil.parseNoticfationData; each item's content becomes
				// the notification body and its info becomes the NOTIFICATION extra read when the
				// notification is tapped.
				List<NoticifationVo> dataList = (List<NoticifationVo>) msg.obj;
				for (int i = 0; i < dataList.size(); i++) {
					showNotification(dataList.get(i).getContent(), dataList
							.get(i).getTitle(), dataList.get(i).getTime(),
							dataList.get(i).getInfo());
				}

				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化SlidingMenu
		initSlidingMenu();
		setContentView(R.layout.activity_main);
		gson = new Gson();
		// sp must be assigned before initThread runs, because both worker threads read user and
		// device ids from it.
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		initView();
		setClickListener();
		userName = sp.getString(Globe.KEY_ACOUNT, "");
		passWord = sp.getString(Globe.KEY_SERCET, "");
		// 判断接受intent里是否有推送信息
		if (getIntent().getStringExtra("NOTIFICATION") != null) {
			if (getIntent().getStringExtra("NOTIFICATION").startsWith("http")) {
				Intent in = new Intent(this, ArticleThinkTankScreen.class);
				in.putExtra("ISSELECT", false);
				in.putExtra("A", getIntent().getStringExtra("NOTIFICATION"));
				startActivity(in);

			}
		}

		/**
		 * 判断用户名和密码是否为空
		 */
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			// 请求后台登陆
			initThread(INDEX_LOGIN);
		}
		// 请求推送消息
		initThread(INDEX_NOTIFICATION);

	}

	/**
	 * Globe.isExit lets another screen request shutdown; finishing and then calling System.exit
	 * ends the whole process the next time this activity resumes.
	 */
	protected void onResume() {
		super.onResume();
		if (Globe.isExit) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnLeft = (ImageButton) findViewById(R.id.main_title_left_btn);
		btnRight = (ImageButton) findViewById(R.id.main_title_rgiht_btn);
		main_title = (TextView) findViewById(R.id.main_title_text);
		main_title.getPaint().setFakeBoldText(true);
		progressBar = (ProgressBar) findViewById(R.id.main_title_progressBar);
	}

	/**
	 * 设置点击监听
	 */
	private void setClickListener() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * SlidingMenu的初始化
	 */
	private void initSlidingMenu() {
		// The home fragment fills content_frame; switchContent later replaces it in the same
		// container.
		mContent = new TodayThinkTankFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment leftFrag = new LeftMenuColumnFragment();
		leftFragementTransaction.replace(R.id.main_left_fragment, leftFrag);
		leftFragementTransaction.commit();
		mSlidingMenu = getSlidingMenu();
		// LEFT_RIGHT mode is what allows the secondary (right) menu set below; with
		// TOUCHMODE_MARGIN the menus open by a swipe only from the screen edge.
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.dip50);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
		mSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		FragmentTransaction rightFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment rightFrag = new RightMenuFragment();
		rightFragementTransaction.replace(R.id.main_right_fragment, rightFrag);
		rightFragementTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_left_btn:
			mSlidingMenu.showMenu();
			break;
		case R.id.main_title_rgiht_btn:
			mSlidingMenu.showSecondaryMenu(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 供其它Fragment调用 做切换Fragment
	 * 
	 * @param fragment
	 * @param title
	 */
	public void switchContent(Fragment fragment, String title) {
		// Keeps mContent in step with what is shown, then closes any open menu and updates the
		// title, which getmTitle later returns.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
		main_title.setText(title);
	}


	/**
	 * 获取当前页标题
	 */
	public String getmTitle() {
		return main_title.getText().toString();
	}

	/**
	 * 根据index 来设置ProgressBar的显示和隐藏
	 * 
	 * @param index 0显示，1隐藏
	 */
	public void showProgressBar(int index) {
		// Only 0 and 1 act; any other index leaves the bar's visibility unchanged.
		if (index == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * 根据不同的index 启动不同的线程
	 * @param index
	 */
	private void initThread(final int index) {
		// Network calls run off the UI thread; only the notification branch hands its result back,
		// through mHandler, while the login branch writes Globe.isLogin directly.
		new Thread() {
			public void run() {
				super.run();
				switch (index) {
				/**
				 * 用户登陆
				 */
				case INDEX_LOGIN:
					/**
					 * 拼接json字符串
					 */
					Map<String, String> params = new HashMap<String, String>();
					params.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					params.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					params.put(InterfaceAddress.KEY_A, Globe.APPID);
					params.put(InterfaceAddress.KEY_V, BaseUtils
							.getVersionName(MainActivity.this));
					params.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
					params.put(InterfaceAddress.KEY_M,
							InterfaceAddress.USERLOGIN);
					String loginPa = gson.toJson(params);
					// Gson serializes the map as a JSON object, so dropping the last character
					// removes its closing brace. KEY_D and a nested object are then appended, and
					// the extra closing brace ends the outer object again. gson.toJson on the
					// strings adds quotes and escapes, so credentials with quotes stay valid JSON.
					String paramsTow = loginPa.substring(0,
							loginPa.length() - 1)
							+ InterfaceAddress.KEY_D
							+ "{\"m\":"
							+ gson.toJson(userName)
							+ ",\"p\":" + gson.toJson(passWord) + "}}";
					String info = Globe.REQUEST + "=" + paramsTow;
					String result = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, info);
					// A result equal to Globe.REQUEST_ERROR skips parsing. A reply without an int
					// t throws JSONException, which is caught, so isLogin stays unchanged.
					if (!result.trim().equals(Globe.REQUEST_ERROR)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.getInt("t") == 100) {
								Globe.isLogin = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				/**
				 * 请求推送
				 */
				case INDEX_NOTIFICATION:
					Map<String, String> param = new HashMap<String, String>();
					param.put(InterfaceAddress.KEY_I,
							sp.getString(Globe.USERID, ""));
					param.put(InterfaceAddress.KEY_X,
							sp.getString(Globe.DEVICEID, ""));
					param.put(InterfaceAddress.KEY_A, Globe.APPID);
					param.put(
							InterfaceAddress.KEY_V,
							BaseUtils
									.getVersionName(getApplicationContext()));
					param.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
					param.put(InterfaceAddress.KEY_M,
							InterfaceAddress.NOTIFICATION);
					String pa = gson.toJson(param);
					// Same brace-trimming as the login request, but the nested object carries the
					// device id under t as a quoted string appended without escaping.
					String notic_params = pa.substring(0, pa.length() - 1)
							+ InterfaceAddress.KEY_D
							+ "{\"t\":\""
							+ sp.getString(Globe.DEVICEID, "") + "\"}}";
					String notic_info = Globe.REQUEST + "=" + notic_params;
					String notic_result = HttpUtils.sendPost(
							InterfaceAddress.MAIN_PATH, notic_info);
					if (!notic_result.trim()
							.equals(Globe.REQUEST_ERROR)) {
						try {
							JSONObject object = new JSONObject(notic_result);
							// Only t equal to 100 reads d.ns; a missing field or a parse failure
							// throws and is caught below, so no message is posted.
							if (object.getInt("t") == 100) {
								String json = object.getJSONObject("d")
										.getString("ns");
								List<NoticifationVo> noticList = JsonUtil
										.parseNoticfationData(json);
								Message msg = mHandler.obtainMessage(
										MSG_INDEX_NOTIFICATION, noticList);
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			};
		}.start();
	}

	/**
	 * 捕获按键事件 按两次返回键才可以退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes whichever menu is open and consumes the press, so exiting needs
			// the content view to be showing.
			if (mSlidingMenu.isMenuShowing()
					|| mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				// Example: with mExitTime 0, a press at 10000 ms exceeds 2000, so the toast shows
				// and mExitTime becomes 10000; a second press at 11500 ms is 1500 ms later and
				// finishes the activity.
				if (System.currentTimeMillis() - mExitTime > 2000) {
					Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// The menu key branch is empty but result stays true, so the key is consumed; only keys
		// other than back and menu reach the superclass.
		return result;
	}

	/**
	 * 收到新的intent时 判断是否有推送信息
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles notification taps that arrive while this activity already exists, using the same
		// http rule as onCreate.
		if (intent.getStringExtra("NOTIFICATION") != null) {
			if (intent.getStringExtra("NOTIFICATION").startsWith("http")) {
				Intent in = new Intent(this, ArticleThinkTankScreen.class);
				in.putExtra("ISSELECT", false);
				in.putExtra("A", intent.getStringExtra("NOTIFICATION"));
				startActivity(in);
			}
		}
	}

	/**
	 * 展示通知栏
	 */
	private void showNotification(String info, String title,
			String uniqueIdentificationStr, String content) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				FileUtil.getNotiResourseId(this), title,
				System.currentTimeMillis());
		Intent intent = new Intent(this, MainActivity.class);
		// The tap intent targets MainActivity and carries the value checked by onCreate and
		// onNewIntent.
		intent.putExtra("NOTIFICATION", content);// 存放推送内容到Intent中
		// Globe.mainNotification_index is used as the PendingIntent request code; since extras are
		// ignored when matching PendingIntents, a distinct code keeps each notification's own
		// NOTIFICATION extra.
		notification.setLatestEventInfo(getApplicationContext(), title, info,
				PendingIntent.getActivity(this, Globe.mainNotification_index,
						intent, 0));
		// Auto-cancel removes the notification once tapped; the default sound plays on posting.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(Globe.mainNotification_index, notification);
		// Incrementing after notify gives the next notification a new id, so it is added beside
		// earlier ones instead of replacing them.
		Globe.mainNotification_index++;

	}
}
