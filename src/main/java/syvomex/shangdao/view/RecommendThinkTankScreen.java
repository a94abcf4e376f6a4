/*
 * Shows the recommended think-tank list with pull-to-refresh and load-more. On start it shows any
 * cached copy of the list, read from a JSON file named after the title, and then sends a request
 * on a background thread. Replies reach mHandler, which builds or updates the adapter on the
 * thread that created the screen. The server returns the cursors "a" and "p". They are stored and
 * sent back on the next refresh or load-more. isLastPage stops load-more requests after an empty
 * page, and tapping a row opens the topic or article screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.adapter.ThinkTank_RecommendAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.widget.NewsPullDownView;

/***
 * 推荐智库界面
 */
public class RecommendThinkTankScreen extends WindowsManager implements View.OnClickListener, NewsPullDownView.OnLoadListener {
	
	private Button backBtn;
	private TextView title;
	private Button rightBtn;
	private ProgressBar progressBar;
	
	private NewsPullDownView mPullDownView;					//向下拉列表
	private ListView mListView;								//推荐智库列表
	private static final int MSG_INDEX_RECOMMEND= 0;		//报文解析成功
	private static final int MSG_TOP_INDEX = 1;				//刷新数据
	private static final int MSG_BOTTOM_INDEX = 2;			//加载更多
	private static final int MSG_INDEX_REQUEST_ERROR = 3;	//请求服务器异常
	private static final int MSG_ZERO_DATA = 4;				//后台没有数据跟新    
	private Gson gson;
	private SharedPreferences sp;
	/**
	 * Set by load() to the pull in progress and kept until the next pull; while it is -1, a
	 * non-empty reply is shown as a fresh list.
	 */
	private int mPullDownMode = -1;							//默认不拉动
	
	/**
	 * Filled from the reply's "a" field; a refresh sends it back with an empty load-more value.
	 */
	private String UPDATE="";			//更新标签
	/**
	 * Filled from the reply's "p" field; load-more sends it back with an empty update value.
	 */
	private String LOAD_MORE=""; 		//加载更多标签
	private boolean isLastPage=false;	//是否拉到最后一页
	
