/*
 * Fetches pages of TodayThinkTankVo items on a background thread and passes each result to a
 * main-thread Handler, where a message code decides whether the adapter is rebuilt, refreshed or
 * extended. The server's "a" and "p" values are kept in UPDATE and LOAD_MORE and sent back with
 * later refresh and load-more requests. mPullDownMode records which kind of load is running, so
 * the worker can pick the message and the pull view can be completed. Responses to the first load
 * and to refreshes are also written to a local file, which onActivityCreated reads back before it
 * asks the server.
 */
package syvomex.shangdao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.adapter.ThinkTankAdapter;
import syvomex.shangdao.bean.TodayThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.widget.NewsPullDownView;
import syvomex.shangdao.widget.NewsPullDownView.OnLoadListener;

/**
 * Shows the "today think tank" list. A cached copy is shown first when no TIME is set, then the
 * server is asked. Pull-down refresh (LOAD_TOP) replaces the list and pull-up load (LOAD_BOTTOM) appends
 * to it.
 */
public class TodayThinkTankFragment extends BaseFragment implements OnClickListener, OnLoadListener {
	private NewsPullDownView mPullDownView;
	private ListView mListView;
	private ThinkTankAdapter thinkTankAdapter;
	private SharedPreferences sp;
	/**
	 * Holds -1 until load() first sets it to LOAD_TOP or LOAD_BOTTOM; the worker reads it when a
	 * response arrives to choose the message, and the checks against 0 treat -1 as no pull
	 * running.
	 */
	private int mPullDownMode = -1;
	private Gson gson;
	private MainActivity mainActivity;
	List<TodayThinkTankVo> listData;// 所有数据
	/**
	 * Taken from the "a" field of the last successful response and sent with each pull-down
	 * refresh; it stays empty until a response arrives.
	 */
	private String UPDATE = "";// 更新
	/**
	 * Taken from the "p" field of the last successful response and sent with each pull-up load.
	 */
	private String LOAD_MORE = "";// 加载更多
	/**
	 * Set when an empty page answers any request that is not a refresh; while it is set, load()
	 * answers LOAD_BOTTOM with a toast and sends no request.
	 */
	private boolean isLastPage = false;// 是否最后一页

