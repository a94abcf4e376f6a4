/*
 * Shows the user's collected think-tank column list. Each onResume may first fill the list from a
 * JSON cache file named after the current title text, and then always starts a network request.
 * initThread builds a JSON request from stored user and device values, posts it on a worker thread
 * and turns the reply into a Handler message. The Handler, on the main thread, builds or updates
 * the adapter and rewrites the cache file. Pull-down refresh and load-more arrive through load(),
 * which sets mPullDownMode before the thread starts so the reply can be routed. Tapping an item
 * opens ArticleThinkTankScreen and changes isCache and isLast, which decide what the next onResume
 * does.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.adapter.ThinkTank_CollectAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.widget.NewsPullDownView;

/**
 * 文库专栏收藏
 */
public class CollectThinkTankScreen extends WindowsManager implements
		View.OnClickListener, NewsPullDownView.OnLoadListener {

	/**
	 * Null until the first MSG_INDEX_COLLECT message; the refresh and load-more cases test it to
	 * choose between building a new list and updating the current one.
	 */
	private ThinkTank_CollectAdapter thinkTankAdapter;
	private NewsPullDownView mPullDownView;
	/**
	 * Set by load(): 2 means pull-down refresh, 4 means load more at the bottom, and -1 means
	 * neither; onResume sets -1 again, so its load is treated as a first fill.
	 */
	private int mPullDownMode = -1;
	private ProgressBar progressBar;

	private ListView mListView;

	private Button backBtn, rightBtn;
	private TextView title;
	private static final int MSG_INDEX_COLLECT = 0;
	private static final int MSG_TOP_INDEX = 1;
	private static final int MSG_BOTTOM_INDEX = 2;
	private static final int MSG_NO_COLLECT = 3;
	private static final int MSG_INDEX_REQUEST_ERROR = 4;
	private static final int MSG_ZERO_DATA = 5;
	/**
	 * Cursors taken from the "a" and "p" fields of the last successful reply, and both start
	 * empty. A refresh sends only UPDATE and load-more sends only LOAD_MORE, while onResume sends
	 * both.
	 */
	private String UPDATE = "", LOAD_MORE = "";

	List<ColumThinkTankVo> listData;

	/**
	 * Set after an empty load-more page and cleared by each refresh; while it is true, load()
	 * makes no load-more request.
	 */
	private boolean isLastPage = false;

	private SharedPreferences sp;
	/**
	 * key is sent as the "f" value only by the onResume load, and load() passes an empty string
	 * instead. titleName comes from the reply's "n" field and becomes the screen title when a list
	 * is shown.
	 */
	private String key = "", titleName = "";

	private Gson gson;

	/**
	 * Both start true, so the first onResume reads the cache. An item click clears isCache, and
	 * also clears isLast when only one item is listed, so later resumes skip the cache and empty
	 * the list when Globe.isLast is set.
	 */
	private boolean isLast = true, isCache = true;

	@Override
	protected void init() {
		setContentView(R.layout.thinktank_collect_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
		key = InterfaceAddress.COLLECTPARAM;

		initResourse();

		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		mPullDownView = (NewsPullDownView) findViewById(R.id.thinktank_collect_pd_view);
		mListView = (ListView) findViewById(R.id.thinktank_collect_listview);
		title = (TextView) findViewById(R.id.custom_title_text);
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button) findViewById(R.id.custom_title_rgiht_btn);
		progressBar = (ProgressBar) findViewById(R.id.custom_title_progressBar);
	}

	@Override
	protected void setListener() {
		mPullDownView.setOnLoadListener(this);
		mListView.setOnScrollListener(mPullDownView); // 绑定下滑加载更多
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The path uses the title text at this moment, and that text is replaced by titleName once
		// a list is shown.
		final String resoursePath = FileUtil.SdCard(CollectThinkTankScreen.this,
				title.getText().toString() + ".json");
		if (isLast && isCache) {
			if (FileUtil.fileIsExists(resoursePath)) {
				try {
					// The cache holds Gson output of an earlier list and is parsed as a JSONArray,
					// unlike the network reply whose "ns" value is parsed from a string. Any read
					// or parse error is only logged, and the network request below still runs.
					JSONArray object = new JSONArray(
							FileUtil.ReadFile(resoursePath));
					List<ColumThinkTankVo> ColumThinkTankList = JsonUtil
							.parseColumThinkTankDatas(object);

					Message message = mHandler.obtainMessage(MSG_INDEX_COLLECT,
							ColumThinkTankList);
					mHandler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {

			if (Globe.isLast && thinkTankAdapter != null) {
				// listData is the adapter's list, so clearing it empties the rows the adapter
				// shows.
				listData.clear();
				thinkTankAdapter.refreshData(null);
			}

		}
		progressBar.setVisibility(View.VISIBLE);
		mPullDownMode = -1;
		// Runs on every resume after any cache fill, so the cached list appears first and the
		// server's list then replaces it.
		initThread(UPDATE, LOAD_MORE, key);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Globe.isLast is shared across screens and is cleared when this screen is destroyed.
		Globe.isLast = false;
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		// This title also names the cache file that the first onResume reads.
		title.setText(getResources().getString(R.string.icollect));
	}

	/**
	 * 初始化线程 获得接口数据
	 */
	private void initThread(final String update, final String loadMore,
			final String key) {

		new Thread() {
			public void run() {
				super.run();

				// The request body is the Gson JSON of this map, and a user or device id missing
				// from preferences is sent as an empty string.
				Map<String, String> param = new HashMap<String, String>();
				param.put(InterfaceAddress.KEY_I,
						sp.getString(Globe.USERID, ""));
				param.put(InterfaceAddress.KEY_X,
						sp.getString(Globe.DEVICEID, ""));
				param.put(InterfaceAddress.KEY_A, Globe.APPID);
				param.put(InterfaceAddress.KEY_V,
						BaseUtils.getVersionName(CollectThinkTankScreen.this));
				param.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
				param.put(InterfaceAddress.KEY_M,
						InterfaceAddress.THINKTANKLIST);
				String params = gson.toJson(param);

				// Drops the map JSON's closing brace, appends KEY_D and a nested object holding f,
				// a and p, then closes the outer object. The three values are inserted as they
				// are, with no escaping, so they must not contain quotes.
				String colum_params = params.substring(0, params.length() - 1)
						+ InterfaceAddress.KEY_D + "{\"f\":\"" + key
						+ "\",\"a\":\"" + update + "\",\"p\":\"" + loadMore
						+ "\"}}";

				// A blocking POST made on this worker thread; the body is Globe.REQUEST, then '=',
				// then the JSON text.
				String colum_result = HttpUtils.sendPost(
						InterfaceAddress.MAIN_PATH, Globe.REQUEST + "="
								+ colum_params);

				if (colum_result.trim()
						.equals(Globe.REQUEST_ERROR)) {

					// Only a pending pull (mode above zero) is completed, so an onResume load with
					// mode -1 only shows the notice.
					if (mPullDownView != null
							&& mPullDownMode > 0) {
						mPullDownView.complete(mPullDownMode);
					}
					mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);

				} else
					try {

						JSONObject object = new JSONObject(colum_result);
						int resultTag = object.getInt("t");

						// Any tag but 100 ends the pull and shows the request notice.
						if (resultTag == 100) {

							JSONObject jsonObject = object
									.getJSONObject("d");
							// The cursors are saved before the list size is checked, so an empty
							// page still moves them on.
							titleName = jsonObject
									.optString("n");
							UPDATE = jsonObject
									.optString("a");
							LOAD_MORE = jsonObject
									.optString("p");

							List<ColumThinkTankVo> ColumThinkTankList = JsonUtil
									.parseColumThinkTankData(jsonObject
											.getString("ns"));
							int num = ColumThinkTankList.size();

							if (num == 0) {

								if (mPullDownMode == NewsPullDownView.LOAD_TOP
										|| mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
									// The toast shows only when a second empty page comes in a
									// row, since isLastPage is set just after the check; a refresh
									// finds only newer items, so it does not set it.
									mHandler.obtainMessage(MSG_ZERO_DATA, isLastPage ? 1 : 0, 0).sendToTarget();
									if (mPullDownMode != NewsPullDownView.LOAD_TOP)
										isLastPage = true;
									mPullDownView.complete(mPullDownMode);
								} else {
									// An empty first fill only shows the no-collection toast, and
									// any list already shown stays in place.
									mHandler.sendEmptyMessage(MSG_NO_COLLECT);
								}

							} else {
								// When a page has items, the mode picks the message: LOAD_TOP replaces
								// the list, LOAD_BOTTOM appends to it, and anything else rebuilds the
								// adapter.
								if (mPullDownMode == NewsPullDownView.LOAD_TOP) {
									Message message = mHandler
											.obtainMessage(MSG_TOP_INDEX,
													ColumThinkTankList);
									mHandler.sendMessage(message);
								} else if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
									Message message = mHandler
											.obtainMessage(MSG_BOTTOM_INDEX,
													ColumThinkTankList);
									mHandler.sendMessage(message);
								} else {
									Message message = mHandler
											.obtainMessage(MSG_INDEX_COLLECT,
													ColumThinkTankList);
									mHandler.sendMessage(message);
								}

							}

						} else {
							if (mPullDownView != null
									&& mPullDownMode > 0) {
								mPullDownView.complete(mPullDownMode);
							}
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (mPullDownView != null
								&& mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					} catch (Exception e) {
						e.printStackTrace();
						if (mPullDownView != null
								&& mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					}

			}
		}.start();
	}

	/**
	 * Applies worker results on the main thread, where the activity created it. Each case hides
	 * the progress bar or ends the pull before it touches the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			/**
			 * 获取收藏列表
			 */
			case MSG_INDEX_COLLECT:
				progressBar.setVisibility(View.INVISIBLE);
				title.setText(titleName);
				// The listData reference is shared with the adapter: addNew changes this same
				// list and a refresh points listData at the adapter's new one, so the item click
				// and the cache write stay in step.
				listData = (List<ColumThinkTankVo>) msg.obj;

				thinkTankAdapter = new ThinkTank_CollectAdapter(
						CollectThinkTankScreen.this, listData, mListView);
				mListView.setAdapter(thinkTankAdapter);

				// Rewrites the cache under the title text that was just set, and the next onResume
				// reads that file.
				FileUtil.CreatColumJsonFile(CollectThinkTankScreen.this, title
						.getText().toString() + ".json", gson.toJson(listData));

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Clearing isCache makes the next onResume skip the cache read.
								isCache = false;
								Intent intent = new Intent(
										CollectThinkTankScreen.this,
										ArticleThinkTankScreen.class);
								intent.putExtra("ISSELECT",
										listData.get(position).isIsSelect());
								intent.putExtra("A",
										listData.get(position).getParam());

								// With a single item, the title is passed on and isLast is
								// cleared. When Globe.isLast is set, the list is then emptied on
								// return.
								if (listData.size() == 1) {

									isLast = false;
									intent.putExtra(
											"TITLE",
											getResources().getString(
													R.string.icollect));
								}

								startActivity(intent);

							}
						});

				break;
			case MSG_NO_COLLECT:
				progressBar.setVisibility(View.INVISIBLE);
				showShortToast(getResources().getString(R.string.no_collect));
				break;
			case MSG_INDEX_REQUEST_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				showShortToast(getResources().getString(R.string.request_notice));
				break;
			case MSG_TOP_INDEX:
				// For a page that has items, this is where the pull ends, because initThread
				// completes the pull only for empty or failed replies.
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_COLLECT, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> refreshData = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.refreshData(refreshData);
				listData = refreshData;
				FileUtil.CreatColumJsonFile(CollectThinkTankScreen.this, title
						.getText().toString() + ".json", gson.toJson(listData));
				break;
			case MSG_BOTTOM_INDEX:
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_COLLECT, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> newData = (ArrayList<ColumThinkTankVo>) msg.obj;
				// addNew appends to the list that listData also refers to, so the cache written
				// next includes the new page.
				thinkTankAdapter.addNew(newData);
				FileUtil.CreatColumJsonFile(CollectThinkTankScreen.this, title
						.getText().toString() + ".json", gson.toJson(listData));
				break;
			case MSG_ZERO_DATA:
				progressBar.setVisibility(View.INVISIBLE);
				// arg1 is 1 when the page before was empty too.
				if (msg.arg1 == 1) {
					Toast.makeText(CollectThinkTankScreen.this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void load(int mode) {
		if (mode == NewsPullDownView.LOAD_TOP) {
			// A refresh clears the last-page flag and sends only the UPDATE cursor, with an empty
			// key.
			isLastPage = false;
			mPullDownMode = mode;
			initThread(UPDATE, "", "");
		} else if (mode == NewsPullDownView.LOAD_BOTTOM) {
			// Past the last page no request is made, and the pull ends at once with the mode kept
			// from the last request.
			if (isLastPage) {
				Toast.makeText(CollectThinkTankScreen.this,
						getResources().getString(R.string.isLastPage),
						Toast.LENGTH_SHORT).show();
				mPullDownView.complete(mPullDownMode);
			} else {
				mPullDownMode = mode;
				initThread("", LOAD_MORE, "");
			}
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
}
