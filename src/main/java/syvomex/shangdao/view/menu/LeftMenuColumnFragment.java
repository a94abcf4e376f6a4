/*
 * Builds and fills the left-side column menu, using a cached column list first and then whatever
 * the server sends. initData reads a cached reply from storage and posts its "section" columns to
 * mHandler. Each onResume starts a background "hello" request carrying the stored update time. The
 * handler reads the reply's status and, when new resources are listed, shows a progress dialog and
 * starts a load-assets request. That request writes cache files, saves the new update time and
 * posts fresh columns, which the handler puts in the list along with click handling that swaps
 * MainActivity's content; some statuses also show dialogs that can end the process.
 */
package syvomex.shangdao.view.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.adapter.ColumAdapter;
import syvomex.shangdao.bean.ColumnVo;
import syvomex.shangdao.fragment.ColumThinkTankFragment;
import syvomex.shangdao.fragment.TodayThinkTankFragment;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.LoginThinkTankScreen;
import syvomex.shangdao.view.MainActivity;

/**
 * 左侧栏目
 */
public class LeftMenuColumnFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Has headView added as its first row, so list position 0 is the header and column i sits at
	 * position i + 1.
	 */
	private ListView mListView;
	//定义请求线程类型
	private final static int INDEX_HELLO = 0;
	/**
	 * Tells initThread which request to run.
	 */
	private final static int INDEX_LOADASSET = 1;
	//定义Handler返回类型
	private final static int MSG_INDEX_HELLO = 0;
	/**
	 * Codes that mHandler switches on; MSG_INDEX_LOADASSET comes both from the cache read in
	 * initData and from the load-assets thread.
	 */
	private final static int MSG_INDEX_LOADASSET = 1;
	/**
	 * Holds the user id, device id and last update time read by both requests; ed writes the
	 * update time back.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	/**
	 * Shown when a load-assets request starts and dismissed when a column list reaches the
	 * handler.
	 */
	private ProgressDialog pd;
	private Gson gson;
	//得到登录状态返回的链接地址
	private String AppUrl = "";
	//添加栏目头部布局以及点击事件
	private View headView;
	/**
	 * Lives in the fragment layout, not the list; it is visible only while the column list is
	 * empty, and tapping it opens today's content.
	 */
	private View colum_head_view;
	@SuppressLint("CommitPrefEdits")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.leftmenu_column_layout, null);
		// The null check keeps one dialog for the life of this fragment instance, even if the view
		// is rebuilt.
		if(pd == null){
			pd = new ProgressDialog(getActivity());
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在更新资源文件,请稍候...");
		}
		gson = new Gson();
		sp = getActivity().getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
		// A single editor, taken here and later committed from the load-assets thread.
		ed = sp.edit();
		// Only inflated here; initData adds it to the list before any adapter is set.
		headView = inflater.inflate(R.layout.colum_head, null);
		initResourse(mView);
		setListener();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mListView and headView already exist.
		initData();
	}
	
	@Override
	protected void initResourse(View mView) {
		mListView = (ListView) mView.findViewById(R.id.colum_listview);
		colum_head_view = mView.findViewById(R.id.colum_single_view);
	}

	@Override
	protected void setListener() {
		colum_head_view.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// Added before setAdapter, which older Android versions require for header views.
		mListView.addHeaderView(headView);
		String resoursePath = "";
		// External storage is used when mounted, otherwise the app's private data directory; both
		// paths end in fileCachePath/COLUM_RESOURSE.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 resoursePath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(File.separator).append(Globe.fileCachePath).append(File.separator).append(Globe.COLUM_RESOURSE).toString();
		}else{
			resoursePath ="/data/data/" + this.getActivity().getPackageName() + File.separator + Globe.fileCachePath + File.separator + Globe.COLUM_RESOURSE;
		}
		//判断缓存文件是否存在，存在直接解析
		if(FileUtil.fileIsExists(resoursePath)){
			// The cached text must look like a load-assets reply: "t" equal to 100 and the columns
			// as a JSON string under d.section; anything else is only printed and the list stays
			// empty.
			try {
				JSONObject object = new JSONObject(FileUtil.ReadFile(resoursePath));
				if(object.getInt("t") == 100){
					List<ColumnVo> ColumList = JsonUtil.parseColumData(object.getJSONObject("d").getString("section"));
					// Posted rather than applied here so that cached and fresh lists take the same
					// handler path.
					Message message = mHandler.obtainMessage(MSG_INDEX_LOADASSET, ColumList);
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume sends a hello request, so coming back to the screen checks for updates
		// again.
		initThread(INDEX_HELLO,"");
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An answer that comes after the menu left its screen has no screen to show in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_INDEX_HELLO:
				try {
					// msg.obj is the "d" object of the hello reply; "i" is the dialog text and "u"
					// the link kept for later dialogs.
					JSONObject object = (JSONObject) msg.obj;
					String reinfo = object.getString("i");
					AppUrl = object.getString("u");
					int tp = object.getInt("s");
					// Statuses 1 to 6 with a non-empty "rs" array start a download; the array is
					// handed on as raw JSON text. Example: s = 3 with rs = [x] shows the progress
					// dialog, starts the load request and then shows the update dialog below.
					if(tp == 1 || tp == 2 || tp == 3 || tp == 4 || tp == 5 || tp == 6){
						JSONArray jsonArray = object.getJSONArray("rs");
						if(jsonArray.length()>0){
							pd.show();
							initThread(INDEX_LOADASSET,object.getString("rs"));
						}
					}
					// Status 0 gets the one-button dialog; 2, 5 and 7 get showDialogs, whose
					// negative button ends the process; 3, 4 and 6 get the two-button showDialog,
					// whose negative button just closes it. Status 1 shows nothing.
					switch (tp) {
					case 0:
						showDialog("温馨提示", reinfo, "确认");
						break;
					case 2:
						showDialogs("温馨提示", reinfo, "确认", "退出", 2);
						break;
					case 3:
						showDialog("温馨提示", reinfo,"确认", "取消", 3);
						break;
					case 4:
						showDialog("温馨提示", reinfo, "确认", "取消", 4);
						break;
					case 5:
						showDialogs("温馨提示", reinfo, "确认", "退出", 5);
						break;
					case 6:
						showDialog("温馨提示", reinfo, "立刻拨打", "取消", 6);
						break;
					case 7:
						showDialogs("温馨提示", reinfo, "立刻拨打", "稍后再说", 7);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_INDEX_LOADASSET:
				// The guard is needed because a cache read posts here without the dialog ever
				// being shown.
				if(pd.isShowing()){
					pd.dismiss();
				}
				// final so the click listener below can index into it.
				final List<ColumnVo> columLists = (List<ColumnVo>) msg.obj;
				//添加栏目为空，则显示头部
				if(columLists.size()>0){
					colum_head_view.setVisibility(View.GONE);
				}else{
					colum_head_view.setVisibility(View.VISIBLE);
				}
				// A new adapter and listener replace the old ones each time a list arrives, so a
				// fresh download overwrites the cached list.
				ColumAdapter columAdapter = new ColumAdapter(getActivity(), columLists, mListView);
				mListView.setAdapter(columAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Fragment newContent=null;
						// Position 0 is the header row; e.g. position 3 opens columLists.get(2).
						if(position == 0){
							((MainActivity)getActivity()).TIME = "";
							newContent = new TodayThinkTankFragment();
						}else{
							// The column's parameter is stored in the shared Globe.UPDATE before
							// the column fragment is created.
							Globe.UPDATE = columLists.get(position-1).getColumPara();
							newContent = new ColumThinkTankFragment();
						}
						if (newContent != null){
							if(position == 0){
								switchFragment(newContent,Globe.itodaythinktank);
							}else{
								switchFragment(newContent,columLists.get(position-1).getColumName());
							}
						}
					}
				});
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Each call starts a new thread that makes the request synchronously; results reach the UI
	 * only through mHandler, and failures are printed without posting anything.
	 */
	private void initThread(final int index,final String dParam){
		new Thread(){
			public void run() {
				super.run();
				switch (index) {
				case INDEX_HELLO:
					Map<String, String> param_hello = new HashMap<String, String>();
					// A missing or empty stored time is sent as "0".
					if(sp.getString(Globe.UPDATETIME, "").length() <= 0){
						param_hello.put(InterfaceAddress.KEY_UPDATE_TIME, "0");	
					}else{
						param_hello.put(InterfaceAddress.KEY_UPDATE_TIME, sp.getString(Globe.UPDATETIME, ""));
					}
					String hello_first = gson.toJson(param_hello);
					Map<String, String> param_hellos = new HashMap<String, String>(); 
					param_hellos.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));	
					param_hellos.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
					param_hellos.put(InterfaceAddress.KEY_A, Globe.APPID);
					param_hellos.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(getActivity()));
					param_hellos.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
					param_hellos.put(InterfaceAddress.KEY_M, InterfaceAddress.HELLO);
					String hello_second = gson.toJson(param_hellos);
					// Drops the closing brace of the outer JSON, appends KEY_D, the inner JSON and
					// a closing brace. For the result to be valid JSON, KEY_D must supply the
					// separator, key and colon that nest the inner object.
					String hello_params = new StringBuilder(hello_second.substring(0, hello_second.length() - 1)).append(InterfaceAddress.KEY_D)
							.append(hello_first).append("}").toString();
					// The body is Globe.REQUEST, "=" and the JSON text, posted to MAIN_PATH.
					String hello_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, new StringBuilder(Globe.REQUEST).append("=").append(hello_params).toString());
					// Only the REQUEST_ERROR sentinel, compared after trimming, is treated as
					// failure; any other reply is parsed.
					if(!hello_result.trim().equals(Globe.REQUEST_ERROR)){
						try {
							JSONObject object = new JSONObject(hello_result);
							// Only t == 100 forwards the "d" object; other codes are ignored
							// silently.
							if(object.getInt("t") == 100){
								Message message = mHandler.obtainMessage(MSG_INDEX_HELLO, object.getJSONObject("d"));
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case INDEX_LOADASSET:
					Map<String, String> param_loadassets = new HashMap<String, String>();
					param_loadassets.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
					param_loadassets.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
					param_loadassets.put(InterfaceAddress.KEY_A, Globe.APPID);
					param_loadassets.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(getActivity()));
					param_loadassets.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
					param_loadassets.put(InterfaceAddress.KEY_M, InterfaceAddress.LOADASSETS);
					String loadasset_second = gson.toJson(param_loadassets);
					String loadasset_params = new StringBuilder(loadasset_second.substring(0, loadasset_second.length() - 1)).append(InterfaceAddress.KEY_D)
							.append("{\"rs\":").append(dParam).append("}}").toString();
					String loadasset_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, new StringBuilder(Globe.REQUEST).append("=").append(loadasset_params).toString());
					if(!loadasset_result.trim().equals(Globe.REQUEST_ERROR)){
						try {
							JSONObject object = new JSONObject(loadasset_result);
							if(object.getInt("t") == 100){
								JSONObject jsonObject = object.getJSONObject("d");
								//生成静态文件
								FileUtil.CreatAboutHtmlFile(getActivity(), Globe.COLUM_RESOURSE, loadasset_result);
								// optJSONArray returns null when "keyword" is absent; the hot keys
								// file is then left as it was.
								if(jsonObject.optJSONArray("keyword") != null && jsonObject.optJSONArray("keyword").length()>0){
									// The hot keys file gets the same whole reply as the column
									// file.
									FileUtil.CreatAboutHtmlFile(getActivity(), Globe.HOTKEY_RESOURSE, loadasset_result);
								}
								//关于版本缓存生成本地html
								String custom_about = jsonObject.getString("about");
								if(!TextUtils.isEmpty(custom_about)){
									FileUtil.CreatAboutHtmlFile(getActivity(), Globe.APPABOUT, custom_about);
								}
								// The columns arrive as a JSON string under "section", parsed the
								// same way as the cached copy.
								List<ColumnVo> ColumList = JsonUtil.parseColumData(jsonObject.getString("section"));
								// The server's "t" inside "d" is stored as the next update time,
								// and the next hello request sends it back. It is committed once
								// the files are written, so a step that throws leaves the
								// resources pending for the next hello.
								ed.putString(Globe.UPDATETIME, jsonObject.getString("t"));
								ed.commit();
								// Posted only after the commit, so the list changes only when the
								// stored time has moved forward.
								Message message = mHandler.obtainMessage(MSG_INDEX_LOADASSET, ColumList);
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	 * 确定显示提示
	 * @param msg
	 */
	public void showDialog(String title, String msg, String posContent){
		// Every way out of this dialog ends the process: the button exits, and both the search key
		// and cancel finish the activity and exit. Outside taps are disabled.
		new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(posContent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//在这里把系统关闭掉
				System.exit(0);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH){
					finishExit();
				}
				// Returning false lets the key event go on to the dialog's default handling.
				return false;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finishExit();
			}
		})
		.show().setCanceledOnTouchOutside(false);
	}
	/**
	 * 确定取消显示提示
	 * @param msg
	 * @param posContent 确定显示内容
	 * @param negContent 取消显示内容	 
	 * @param index 事件传递
	 */
	public void showDialog(String title, String msg, String posContent,String negContent, final int index){
		// Positive action depends on index: 3 opens AppUrl in a viewer, 4 opens the login screen,
		// 6 opens the dialer. Any other index does nothing. The negative button only closes the
		// dialog and the app keeps running.
		new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(posContent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(index == 3){
					Uri uri = Uri.parse(AppUrl);
					Intent intent= new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(intent);
				}else if(index == 4){
					startActivity(LoginThinkTankScreen.class);
				}else if(index == 6){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000-000-000"));  
					startActivity(intent);
				}
			}
		})
		.setNegativeButton(negContent, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}
	/**
	 * 确定退出显示提示
	 * @param msg
	 * @param posContent 确定显示内容
	 * @param negContent 取消显示内容	 
	 * @param index 事件传递 
	 */
	public void showDialogs(String title, String msg, String posContent,String negContent, final int index){
		// The negative button always ends the process, after clearAllData when index is 7. On the
		// positive side, 2 opens AppUrl and exits, 5 opens login with the "qiangzhi" extra and
		// keeps running, and 7 clears data, opens the dialer and exits.
		new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(posContent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(index == 2){
					Uri uri = Uri.parse(AppUrl);
					Intent intent= new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(intent);  
					finishExit();
				}else if(index == 5){
					Intent mIntent = new Intent(getActivity(), LoginThinkTankScreen.class);
					mIntent.putExtra("qiangzhi", "qiangzhi");
					startActivity(mIntent);
				}else if(index == 7){
					clearAllData();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000-000-000"));  
					startActivity(intent);
					finishExit();
				}
			}
		})
		.setNegativeButton(negContent, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(index == 7){
					clearAllData();
				}
				System.exit(0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finishExit();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH){
					finishExit();
				}
				return false;
			}
		})
		.show().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Finishes the host activity and then ends the whole process; getActivity must not be null
	 * here.
	 */
	private void finishExit(){
		getActivity().finish();
		System.exit(0);
	}

	@Override
	public void onClick(View v) {
		// Only the header view in the fragment layout is registered, in setListener.
		switch (v.getId()) {
		case R.id.colum_single_view:
			((MainActivity)getActivity()).TIME = "";
			Fragment newContent = new TodayThinkTankFragment();
			if (newContent != null){
				switchFragment(newContent,Globe.itodaythinktank);
			}
			break;
		default:
			break;
		}
	}
	
	private void switchFragment(Fragment fragment,String title) {
		// When the fragment is detached the switch is dropped; the cast assumes the host is
		// MainActivity.
		if (getActivity() != null) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment,title);
		}
	}
}
