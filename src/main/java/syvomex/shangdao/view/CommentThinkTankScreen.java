/*
 * Shows a comment web page for the URL given in the "A" intent extra. On start a progress dialog
 * is shown. A worker thread then writes the user, device, app and version values as cookies for
 * that URL and passes the URL to the Handler. The Handler builds the WebView on the main thread
 * and loads the URL that FileUtil.charge returns for it. The WebView client keeps links inside the
 * view, opens the login screen for "sdg" links when no user is logged in, closes the dialog when a
 * page finishes and shows an error dialog when a load fails. The back key walks the WebView
 * history before it leaves the screen.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;

/**
 * 专栏文章评论
 */
public class CommentThinkTankScreen extends WindowsManager implements
		View.OnClickListener {

	/**
	 * Shown by initThread and dismissed only in onPageFinished, so it stays up until a page
	 * finishes loading.
	 */
	private ProgressDialog pd;
	private Button backBtn;
	private SharedPreferences sp;

	private static final int MSG_INDEX_ARTICLE = 0;

	private WebView webView;
	private AlertDialog alertDialog;
	private static final int INDEX_COMMENT = 0;

	@Override
	protected void init() {
		setContentView(R.layout.thinktank_comment_layout);
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");
		}

		sp = getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);

		initResourse();

		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		initThread(INDEX_COMMENT, 0, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDispose = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// webView stays null until the Handler builds it, so an early back press falls through
			// to the default handling.
			if (webView != null && webView.canGoBack()) {
				isDispose = true;
				webView.goBack();
			} else {
				isDispose = super.onKeyDown(keyCode, event);
			}
		} else {
			isDispose = super.onKeyDown(keyCode, event);
		}
		return isDispose;
	}

	/**
	 * @param index
	 *            业务代码 INDEX_COMMENT：评论页面
	 * @param PROGRESS
	 *            0显示提示框 其他值不显示提示框
	 */
	public void initThread(final int index, int PROGRESS,
			final boolean isCollect) {
		// Only 0 shows the dialog, and initData passes 0.
		if (PROGRESS == 0)
			pd.show();

		new Thread() {
			@SuppressLint("HandlerLeak")
			public void run() {
				super.run();
				switch (index) {
				// 同步Cookie后加载评论页面
				case INDEX_COMMENT:
					// The cookies are written before the message is sent, so they are set before
					// the WebView requests the page. They are set on the raw extra, while the page
					// loaded is the URL that FileUtil.charge returns.
					synCookies(getIntent().getStringExtra("A"));
					Message msg = mHandler.obtainMessage(MSG_INDEX_ARTICLE);
					msg.obj = getIntent().getStringExtra("A");
					mHandler.sendMessage(msg);
					break;
				}

			};
		}.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(String url) {
		pd.setMessage("正在进入网页,请稍候...");
		// Runs on the main thread for each MSG_INDEX_ARTICLE message. alertDialog is created here,
		// before any client callback can run on this thread.
		webView = (WebView) findViewById(R.id.comment_WebView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_ARTICLE:
				String urls = (String) msg.obj;
				initWebView(FileUtil.charge(CommentThinkTankScreen.this, urls));
				break;
			default:
				break;
			}
		}

	};

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps all navigation in this WebView. Other links are
			// loaded here, and "sdg" links are never loaded: they only open the login screen when
			// Globe.isLogin is false.
			if (url.startsWith("sdg")) {
				if (Globe.isLogin) {
				} else {
					startActivity(LoginThinkTankScreen.class);
				}
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (pd.isShowing()) {
				pd.dismiss();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The one error dialog is reused, and each failure resets its title, message and an OK
			// button that only closes it.
			Toast.makeText(CommentThinkTankScreen.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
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
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		}
	}

	private void synCookies(String url) {
		// The sync manager must exist before sync() runs at the end. Session cookies are removed
		// before the four values are written.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除
		// Each index from 0 to 3 sets one name=value cookie for the given URL, and a missing user
		// or device id gives an empty value.
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				cookieManager.setCookie(url, "sdi=" + sp.getString(Globe.USERID, ""));
				break;
			case 1:
				cookieManager.setCookie(url, "sdx=" + sp.getString(Globe.DEVICEID, ""));
				break;
			case 2:
				cookieManager.setCookie(url, "sda=" + Globe.APPID);
				break;
			case 3:
				cookieManager.setCookie(url, "sdv=" + BaseUtils.getVersionName(this));
				break;
			default:
				break;
			}
		}
		CookieSyncManager.getInstance().sync();
	}

}
