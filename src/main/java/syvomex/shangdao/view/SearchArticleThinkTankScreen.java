/*
 * Runs a think-tank search for the text passed in the "PARAM" extra and shows the results in a
 * pull-to-refresh list. Each request runs on a fresh background thread in initThread. That thread
 * posts the JSON body, stores the server's title and two paging cursors in fields, and hands the
 * parsed list to mHandler on the main thread. The handler builds the adapter on the first page,
 * replaces the rows on a refresh and appends them on load-more. mPullDownMode, set by load before
 * each pull request, decides which message the thread sends. Tapping an item opens the topic or
 * the article screen depending on the item.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.adapter.ThinkTank_SearchAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.widget.NewsPullDownView;

public class SearchArticleThinkTankScreen extends WindowsManager implements
		View.OnClickListener, NewsPullDownView.OnLoadListener {
	private SharedPreferences sp;
	private static final int MSG_INDEX_SEARCH = 0;
	private static final int MSG_TOP_INDEX = 1;
	private static final int MSG_BOTTOM_INDEX = 2;
	private static final int MSG_INDEX_REQUEST_ERROR = 3;
	private static final int MSG_ZERO_DATA = 5;
	private NewsPullDownView mPullDownView;
	private ListView mListView;
	private TextView title;
	private Button backBtn;
	private Button rightBtn;
	private Gson gson;
	/** 当前加载模式：2为下拉刷新，4为上拉加载更多 */
	private int mPullDownMode = -1;
	/**
	 * Refresh cursor taken from field "a" of each successful reply; it is empty until the first
	 * reply and is sent back as "a" when pulling down.
	 */
	private String UPDATE = "";
	/**
	 * Load-more cursor taken from field "p" of each successful reply, sent back as "p" when
	 * pulling up.
	 */
	private String LOAD_MORE = "";
	/**
	 * Set by an empty page that is not a refresh and cleared by each pull-down; while it is set,
	 * pull-up shows the last-page toast instead of sending a request.
	 */
	private boolean isLastPage = false;
	/**
	 * Search text from the "PARAM" extra; only the first request sends it, and later pulls send an
	 * empty "f".
	 */
	private String key="";
	/**
	 * Title from field "n" of the latest successful reply, written on the worker thread and shown
	 * when the first page arrives.
	 */
	private String titleName = "";
	private ProgressBar progressBar;
	List<ColumThinkTankVo> listData;
	private ThinkTank_SearchAdapter thinkTankAdapter;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_SEARCH:
				progressBar.setVisibility(View.INVISIBLE);
				title.setText(titleName);
				listData = (List<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter = new ThinkTank_SearchAdapter(SearchArticleThinkTankScreen.this,
						listData, mListView);
				mListView.setAdapter(thinkTankAdapter);
				// The listener reads the listData field at tap time, so after a refresh it indexes
				// the replaced list.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Topic items and plain items open different screens but carry the same
						// extras: the select flag, the item's param and the fixed name.
						if(listData.get(position).isIsTopic()){
							Intent intent=new Intent(SearchArticleThinkTankScreen.this, TopicThinkTankScreen.class);
							intent.putExtra("ISSELECT", listData.get(position).isIsSelect());
							intent.putExtra("A",listData.get(position).getParam());
							intent.putExtra("NAME","搜索");
							startActivity(intent);
						}else{
						Intent intent=new Intent(SearchArticleThinkTankScreen.this,ArticleThinkTankScreen.class);
						intent.putExtra("ISSELECT", listData.get(position).isIsSelect());
						intent.putExtra("A",listData.get(position).getParam());
						intent.putExtra("NAME","搜索");
						startActivity(intent);
						}
					}
				});
				break;
			case MSG_TOP_INDEX:
				if (mPullDownMode > 0)
					mPullDownView.complete(mPullDownMode);
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_SEARCH, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> refreshData = (ArrayList<ColumThinkTankVo>) msg.obj;
				// Replaces the adapter's rows and points listData at the new page so that taps
				// index it.
				thinkTankAdapter.refreshData(refreshData);
				listData = refreshData;
				break;
			case MSG_BOTTOM_INDEX:
				if (mPullDownMode > 0)
					mPullDownView.complete(mPullDownMode);
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_SEARCH, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> newData = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.addNew(newData);
				break;
			case MSG_INDEX_REQUEST_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				showShortToast(getResources().getString(R.string.request_notice));
				break;
			case MSG_ZERO_DATA:
				progressBar.setVisibility(View.INVISIBLE);
				// arg1 is 1 when the page before was empty too.
				if (msg.arg1 == 1) {
					Toast.makeText(SearchArticleThinkTankScreen.this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void init() {
		setContentView(R.layout.thinktank_search_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		key=getIntent().getStringExtra("PARAM");
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		mPullDownView = (NewsPullDownView) findViewById(R.id.thinktank_search_pd_view);
		mListView = (ListView) findViewById(R.id.thinktank_search_listview);
		title = (TextView) findViewById(R.id.custom_title_text);
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button) findViewById(R.id.custom_title_rgiht_btn);
		progressBar=(ProgressBar)findViewById(R.id.custom_title_progressBar);
	}

	@Override
	protected void setListener() {
		mPullDownView.setOnLoadListener(this);
		mListView.setOnScrollListener(mPullDownView);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.m_search));
		progressBar.setVisibility(View.VISIBLE);
		// The first request sends both cursors empty, and mPullDownMode is still -1, so its reply
		// goes to MSG_INDEX_SEARCH.
		initThread(UPDATE, LOAD_MORE, key);
	}

	/**
	 * Sends one list request off the main thread, with update and loadMore as the cursors for "a"
	 * and "p" and key as the text for "f". Each call starts its own thread, and the reply is
	 * routed by mPullDownMode as read when the reply arrives, not when the call was made.
	 */
	private void initThread(final String update, final String loadMore, final String key) {
		new Thread() {
			public void run() {
				super.run();
				Map<String, String> param = new HashMap<String, String>();
				// User and device ids come from the app's preferences and default to empty strings
				// when they are not stored.
				param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
				param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
				param.put(InterfaceAddress.KEY_A, Globe.APPID);
				param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(SearchArticleThinkTankScreen.this));
				param.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
				param.put(InterfaceAddress.KEY_M, InterfaceAddress.THINKTANKLIST);
				String params = gson.toJson(param);
				// The request body is built by dropping the closing brace of the Gson map and
				// appending the KEY_D field plus a nested object, so the map must serialize as a
				// flat object ending in "}". The search key is quoted and escaped; the server's
				// cursors are concatenated as they came.
				String colum_params = params.substring(0, params.length() - 1)+ InterfaceAddress.KEY_D+ "{\"f\":"+JSONObject.quote(key)+",\"a\":\""+ update+ "\",\"p\":\"" + loadMore+ "\"}}";
				String colum_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,
						Globe.REQUEST + "=" + colum_params);
				// A reply that equals Globe.REQUEST_ERROR after trimming counts as a failed
				// request: the pull indicator is closed if a pull started it, and the error toast
				// is shown.
				if (colum_result.trim().equals(Globe.REQUEST_ERROR)) {
					if (mPullDownView != null && mPullDownMode > 0)
						mPullDownView.complete(mPullDownMode);
					mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);// 加载失败
				} else {
					try {
						JSONObject object = new JSONObject(colum_result);
						// Any return code but 100 ends the pull and shows the request notice.
						if (object.getInt("t") == 100) {
							// 成功的返回返回码100
							JSONObject jsonObject = object.getJSONObject("d");
							titleName = jsonObject.optString("n");
							// Both cursors are overwritten on every successful reply, including
							// refreshes, so the next pull sends whatever this reply returned.
							UPDATE = jsonObject.optString("a");
							LOAD_MORE = jsonObject.optString("p");

							List<ColumThinkTankVo> ColumThinkTankList = JsonUtil
									.parseColumThinkTankData(jsonObject
											.getString("ns"));
							int num = ColumThinkTankList.size();
							// An empty page marks the end of the list, unless it answers a refresh,
							// which finds only newer items. The toast only appears from the second
							// empty result onward, because isLastPage is set after the check.
							if (num == 0) {
								mHandler.obtainMessage(MSG_ZERO_DATA, isLastPage ? 1 : 0, 0).sendToTarget();
								if (mPullDownMode != NewsPullDownView.LOAD_TOP) {
									isLastPage = true;
								}
								mPullDownView.complete(mPullDownMode);
							} else {
								// 2为下拉到顶部刷新；4为上拉到底加载
								if (mPullDownMode == NewsPullDownView.LOAD_TOP) {
									// Example: after pull-down sets mPullDownMode to LOAD_TOP, a
									// reply with three items goes to MSG_TOP_INDEX; with -1, the
									// initial search, it goes to MSG_INDEX_SEARCH.
									Message message = mHandler.obtainMessage(
											MSG_TOP_INDEX, ColumThinkTankList);
									mHandler.sendMessage(message);
								} else if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
									Message message = mHandler.obtainMessage(
											MSG_BOTTOM_INDEX, ColumThinkTankList);
									mHandler.sendMessage(message);
								} else {
									Message message = mHandler.obtainMessage(
											MSG_INDEX_SEARCH, ColumThinkTankList);
									mHandler.sendMessage(message);
								}
							}
						} else {
							if (mPullDownView != null && mPullDownMode > 0)
								mPullDownView.complete(mPullDownMode);
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0)
							mPullDownView.complete(mPullDownMode);
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					} catch (Exception e) {
						// Any other exception while handling the reply ends the same way as a JSON
						// error.
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0)
							mPullDownView.complete(mPullDownMode);
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					}
				}

			}
		}.start();
	}

	/**
	 * 下拉刷新与上拉加载更多
	 * */
	@Override
	public void load(int mode) {
		// Pull-down clears isLastPage and asks with only the refresh cursor; the search text is
		// sent empty.
		if (mode == NewsPullDownView.LOAD_TOP) {
			isLastPage = false;
			mPullDownMode = mode;
			// 下拉到顶部的事件
			initThread(UPDATE, "","");
		} else if (mode == NewsPullDownView.LOAD_BOTTOM) {
			// 上拉加载更多
			if (isLastPage) {
				// At the end of the list, pull-up only shows the toast and closes the indicator
				// without a request, leaving mPullDownMode as it was.
				Toast.makeText(this,getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				mPullDownView.complete(mPullDownMode);
			} else {
				// The mode is stored before the thread starts so that the reply is routed to
				// MSG_BOTTOM_INDEX.
				mPullDownMode = mode;
				initThread("", LOAD_MORE,"");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			// Only the back button is handled; clicks on the right button also arrive here and do
			// nothing.
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
