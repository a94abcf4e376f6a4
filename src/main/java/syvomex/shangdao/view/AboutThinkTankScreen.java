/*
 * Shows the about page in a WebView, with a back button in the custom title bar. init sets the
 * layout and reads the external storage state before binding views, setting the title and
 * listener, and loading data, because initData depends on that state. The page URL is loaded only
 * when the cache directory exists. That directory is on external storage when it is mounted, and
 * under the app's private data folder otherwise. If the directory is missing, the WebView stays
 * empty.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;

public class AboutThinkTankScreen extends WindowsManager implements View.OnClickListener{
	private Button  backBtn;
	private TextView title;
	private WebView  mWebView;
	private String sdState;
	
	@Override
	protected void init() {
		setContentView(R.layout.about_layout);
		// Must be read before initData, which calls equals on it.
		sdState = Environment.getExternalStorageState();
		initResourse();
		setListener();
		initData();
	}
	
	@Override
	protected void initResourse() {
		backBtn = (Button)findViewById(R.id.custom_title_left_btn);
		title = (TextView)findViewById(R.id.custom_title_text);
		mWebView = (WebView)findViewById(R.id.about_layout_webview);
		//设置解码
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		//获取焦点
		mWebView.requestFocus();
		//设置滚动条覆盖在内容内侧
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	protected void setListener() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.about));
		backBtn.setOnClickListener(this);
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void initData() {
		String path;
		if(sdState.equals(Environment.MEDIA_MOUNTED)){
			path =Environment.getExternalStorageDirectory().getPath()+File.separator+Globe.fileCachePath+File.separator;
		}else{
			path = "/data/data/"+getPackageName()+File.separator+Globe.fileCachePath+File.separator;
		}
		if(FileUtil.fileIsExists(path)){
			///缓存目录存在时加载关于页面
			mWebView.loadUrl(Globe.AboutUrl);
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case R.id.custom_title_left_btn:
			   // The back button closes the screen through the base class's finish handling.
			   defaultFinish();
		 	break;
		}
	}
}
