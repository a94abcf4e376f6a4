/*
 * Shows one topic as a pull-down list under a header image and title, keyed by the "A" intent
 * extra. initData first shows any JSON cached on storage, then initThread sends the request on a
 * worker thread. Results come back to the main thread through mHandler, chosen by message code.
 * load turns pull gestures into refresh or load-more requests, each passing back a cursor ("a" or
 * "p") from the last response. The worker thread sets titleName, headViewTitle, UPDATE, LOAD_MORE
 * and isLastPage before posting, the handler reads them, and each list the handler shows is
 * written back to the cache file.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import syvomex.shangdao.adapter.ThinkTank_TopicAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.ImageUtil;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.widget.NewsPullDownView;

/**
 * Serves both as the title-bar click listener and as the pull-down view's load listener, so
 * onClick and load receive those events.
 */
public class TopicThinkTankScreen extends WindowsManager implements View.OnClickListener, NewsPullDownView.OnLoadListener{
	
	private TextView title;
	private Button backBtn,rightBtn;
	private ProgressBar progressBar;
	private View headView;
	private ImageView topImage;// 头视图图片
	private TextView headview_title;// 头视图标题
	
	private Gson gson;
	private SharedPreferences sp;
	/**
	 * Server cursors: UPDATE starts as the "A" extra and is replaced by each response's "a".
	 * LOAD_MORE starts empty and takes each response's "p". A refresh sends only UPDATE and a
	 * load-more only LOAD_MORE.
	 */
	private String UPDATE = "";
	private String LOAD_MORE = "";
	private String titleName = "";
	private String saveName = "";
	private String headViewTitle = "";
	/**
	 * Set by the worker thread after an empty page that did not answer a refresh; only a refresh
	 * clears it.
	 */
	private boolean isLastPage = false;//是否是最后一页
	
	private NewsPullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Stays -1 until the first pull gesture, so the initial response builds the adapter. After a
	 * request ends it keeps the last gesture's value.
	 */
	private int mPullDownMode = -1;
	
	private ThinkTank_TopicAdapter thinkTankAdapter;
	/**
	 * The list the adapter shows; item taps index into it and the cache file is serialized from
	 * it.
	 */
	List<ColumThinkTankVo> listData;
	