	/**
	 * Sent as "f" only by the first request; load() always passes an empty key.
	 */
	private String key = "";			//推荐智库参数
	private String titleName = "";
	private ThinkTank_RecommendAdapter thinkTankAdapter;
	/**
	 * The click listener reads this field at click time, so it must match the rows the adapter
	 * shows.
	 */
	List<ColumThinkTankVo>listData;
	
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case MSG_INDEX_RECOMMEND:
				progressBar.setVisibility(View.INVISIBLE);
				title.setText(titleName);
				listData = (List) msg.obj;
		    	// A new adapter replaces any earlier one, so the network list replaces the cached
		    	// list shown at start.
		    	thinkTankAdapter = new ThinkTank_RecommendAdapter(RecommendThinkTankScreen.this, listData,mListView);
		    	mListView.setAdapter(thinkTankAdapter);	
		    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent;
						// Each row picks its own target screen, and its isSelect flag and param
						// travel as extras.
						if(listData.get(position).isIsTopic()){
							intent = new Intent(RecommendThinkTankScreen.this,TopicThinkTankScreen.class);
						}else{
							intent = new Intent(RecommendThinkTankScreen.this,ArticleThinkTankScreen.class);
						}
						intent.putExtra("ISSELECT", listData.get(position).isIsSelect());
						intent.putExtra("A", listData.get(position).getParam());
						intent.putExtra("NAME", "推荐");
						startActivity(intent);
					}
				});
				break;
			case MSG_TOP_INDEX:
				// This is skipped while the mode is still -1, since no pull is in progress to end.
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_RECOMMEND, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> mDataList = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.refreshData(mDataList);
				// Repointing listData keeps click positions indexing the refreshed rows.
				listData = mDataList;
				break;
			case MSG_BOTTOM_INDEX:
				if (mPullDownMode > 0) {
					mPullDownView.complete(mPullDownMode);
				}
				// With no list from the first load, this page is shown as the first one.
				if (thinkTankAdapter == null) {
					handleMessage(obtainMessage(MSG_INDEX_RECOMMEND, msg.obj));
					break;
				}
				ArrayList<ColumThinkTankVo> mDataLists = (ArrayList<ColumThinkTankVo>) msg.obj;
				thinkTankAdapter.addNew(mDataLists);
				break;
			case MSG_INDEX_REQUEST_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				showShortToast(getResources().getString(R.string.request_notice));
				break;
			case MSG_ZERO_DATA:
				progressBar.setVisibility(View.INVISIBLE);
				// arg1 is 1 when the page before was empty too.
				if (msg.arg1 == 1) {
					Toast.makeText(RecommendThinkTankScreen.this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
    	} 	
    };
	
	@Override
	protected void init() {
		setContentView(R.layout.thinktank_recommend_layout);
		gson = new Gson();
		sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		
		key = InterfaceAddress.RECOMMENDPARAM;
		
		initResourse();
		setListener();
		initData();
	}
	@Override
	protected void initResourse() {
		mPullDownView = (NewsPullDownView) findViewById(R.id.thinktank_recommend_pd_view);
		mListView = (ListView) findViewById(R.id.thinktank_recommend_listview);
		title = (TextView) findViewById(R.id.custom_title_text);
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightBtn = (Button) findViewById(R.id.custom_title_rgiht_btn);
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
		title.setText(getResources().getString(R.string.m_recommend));
		// The cache path is built from the title text, so the title must be set on the line
		// before.
		String resoursePath = FileUtil.SdCard(this, title.getText().toString() + ".json");
		if(FileUtil.fileIsExists(resoursePath)){
			try {
				JSONArray object = new JSONArray(FileUtil.ReadFile(resoursePath));
				List<ColumThinkTankVo> ColumThinkTankList = JsonUtil.parseColumThinkTankDatas(object);
				// The cached list is shown at once; the network reply later swaps in a new
				// adapter.
				Message message = mHandler.obtainMessage(MSG_INDEX_RECOMMEND, ColumThinkTankList);
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressBar.setVisibility(View.VISIBLE);
		// On this first call both cursors are still empty, so only the key narrows the request.
		initThread(UPDATE,LOAD_MORE,key);
	}
	private void initThread(final String update,final String loadMore,final String key) {
		new Thread() {
	    	@Override
	    	public void run() {
	    		super.run();
	    		Map<String, String>param = new HashMap<String, String>();
	    		param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
	    		param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
	    		param.put(InterfaceAddress.KEY_A, Globe.APPID);
	    		param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(RecommendThinkTankScreen.this));
	    		param.put(InterfaceAddress.KEY_T, Globe.UPDATECODE);
	    		param.put(InterfaceAddress.KEY_M, InterfaceAddress.THINKTANKLIST);   
	    		String params = gson.toJson(param);
		    	// Drops the closing brace of the Gson output, then appends KEY_D and the inner
		    	// {"f","a","p"} object; the final "}}" closes both the inner and the outer object.
		    	String colum_params = params.substring(0, params.length()-1)+InterfaceAddress.KEY_D+"{\"f\":\""+key+"\",\"a\":\""+
		    			update+"\",\"p\":\""+loadMore+"\"}}";
	    		String colum_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, Globe.REQUEST+"="+colum_params);
	    		// HttpUtils signals failure with the Globe.REQUEST_ERROR text instead of throwing,
	    		// so the pull is ended here before the error message is sent.
	    		if (colum_result.trim().equals(Globe.REQUEST_ERROR)) {
					if (mPullDownView != null) {
						if (mPullDownMode > 0) {
							mPullDownView.complete(mPullDownMode);
						}
					}
					mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
				}else{
					try {
						JSONObject object = new JSONObject(colum_result);	
						// Any status but 100 ends the pull and shows the request notice.
						if(object.getInt("t") == 100){
							JSONObject jsonObject = object.getJSONObject("d");
							// Saved for MSG_INDEX_RECOMMEND, which puts it in the title bar.
							titleName = jsonObject.optString("n");
							UPDATE = jsonObject.optString("a");
							LOAD_MORE = jsonObject.optString("p");
							List<ColumThinkTankVo>ColumThinkTankList = JsonUtil.parseColumThinkTankData(jsonObject.getString("ns"));
							int num = ColumThinkTankList.size();
							// On an empty page, the toast appears only on the second empty result
							// in a row. The first empty result only sets isLastPage, unless it
							// answers a refresh, which finds only newer items.
							if(num == 0){
								// arg1 carries the isLastPage value from before this reply, so
								// MSG_ZERO_DATA can tell a repeat empty page from a first one.
								mHandler.obtainMessage(MSG_ZERO_DATA, isLastPage ? 1 : 0, 0).sendToTarget();
								if(mPullDownMode != NewsPullDownView.LOAD_TOP){
									isLastPage = true;
								}
								mPullDownView.complete(mPullDownMode);
							}else{
							   //如果是刷新
							   if(mPullDownMode == NewsPullDownView.LOAD_TOP){
								   Message message = mHandler.obtainMessage(MSG_TOP_INDEX, ColumThinkTankList);
									mHandler.sendMessage(message);
							   //如果是加载更多
							   }else if(mPullDownMode == NewsPullDownView.LOAD_BOTTOM){
								   Message message = mHandler.obtainMessage(MSG_BOTTOM_INDEX, ColumThinkTankList);
									mHandler.sendMessage(message);
							   //正常请求	
							   }else{
									Message message = mHandler.obtainMessage(MSG_INDEX_RECOMMEND, ColumThinkTankList);
									mHandler.sendMessage(message);							
							   }
							}
						}else{
							if (mPullDownView != null && mPullDownMode > 0) {
								mPullDownView.complete(mPullDownMode);
							}
							mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (mPullDownView != null) {
							if (mPullDownMode > 0) {
								mPullDownView.complete(mPullDownMode);
							}
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					} catch (Exception e) {
						e.printStackTrace();
						if (mPullDownView != null) {
							if (mPullDownMode > 0) {
								mPullDownView.complete(mPullDownMode);
							}
						}
						mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
					}
				} 
			}
	    }.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void load(int mode) {
		// 刷新
		if(mode == NewsPullDownView.LOAD_TOP){
			// A refresh clears the end-of-list flag, so load-more can reach the server again.
			isLastPage = false;
			mPullDownMode = mode;
			initThread(UPDATE, "","");
			// 加载更多
		}else if(mode == NewsPullDownView.LOAD_BOTTOM){
			// For example, if load-more returns 0 rows, isLastPage becomes true, and the next
			// bottom pull shows the toast here without a request.
			if(isLastPage){
				Toast.makeText(RecommendThinkTankScreen.this, getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
				mPullDownView.complete(mPullDownMode);
			}else{
				mPullDownMode = mode;
				// The update cursor and key are left empty so the server pages forward from
				// LOAD_MORE.
				initThread("", LOAD_MORE,"");
			}
		}
	}
}