	private static final int MSG_INDEX_TODAY = 0;// 设置数据
	private static final int MSG_TOP_INDEX = 1;// 刷新数据
	private static final int MSG_BOTTOM_INDEX = 2;// 加载更多数据
	private static final int MSG_INDEX_REQUEST_ERROR = 3;// 请求失败
	private static final int MSG_ZERO_DATA = 4;// 数据为空
	private static final int MSG_LAST_PAGE = 5;// 已经到达最后一页

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An answer that comes after the user left the feed has no screen to show in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_INDEX_TODAY:
				// Pairs with showProgressBar(0) in onCreateView.
				mainActivity.showProgressBar(1);
				// When both the cache and the network deliver, this case runs twice and the
				// network list replaces the cached one.
				listData = (List<TodayThinkTankVo>) msg.obj;
				// A new adapter is created here. MSG_TOP_INDEX and MSG_BOTTOM_INDEX come here
				// when the first load brought none.
				thinkTankAdapter = new ThinkTankAdapter(getActivity(), listData, (MainActivity) getActivity());
				mListView.setAdapter(thinkTankAdapter);
				break;
			case MSG_TOP_INDEX:// 刷新
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					// handleMessage is called directly, not through the queue, so the page is
					// shown in this same pass; obtainMessage only builds the message.
					handleMessage(obtainMessage(MSG_INDEX_TODAY, msg.obj));
					break;
				}
				ArrayList<TodayThinkTankVo> refreshData = (ArrayList<TodayThinkTankVo>) msg.obj;
				thinkTankAdapter.refreshData(refreshData);
				break;
			case MSG_BOTTOM_INDEX:// 更多
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_TODAY, msg.obj));
					break;
				}
				ArrayList<TodayThinkTankVo> newData = (ArrayList<TodayThinkTankVo>) msg.obj;
				thinkTankAdapter.addNew(newData);
				break;
			case MSG_INDEX_REQUEST_ERROR:
				mainActivity.showProgressBar(1);
				showShortToast(getResources().getString(R.string.request_notice));
				break;
			case MSG_ZERO_DATA:
				mainActivity.showProgressBar(1);
				break;
			case MSG_LAST_PAGE:
				Toast.makeText(getActivity(), getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_today_thinktank, container, false);
		gson = new Gson();
		sp = getActivity().getSharedPreferences(Globe.APPDATA, Activity.MODE_PRIVATE);// 获取sharedpreference数据
		mainActivity = ((MainActivity) getActivity());
		mainActivity.showProgressBar(0);// 开启progressbar
		initResourse(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 读取本地文件
		if (TextUtils.isEmpty(((MainActivity) getActivity()).TIME)) {
			String resoursePath = FileUtil.SdCard(getActivity(), Globe.TODAYTHINKTANK);
			if (FileUtil.fileIsExists(resoursePath)) {
				try {
					JSONObject object = new JSONObject(FileUtil.ReadFile(resoursePath));
					// The cached file holds a raw server response, so it gets the same "t" check
					// as the network path.
					if (object.getInt("t") == 100) {
						List<TodayThinkTankVo> TodayThinkTankList = JsonUtil.parseTodayThinkTankData(object.getJSONObject("d").getString("ns"));
						Message message = mHandler.obtainMessage(MSG_INDEX_TODAY, TodayThinkTankList);
						// Queued before initData starts the network thread, so the cached list is
						// normally shown before the server answers.
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		initData();
	}

	@Override
	protected void initResourse(View view) {
		mPullDownView = (NewsPullDownView) view.findViewById(R.id.today_thinktank_pd_view);
		mListView = (ListView) view.findViewById(R.id.today_thinktank_listview);
	}

	@Override
	protected void setListener() {
		mPullDownView.setOnLoadListener(this);
		mListView.setOnScrollListener(mPullDownView);
	}

	@Override
	protected void initData() {
		// On first creation UPDATE and LOAD_MORE are still empty here.
		initThread(InterfaceAddress.PARA_TODAYTHINKTANK(((MainActivity) getActivity()).TIME, UPDATE, LOAD_MORE));
	}

	/**
	 * Each call starts its own thread, and mPullDownMode is read when the response is handled, not
	 * when the request starts.
	 */
	private void initThread(final String dParam) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				Map<String, String> param = new HashMap<String, String>();
				param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
				param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
				param.put(InterfaceAddress.KEY_A, Globe.APPID);
				param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(getActivity()));
				param.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
				param.put(InterfaceAddress.KEY_M, InterfaceAddress.TODAYTHINKTANK);
				String params = gson.toJson(param);
				// Drops the closing brace of the Gson output and appends KEY_D, dParam and a new
				// brace, so the data part sits inside the same JSON object; KEY_D and dParam go in
				// as raw text and Gson does not escape them.
				String today_params = params.substring(0, params.length() - 1) + InterfaceAddress.KEY_D + dParam + "}";
				String today_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, Globe.REQUEST + "=" + today_params);
				// HttpUtils reports failure by returning Globe.REQUEST_ERROR rather than by
				// throwing.
				if (today_result.trim().equals(Globe.REQUEST_ERROR)) {
					if (mPullDownView != null && mPullDownMode > 0) {
						mPullDownView.complete(mPullDownMode);
					}
					mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
				} else {
					try {
						JSONObject object = new JSONObject(today_result);
						if (object.getInt("t") == 100) {
							JSONObject jsonObject = object.getJSONObject("d");
							// Both values are updated before the item count is checked, so an
							// empty page still moves them.
							UPDATE = jsonObject.getString("a");
							LOAD_MORE = jsonObject.getString("p");
							List<TodayThinkTankVo> TodayThinkTankList = JsonUtil.parseTodayThinkTankData(jsonObject.getString("ns"));
							int num = TodayThinkTankList.size();
							// An empty page marks the end of the list, unless it answers a refresh,
							// which finds only newer items. Only a pull-up load shows the
							// last-page toast; a refresh or the first load only hides the progress
							// bar.
							if (num == 0) {
								mHandler.sendEmptyMessage(MSG_ZERO_DATA);
								if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
									mHandler.sendEmptyMessage(MSG_LAST_PAGE);
								}
								if (mPullDownMode != NewsPullDownView.LOAD_TOP) {
									isLastPage = true;
								}
								mPullDownView.complete(mPullDownMode);
							} else {
								if (mPullDownMode == NewsPullDownView.LOAD_TOP) {
									// 创建文件
									FileUtil.CreatColumJsonFile(getActivity(), Globe.TODAYTHINKTANK, today_result);
									Message message = mHandler.obtainMessage(MSG_TOP_INDEX, TodayThinkTankList);
									mHandler.sendMessage(message);
								} else if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
									Message message = mHandler.obtainMessage(MSG_BOTTOM_INDEX, TodayThinkTankList);
									mHandler.sendMessage(message);
								} else {
									// 创建文件
									FileUtil.CreatColumJsonFile(getActivity(), Globe.TODAYTHINKTANK, today_result);
									Message message = mHandler.obtainMessage(MSG_INDEX_TODAY, TodayThinkTankList);
									mHandler.sendMessage(message);
								}

							}

						} else {
							if (mPullDownView != null && mPullDownMode > 0) {
								mPullDownView.complete(mPullDownMode);
							}
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}
					} catch (JSONException e) {
						// A parse failure only completes the pull view; no message reaches the
						// handler.
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
					}
				}

			}
		}.start();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void load(int mode) {
		if (mode == NewsPullDownView.LOAD_TOP) {
			// A refresh clears the last-page flag, so pull-up loads can ask the server again.
			isLastPage = false;
			mPullDownMode = mode;
			initThread(InterfaceAddress.PARA_TODAYTHINKTANK("", UPDATE, ""));
		} else if (mode == NewsPullDownView.LOAD_BOTTOM) {
			if (isLastPage) {
				Toast.makeText(getActivity(), getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				// Ends the pull gesture without sending a request.
				mPullDownView.complete(mPullDownMode);
			} else {
				mPullDownMode = mode;
				initThread(InterfaceAddress.PARA_TODAYTHINKTANK("", "", LOAD_MORE));
			}
		}

	}

}
