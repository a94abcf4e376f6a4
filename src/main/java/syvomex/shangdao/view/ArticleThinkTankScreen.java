/*
 * Shows an article page in a WebView and lets a logged-in user toggle whether the article is
 * collected. Work runs on a background thread in initThread and reports back through mHandler on
 * the main thread. INDEX_ARTICLE sets cookies for the URL in the "A" extra, and the handler then
 * loads it. INDEX_COLLECT_ARTICLE posts a JSON request, and the handler updates isCollect and the
 * title-bar icon. MyWebViewClient sends links with custom prefixes to comments, sharing, login or
 * a dial prompt, and loads all other links in place.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;

public class ArticleThinkTankScreen extends WindowsManager implements View.OnClickListener{
	
    /**
     * Holds the current collected state. It starts from the ISSELECT extra and changes only
     * through handler messages sent after a status 100 reply.
     */
    private boolean isCollect = true;
    private final static int INDEX_ARTICLE = 0;
    private final static int INDEX_COLLECT_ARTICLE = 1;
    private Button backBtn,rightBtn;
    private SharedPreferences sp;
    private ProgressDialog pd;    //等待框框
    private Gson gson;
    private UMSocialService mController = null;
    
    /**
     * Message codes for mHandler. obj carries the article URL for MSG_INDEX_ARTICLE and the
     * server's info text for the two collect results.
     */
    private final static int  MSG_INDEX_ARTICLE = 0;
    private final static int  MSG_INDEX_COLLECT_ARTICLE = 1;
    private final static int  MSG_INDEX_NOCOLLECT_ARTICLE = 2;
    private final static int  MSG_INDEX_REQUEST_ERROR = 3;
    
    private WebView webView;
    private AlertDialog alertDialog;

    
	@Override
	protected void init() {
		setContentView(R.layout.thinktank_article_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		mController = UMServiceFactory.getUMSocialService("shangdao", RequestType.SOCIAL);
		isCollect = getIntent().getBooleanExtra("ISSELECT", false);
		
		// Both status messages go through this one dialog: the loading text is set here, and
		// initWebView replaces it later.
		if(pd == null){
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");		
		}
		
		initResourse();
		setListener();
		initData();
	}
	@Override
	protected void initResourse() {
		backBtn = (Button)findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button)findViewById(R.id.custom_title_rgiht_btn);
	}
	
	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);	
	}
	
	@Override
	protected void initData() {
        rightBtn.setVisibility(View.VISIBLE);
        // The icon is chosen from the same extra that set isCollect, so the two start in step.
        if(getIntent().getBooleanExtra("ISSELECT", false)){
        	rightBtn.setBackgroundResource(R.drawable.icon_has_collect);
        }else{
        	rightBtn.setBackgroundResource(R.drawable.icon_no_collect);
        }
        // Mode 0 shows the progress dialog, which stays up until onPageFinished dismisses it.
        initThread(INDEX_ARTICLE,0,false);
	}
	
	 /**
     * 监听回退键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is none does the default handling
        // close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
          // 返回前一个页面
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	 /**
	  * index picks the job, mode 0 shows the progress dialog first, and iscollect is the state
	  * requested from the server. The thread touches no views; every UI change goes through
	  * mHandler.
	  */
	 public void initThread(final int index,final int mode,final boolean iscollect){
		 if(mode == 0){
			 pd.show();
		 }
		 new Thread(){
			 @Override
				@SuppressLint("HandlerLeak")
				public void run() {
					super.run();
					switch(index){
					case INDEX_ARTICLE:
						// Cookies are set on this thread before the URL is posted, so they are in
						// place before the WebView requests the page.
						synCookies(getIntent().getStringExtra("A"));
						Message msg = mHandler.obtainMessage(MSG_INDEX_ARTICLE);
						msg.obj = getIntent().getStringExtra("A");
						mHandler.sendMessage(msg);
						break;
					case INDEX_COLLECT_ARTICLE:
						String params,colum_params;
						Map<String, String> param = new HashMap<String, String>();
						param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
						param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
						param.put(InterfaceAddress.KEY_A, Globe.APPID);
						param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(ArticleThinkTankScreen.this));
						param.put(InterfaceAddress.KEY_T,Globe.UPDATECODE);
						param.put(InterfaceAddress.KEY_M,InterfaceAddress.ACTIVEARTICLE);
						// The Gson output ends with the closing brace of the object. The next line
						// cuts that brace off, appends KEY_D and a nested object with the article
						// id a, t set to 2 and the requested state b, then closes both objects.
						params = gson.toJson(param);
						colum_params = params.substring(0,params.length()-1)+InterfaceAddress.KEY_D+"{\"a\":\""+getIntent().getStringExtra("A")+"\",\"t\":"+2+",\"b\":"+iscollect+"}}";
						//拼接路径和参数
						String result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,Globe.REQUEST+"="+colum_params);
						// A response equal to REQUEST_ERROR after trimming counts as a failed
						// request and only shows the notice toast.
						if(result.trim().equals(Globe.REQUEST_ERROR)){
							///请求失败
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}else{
							///请求成功解析
							try {
								JSONObject object = new JSONObject(result);
								// Only status 100 updates the UI. Other statuses produce no message,
								// and JSON errors show the request notice; the button icon and
								// isCollect keep their old state.
								if(object.getInt("t")==100){
									JSONObject jsonObject = object.getJSONObject("d");
									// The state asked for; the handler sets isCollect to it.
									if(iscollect){
										// The d.i value from the reply becomes the toast text; opt
										// gives null when the key is absent.
										Message message = mHandler.obtainMessage(MSG_INDEX_COLLECT_ARTICLE, jsonObject.opt("i"));
										mHandler.sendMessage(message);
									}else{
										Message message = mHandler.obtainMessage(MSG_INDEX_NOCOLLECT_ARTICLE, jsonObject.opt("i"));
							             mHandler.sendMessage(message);										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
							}
						}
						break;
					}
				}
			}.start();
	 }
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			 case MSG_INDEX_ARTICLE:
				 String urls = (String) msg.obj;
				 initWebView(FileUtil.charge(ArticleThinkTankScreen.this,urls));
				 break;
			 case MSG_INDEX_COLLECT_ARTICLE:
				 isCollect = true;
				 rightBtn.setBackgroundResource(R.drawable.icon_has_collect);
				 String info = (String) msg.obj;
				 showShortToast(info);
				 break;
			 case MSG_INDEX_NOCOLLECT_ARTICLE:
				 // When the screen was opened with the "我的收藏" title, uncollecting also deletes the
				 // cached collection JSON file and raises Globe.isLast.
				 if(getIntent().getStringExtra("TITLE") != null && getIntent().getStringExtra("TITLE").equals("我的收藏")){
					 String resoursePath = FileUtil.SdCard(ArticleThinkTankScreen.this, "我的收藏.json");
					 if(FileUtil.fileIsExists(resoursePath)){
						 FileUtil.deleteFile(resoursePath);
					 }
					 Globe.isLast = true;
				}
				 isCollect = false;
				 rightBtn.setBackgroundResource(R.drawable.icon_no_collect);
				 String infos = (String) msg.obj;
				 showShortToast(infos);
				 break;
			 case MSG_INDEX_REQUEST_ERROR:
				 showShortToast(getResources().getString(R.string.request_notice));
				 break;
			}
		};
	};
	
   @SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(final String url){
	   // The dialog still showing from init now tells the user the page is opening; onPageFinished
	   // dismisses it.
	   pd.setMessage("正在进入网页,请稍候...");
	   webView = (WebView)findViewById(R.id.article_WebView);		       
	   webView.setWebChromeClient(new WebChromeClient());  
	   webView.setWebViewClient(new MyWebViewClient());
	   webView.getSettings().setJavaScriptEnabled(true);  
	   webView.loadUrl(url);
	   // This is created after loadUrl is issued, but page callbacks arrive later on the main
	   // thread, so onReceivedError finds it set.
	   alertDialog = new AlertDialog.Builder(this).create();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		 case R.id.custom_title_left_btn:
			  defaultFinish();
			  break;
		 case R.id.custom_title_rgiht_btn:
			  // The request asks for the other state; isCollect and the icon change only when the
			  // server confirms.
			  if(Globe.isLogin){
				  initThread(INDEX_COLLECT_ARTICLE, 1, !isCollect);
			  }else{
				  // A user who is not logged in goes to the login screen and no request is sent.
				  startActivity(LoginThinkTankScreen.class);
			  }
			  break;
		}
	}
	
	/**
	 * Called from the sds link handler with the decoded text and a target URL. It takes the app
	 * drawable as the thumbnail (the cast needs a BitmapDrawable), sets the chat share content
	 * through sendByWX, and registers the platform handlers with the target URL. It then sets a
	 * separate content block for the QZone target, orders the platforms and opens the share panel.
	 */
	private void openShare(String content,String url){
		Drawable bmp = FileUtil.getDrawable(ArticleThinkTankScreen.this);
		Bitmap b = ((BitmapDrawable) bmp).getBitmap();
		sendByWX(Globe.shareName,content,b,true,url);
		
		//微信分享需要注册并且添加appid/
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(ArticleThinkTankScreen.this, Globe.WxID, url);
		wxCircleHandler.setCircleTitle(getResources().getString(R.string.share_text));
		//注册微信相关参数
		mController.getConfig().supportWXPlatform(ArticleThinkTankScreen.this, Globe.WxID, url);
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置腾讯微博SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ支持,并且设置QQ分享内容的target url
		mController.getConfig().supportQQPlatform(ArticleThinkTankScreen.this,Globe.QqID, Globe.QqKey,url);
		// 添加QQ空间SSO handler
	   mController.getConfig().setSsoHandler(new QZoneSsoHandler(ArticleThinkTankScreen.this,Globe.QqID,Globe.QqKey));
	    
	   mController.setShareContent(content);
		//应用图标
		UMImage localImage = new UMImage(ArticleThinkTankScreen.this,Globe.shareUrl);
	    //设置分享QQ空间
        QZoneShareContent qzone = new QZoneShareContent();
	    qzone.setShareContent(content);
	    qzone.setTargetUrl(url);
	    qzone.setTitle(Globe.shareName);
	    qzone.setShareImage(localImage);        
	    mController.setShareMedia(qzone);
		//设置分享平台的先后顺序
		SocializeConfig config = mController.getConfig();
		SHARE_MEDIA[] platformOrder = new SHARE_MEDIA[]{
				 SHARE_MEDIA.SINA,
				 SHARE_MEDIA.TENCENT,
	     		 SHARE_MEDIA.WEIXIN_CIRCLE,
				 SHARE_MEDIA.QZONE,
				 SHARE_MEDIA.WEIXIN,
				 SHARE_MEDIA.RENREN,
				 SHARE_MEDIA.SMS,
				 SHARE_MEDIA.EMAIL
			};
		// QQ is registered above but removed from the panel; the array sets the order of the
		// remaining platforms.
		config.removePlatform(SHARE_MEDIA.QQ);
		config.setPlatformOrder(platformOrder);
	    //打开分享面板
	    mController.openShare(this,false);
	}
	
	
	 /** 设置微信分享的图文内容
	  * @param title 图片标题
	  * @param content 分享的文字
	  * @param bitmap 分享的图片，缩放为100x100
	  * @param isCircle 未使用
	  * @param url 点击跳转的地址
	  */
	private void sendByWX(String title,String content,Bitmap bitmap,boolean isCircle,String url) {
    	mController.getConfig().supportWXPlatform(ArticleThinkTankScreen.this, Globe.WxID, url);
    	if(bitmap!=null){
    		// The image is scaled to a fixed 100x100 thumbnail without keeping its aspect ratio.
    		// With a null bitmap, only the text content is set.
    		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
    		///初始化ImageMedia  			
    		UMImage localImage = new UMImage(ArticleThinkTankScreen.this, thumbBmp);
    		localImage.setTitle(title);
    		localImage.setTargetUrl(url);
    		mController.setShareMedia(localImage);
    	}
    	mController.setShareContent(content);
    }
	
	 /**
	  * Runs on the worker thread. It clears session cookies, then sets four cookies for the
	  * article URL: user id, device id, app id and version name. Missing saved ids become empty
	  * values. The sync call flushes the cookies so the WebView sends them.
	  */
	 private void synCookies(String url){
		  CookieSyncManager.createInstance(this);   
		  CookieManager cookieManager = CookieManager.getInstance();   
		  cookieManager.setAcceptCookie(true); 
		  cookieManager.removeSessionCookie();
		  for(int i =0 ;i<4;i++){
			  switch(i){
				  case 0:
					  cookieManager.setCookie(url, "sdi="+sp.getString(Globe.USERID, ""));
				  break;
				   case 1:
					  cookieManager.setCookie(url, "sdx="+sp.getString(Globe.DEVICEID, ""));
				  break;
				   case 2:
					  cookieManager.setCookie(url, "sda="+Globe.APPID); 
				  break;
				   case 3:
					  cookieManager.setCookie(url, "sdv="+BaseUtils.getVersionName(this));
				  break;
			  }
	      }
		  CookieSyncManager.getInstance().sync();
	 }
	 
 class MyWebViewClient extends WebViewClient {  
	@Override  
     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
         // sdc/sds/sdg/sdt 开头的链接在本地处理，其余链接在当前 WebView 中打开
         if (url.startsWith("sdc")){
        	Intent intent = new Intent(ArticleThinkTankScreen.this,CommentThinkTankScreen.class);
     		// substring(4) drops the three-letter prefix and one separator character, so "sdc:123"
     		// passes "123" to the comment screen.
     		intent.putExtra("A", url.substring(4));
     		startActivity(intent);
         }else if(url.startsWith("sds")){
        	String code;
        	String s = url.substring(4);
			try {
				code = URLDecoder.decode(s, "UTF-8");
				// If the decoded text contains "http", everything from its first occurrence
				// becomes the share URL while the whole text stays the content. Otherwise the
				// fixed address below is the target.
				if(code.contains("http")){
					int a = code.indexOf("http");
					String apkURL = code.substring(a);
					openShare(code, apkURL);
				}else{
					openShare(code, "http://www.share-site.example/al");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
         }else if(url.startsWith("sdg")){
        	  // When the user is already logged in, nothing happens, and the method still returns
        	  // true.
        	  if(!Globe.isLogin){
        		  startActivity(LoginThinkTankScreen.class);
        	  }
         }else if(url.startsWith("sdt") || url.startsWith("SDT")){
        	 String content = "";
        	 // The format is "sdt" + separator + number + "|" + message. If there is no "|",
        	 // pipeIndex is -1: the message becomes the whole URL and the number runs to its end.
        	 int pipeIndex = url.indexOf("|");
        	 try {
				content = URLDecoder.decode(url.substring(pipeIndex+1),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	new AlertDialog.Builder(ArticleThinkTankScreen.this)
        	.setTitle("温馨提示")
        	.setMessage(content)
        	.setPositiveButton("立刻拨打", new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {
        	    	// The number runs from index 4 up to the pipe, so "sdt:12345|Call%20us" shows
        	    	// "Call us" and dials 12345.
        	    	Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+url.substring(4,pipeIndex < 0 ? url.length() : pipeIndex)));
        	    	startActivity(intent);
        	    }
        	}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {
        	    	dialog.cancel();
        	    }
        	}).show().setCanceledOnTouchOutside(false);
         }else{
        	 view.loadUrl(url);   
         }
         // Returning true for every URL keeps the system from handling any link; plain links are
         // loaded by view.loadUrl above.
         return true;
     }
	  
	 @Override
	 public void onPageFinished(WebView view, String url) {
		 // The check is needed because every later page also finishes here, after the dialog is
		 // already closed.
		 if(pd.isShowing()){
			 pd.dismiss();
		 }
     }
	 @Override
	 public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		 Toast.makeText(ArticleThinkTankScreen.this, "网页加载出错！", Toast.LENGTH_LONG).show();
		 alertDialog.setTitle("ERROR");
		 alertDialog.setMessage(description);
		 // The empty listener means OK only closes the dialog. The one dialog is reused, so a
		 // later error replaces its title and message.
		 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 }
		 });
		 alertDialog.show();
	  }
  }   
}