	@Override
	protected void init() {
		setContentView(R.layout.thinktank_topic_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		UPDATE = getIntent().getStringExtra("A");
		// The cache is named after the topic shown; a missing "A" extra makes it "null_topic".
		saveName = UPDATE+"_topic";
		
		headView = LayoutInflater.from(this).inflate(R.layout.topic_headview, null);
		topImage = (ImageView) headView.findViewById(R.id.topic_headview_viewflow);
		headview_title =(TextView) headView.findViewById(R.id.topic_headview_title);
		
		// The order matters: initData uses the views found by initResourse and the header view
		// inflated above.
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		mPullDownView = (NewsPullDownView) findViewById(R.id.thinktank_topic_pd_view);
		mListView = (ListView)findViewById(R.id.thinktank_topic_listview);

		title = (TextView) findViewById(R.id.custom_title_text);
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button)findViewById(R.id.custom_title_rgiht_btn);
		progressBar = (ProgressBar) findViewById(R.id.custom_title_progressBar);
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
		title.setText(getResources().getString(R.string.topic_name));
		progressBar.setVisibility(View.VISIBLE);

		// The header takes list position 0, which shifts every data row down by one; the item
		// click handler subtracts one to match.
		mListView.addHeaderView(headView);

		String resoursePath = FileUtil.SdCard(TopicThinkTankScreen.this, saveName+".json");//JSON存取文件的位置
		// The cached copy is posted at once so the page is not blank while the request runs. A
		// corrupt file is only logged, and the request below still goes ahead.
		if (FileUtil.fileIsExists(resoursePath)) {
			try {
				JSONArray object = new JSONArray(FileUtil.ReadFile(resoursePath));
				List<ColumThinkTankVo> ColumThinkTankList = JsonUtil.parseColumThinkTankDatas(object);
				Message message = mHandler.obtainMessage(MSG_INDEX_TOPIC,ColumThinkTankList);
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On this first call LOAD_MORE is still empty, so only the topic key from the intent is
		// sent as "a".
		initThread(UPDATE, LOAD_MORE);
	}

	/**
	 * 加载话题页面
	 * @param update 刷新参数
	 * @param loadMore 加载更多参数
	 */
	private void initThread(final String update,final String loadMore) {
		new Thread(){
			public void run() {
				super.run();
				Map<String, String> param = new HashMap<String, String>();
				param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID,""));
				param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID,""));
				param.put(InterfaceAddress.KEY_A, Globe.APPID);
				param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(TopicThinkTankScreen.this));
				param.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
				param.put(InterfaceAddress.KEY_M, InterfaceAddress.THINKTANKTOPIC);
				String params = gson.toJson(param);
				// 去掉末尾的 '}'，追加 d 参数
				String colum_params = params.substring(0, params.length() - 1) + InterfaceAddress.KEY_D + "{\"a\":\"" + update + "\",\"p\":\"" + loadMore + "\"}}";
				// The body is form-encoded as Globe.REQUEST=<json>.
				String colum_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, Globe.REQUEST + "=" + colum_params);
				// The reply is checked against the error marker after trimming. The pull view is
				// reset only while mPullDownMode is positive, so not for the initial load.
				if (colum_result.trim().equals(Globe.REQUEST_ERROR)) {//反馈错误
					if (mPullDownView != null && mPullDownMode > 0) {
						mPullDownView.complete(mPullDownMode);
					}
					mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
				} else {
					try {
						JSONObject object = new JSONObject(colum_result);
						// Only a "t" of 100 counts as success; any other value takes the same
						// error path as a failed request.
						if (object.getInt("t") == 100) {
							JSONObject jsonObject = object.getJSONObject("d");
							titleName = jsonObject.optString("n");//页面名字
							headViewTitle = jsonObject.optString("t");//头视图标题
							// The new cursors replace the old ones before the list is posted, so
							// the next refresh or load-more continues from this response.
							UPDATE = jsonObject.optString("a");
							LOAD_MORE = jsonObject.optString("p");
							
							// The header bitmap is downloaded here on the worker thread; the
							// handler only sets it, together with headViewTitle assigned just
							// above.
							Message mess = mHandler.obtainMessage(MSG_TOP_IMAGE_INDEX,ImageUtil.returnBitMap(jsonObject.optString("u")));
							mHandler.sendMessage(mess);
							
							List<ColumThinkTankVo> ColumThinkTankList = JsonUtil.parseColumThinkTankData(jsonObject.getString("ns"));
							int num = ColumThinkTankList.size();
							if (num == 0) {//反馈没有数据
								// The toast appears only when an empty page arrives while
								// isLastPage is already true; the handler shows it on the main
								// thread. The first empty page only sets the flag, unless it
								// answers a refresh, which finds only newer items.
								mHandler.obtainMessage(MSG_ZERO_DATA, isLastPage ? 1 : 0, 0).sendToTarget();
								if(mPullDownMode != NewsPullDownView.LOAD_TOP){
									isLastPage = true;//如果为空的话说明是最后一页
								}
								mPullDownView.complete(mPullDownMode);
							} else {
								// The mode set when the request was made picks the message: a
								// refresh replaces the list, a load-more appends to it, and the
								// initial load (mode -1) builds the adapter.
								if(mPullDownMode == NewsPullDownView.LOAD_TOP){//刷新
	                                Message message = mHandler.obtainMessage(MSG_TOP_INDEX,ColumThinkTankList);
	                                mHandler.sendMessage(message);
	                            }else if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM){//加载
	                            	Message message = mHandler.obtainMessage(MSG_BOTTOM_INDEX,ColumThinkTankList);
                                    mHandler.sendMessage(message);
	                            }else{
	                                Message message = mHandler.obtainMessage(MSG_INDEX_TOPIC,ColumThinkTankList);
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
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					}catch (Exception e) {
						e.printStackTrace();
						if (mPullDownView != null && mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
                    }
				}
			}
		}.start();
	}
	
	/**
	 * isLastPage :如果是最后一页，加载更多时只提示并重置，不再请求
	 */
	@Override
	public void load(int mode) {
		// A refresh sends only the update cursor with an empty page cursor. It clears isLastPage
		// so that load-more can request again.
		if (mode == NewsPullDownView.LOAD_TOP) {//刷新
			isLastPage = false;//标记为第一页
			mPullDownMode = mode;
			initThread(UPDATE, "");
		} else if (mode == NewsPullDownView.LOAD_BOTTOM) {//加载更多
			// At the end of the list no request is made. complete is given the mode stored by the
			// previous request, not this call's mode.
			if(isLastPage){
				Toast.makeText(this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				mPullDownView.complete(mPullDownMode);//重置
			}else{
				mPullDownMode = mode;
				initThread("", LOAD_MORE);
			}
		}
	}
	
	// Handler 回调
	private static final int MSG_INDEX_TOPIC = 0;// 加载
	private static final int MSG_TOP_INDEX = 1;// 刷新
	private static final int MSG_BOTTOM_INDEX = 2;// 加载更多

	private static final int MSG_TOP_IMAGE_INDEX = 3;// 头视图
	private static final int MSG_INDEX_REQUEST_ERROR = 4;// 页面错误
	private static final int MSG_ZERO_DATA = 5;// 页面没有数据

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_TOPIC:// 请求成功
				progressBar.setVisibility(View.INVISIBLE);
				title.setText(titleName);
				// The adapter is rebuilt from scratch and listData now points at this list. The
				// refresh case below points listData at the adapter's new list, and load-more
				// appends to this same list, so taps and the cache follow what is shown.
				listData = (List<ColumThinkTankVo>) msg.obj;
				// A refresh or load-more message arriving before the first list is shown comes
				// here too.
				thinkTankAdapter = new ThinkTank_TopicAdapter(TopicThinkTankScreen.this, listData,mListView);
				mListView.setAdapter(thinkTankAdapter);
				FileUtil.CreatColumJsonFile(TopicThinkTankScreen.this, saveName+".json", gson.toJson(listData));
				
				// A new listener is set each time a first page is shown. It reads the listData
				// field when tapped, so lists swapped in later by a refresh are used.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header. Row n maps to listData index n-1, so tapping
						// position 3 opens listData.get(2).
						if(position!=0){
							Intent intent = new Intent(TopicThinkTankScreen.this,ArticleThinkTankScreen.class);
							intent.putExtra("A", listData.get(position - 1).getParam());
							intent.putExtra("ISSELECT",listData.get(position -1).isIsSelect());
							startActivity(intent);
						}
					}
				});
				break;
			case MSG_TOP_INDEX://刷新完成
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_TOPIC, msg.obj));
					break;
				}
				// The cast needs the parsed list to be an ArrayList; the same holds for load-more
				// below.
				ArrayList<ColumThinkTankVo> refreshData = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.refreshData(refreshData);
				listData = refreshData;
				FileUtil.CreatColumJsonFile(TopicThinkTankScreen.this, saveName+".json", gson.toJson(listData));
				break;
			case MSG_BOTTOM_INDEX://加载完成
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_TOPIC, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> newData = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.addNew(newData);
				FileUtil.CreatColumJsonFile(TopicThinkTankScreen.this, saveName+".json", gson.toJson(listData));
				break;
			case MSG_INDEX_REQUEST_ERROR:// 请求失败
				progressBar.setVisibility(View.INVISIBLE);
				// Used for transport errors, non-100 replies and parse failures alike.
				showShortToast(getResources().getString(R.string.request_notice));
				break;
			case MSG_ZERO_DATA://没有数据
				progressBar.setVisibility(View.INVISIBLE);
				// arg1 is 1 when the page before was empty too.
				if (msg.arg1 == 1) {
					Toast.makeText(TopicThinkTankScreen.this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_TOP_IMAGE_INDEX:// 头视图
				Bitmap bitmap = (Bitmap) msg.obj;
				// Runs once for each successful response and replaces the header image and title
				// each time.
				topImage.setImageBitmap(bitmap);
				headview_title.setText(headViewTitle);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			// The left title button is the only button with a case here; defaultFinish comes from
			// WindowsManager.
			defaultFinish();
			break;
		default:
			break;
		}
	}

}
