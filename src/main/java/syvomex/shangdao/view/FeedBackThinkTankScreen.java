/*
 * Shows a web page in a WebView after first placing session cookies for that page's URL. init
 * builds a reusable progress dialog, opens the app preferences, wires the title bar and calls
 * initThread. initThread writes four cookies for the intent's URL on a background thread, then
 * posts the URL to mHandler, which runs on the UI thread and hands the URL through FileUtil.charge
 * to initWebView. MyWebViewClient keeps every link inside the view, closes the progress dialog
 * when a page finishes and reports load errors; the back key steps back through page history
 * before leaving the screen.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;

/**
 * @Description 名家意见反馈
 */
public class FeedBackThinkTankScreen extends WindowsManager implements
		View.OnClickListener {

	/** 标题控件 */
	private Button back;
	private TextView title;
	private WebView webView;
	private AlertDialog alertDialog;
	private SharedPreferences sp;
	private ProgressDialog pd;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj is the raw URL posted by initThread; the handler was created with the
			// activity, so the WebView is set up on the UI thread rather than the worker thread.
			String urls = (String) msg.obj;
			initWebView(FileUtil.charge(FeedBackThinkTankScreen.this, urls));
		};
	};

	@Override
	protected void init() {
		setContentView(R.layout.thinktank_feedback_layout);
		// The dialog is built once and shared by initThread, initWebView and MyWebViewClient,
		// which is the only place it is dismissed.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");
		}
		// sp must be ready before initData, because initData starts the thread whose synCookies
		// reads the user and device ids from it.
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		// The order matters: initResourse finds the views that setListener and initData then use.
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		/** 加载标题控件 */
		back = (Button) findViewById(R.id.custom_title_left_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		/** 设置顶部标题栏 */
		title.getPaint().setFakeBoldText(true);
		title.setText(getIntent().getStringExtra("TITLE"));
		initThread();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the back key was used to go back in page history; before the handler
		// has run webView is still null, so the key falls through to the superclass.
		boolean stat = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)
				&& webView.canGoBack()) {
			webView.goBack();
		} else {
			stat = super.onKeyDown(keyCode, event);
		}
		return stat;
	}

	/**
	 * 初始化线程更新数据
	 */
	public void initThread() {
		// The dialog stays up across the cookie step and the first page load, until onPageFinished
		// closes it.
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				// Cookies are written before the URL is posted, so the first request the WebView
				// makes already carries them.
				synCookies(getIntent().getStringExtra("URL"));
				Message msg = mHandler.obtainMessage();
				msg.obj = getIntent().getStringExtra("URL");
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 初始化webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(String url) {
		// Only the text changes here; the same dialog is still showing while the page loads.
		pd.setMessage("正在进入网页,请稍候...");
		webView = (WebView) findViewById(R.id.feedback_WebView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		/** 弹出框 */
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps every followed link
			// inside this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished can run once for each page loaded, so the dialog is dismissed only if
			// it is still showing.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(FeedBackThinkTankScreen.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			// The OK button only closes the dialog; the screen and its WebView stay as they are.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alertDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 左侧返回按钮 */
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void synCookies(String url) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Old session cookies are cleared before the new values are set, so none from an earlier
		// session remain.
		cookieManager.removeSessionCookie();
		// Each pass of the loop sets one cookie: i = 0 to 3 gives the user id, device id, app id
		// and version name, in that order. An unset preference becomes an empty value, such as
		// "sdi=".
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				cookieManager.setCookie(url,
						"sdi=" + sp.getString(Globe.USERID, ""));
				break;
			case 1:
				cookieManager.setCookie(url,
						"sdx=" + sp.getString(Globe.DEVICEID, ""));
				break;
			case 2:
				cookieManager.setCookie(url, "sda=" + Globe.APPID);
				break;
			case 3:
				cookieManager.setCookie(url,
						"sdv=" + BaseUtils.getVersionName(this));
				break;
			default:
				break;
			}
		}
		// Flushes the cookies from memory to storage so the WebView sees them when it loads the
		// page.
		CookieSyncManager.getInstance().sync();
	}
}
