/*
 * Shows a column's article list with a header strip of rotating banner ads, with pull-to-refresh
 * and load-more. On activity creation it first posts the list and the ads cached on storage, then
 * starts a background request. Network and cache results reach the UI only through mHandler, which
 * sets or updates the adapters and rewrites the cache files. The server returns the cursors a and
 * p, which are kept in UPDATE and LOAD_MORE for the next request; load(mode) chooses which one to
 * send. mPullDownMode and isLastPage are written on both the UI thread and the worker thread, and
 * they decide which handler branch a result goes to.
 */
package syvomex.shangdao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.adapter.ThinkTank_ColumAdapter;
import syvomex.shangdao.adapter.ThinkTank_ColumAdverAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.widget.CircleFlowIndicator;
import syvomex.shangdao.widget.NewsPullDownView;
import syvomex.shangdao.widget.ViewFlow;

/**
 * 专栏--智库 Home
 */
public class ColumThinkTankFragment extends BaseFragment implements
        View.OnClickListener, NewsPullDownView.OnLoadListener {

    private NewsPullDownView mPullDownView;
    private ListView mListView;
    private View headView;
    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndic;
    //请求方式
    private int mPullDownMode = -1;
    //起始page
    private String UPDATE = "";
    /**
     * Cursor sent as p on load-more, paired with UPDATE, which is sent as a on refresh. Both are
     * replaced with the server's d.p and d.a after each answer with status 100.
     */
    private String LOAD_MORE = "";
    private MainActivity mainActivity;
    private ThinkTank_ColumAdapter thinkTankAdapter;
    /**
     * Used for two jobs: building the request JSON and serializing lists into the cache files.
     */
    private Gson gson;
    /**
     * Supplies the stored user id and device id for every request; a missing entry is sent as an
     * empty string.
     */
    private SharedPreferences sp;
    /**
     * Message codes posted to mHandler by the cache reader and by the worker thread. The first
     * three choose how a list page is applied, 3 carries the banner ads, and 4 and 5 only end the
     * loading state.
     */
    private static final int MSG_INDEX_COLUM = 0;
    private static final int MSG_TOP_INDEX = 1;
    private static final int MSG_BOTTOM_INDEX = 2;
    private static final int MSG_ADVER_INDEX = 3;
    private static final int MSG_INDEX_REQUEST_ERROR = 4;
    private static final int MSG_ZERO_DATA = 5;
    /**
     * Current list shown by the adapter; a full load and a refresh replace it, and load-more
     * adds to it, so each branch saves the whole list rather than the new page.
     */
    List<ColumThinkTankVo> listData;
    //最后一页退出刷新功能
    private boolean isLastPage = false;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment. All adapter and view updates from the worker thread go through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // An answer that comes after the user left the column has no screen to show in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INDEX_COLUM:
                    mainActivity.showProgressBar(1);
                    listData = (List<ColumThinkTankVo>) msg.obj;
                    // A new adapter replaces any earlier one. For example, the cached list shown
                    // at startup is swapped for the first network page, and the cache file named
                    // after the column title is then overwritten with that page.
                    thinkTankAdapter = new ThinkTank_ColumAdapter(getActivity(),
                            listData, mListView, mainActivity.getmTitle());
                    mListView.setAdapter(thinkTankAdapter);
                    // 保存本地
                    FileUtil.CreatColumJsonFile(getActivity(), ((MainActivity) getActivity()).getmTitle() + ".json",
                            gson.toJson(listData));

                    break;
                case MSG_TOP_INDEX:
                    // mPullDownMode stays -1 until the user pulls, so the first load never calls
                    // complete.
                    if (mPullDownMode > 0)
                        mPullDownView.complete(mPullDownMode);
                    // With no list from the first load, this page is shown as the first one.
                    if (thinkTankAdapter == null) {
                        // Calls the first-load branch directly rather than queueing it, so the
                        // page is shown in this same pass.
                        handleMessage(obtainMessage(MSG_INDEX_COLUM, msg.obj));
                        break;
                    }
                    ArrayList<ColumThinkTankVo> refreshData = (ArrayList<ColumThinkTankVo>) msg.obj;
                    //刷新数据
                    thinkTankAdapter.refreshData(refreshData);
                    // Keeps listData pointing at the refreshed page, so that page is what gets
                    // written to the cache.
                    listData = refreshData;

                    // 保存本地
                    FileUtil.CreatColumJsonFile(getActivity(), ((MainActivity) getActivity()).getmTitle() + ".json",
                            gson.toJson(listData));
                    break;
                case MSG_BOTTOM_INDEX:
                    if (mPullDownMode > 0)
                        mPullDownView.complete(mPullDownMode);
                    // With no list from the first load, this page is shown as the first one.
                    if (thinkTankAdapter == null) {
                        handleMessage(obtainMessage(MSG_INDEX_COLUM, msg.obj));
                        break;
                    }
                    ArrayList<ColumThinkTankVo> newData = (ArrayList<ColumThinkTankVo>) msg.obj;
                    //刷新数据
                    thinkTankAdapter.addNew(newData);

                    // 保存本地
                    FileUtil.CreatColumJsonFile(getActivity(), ((MainActivity) getActivity()).getmTitle() + ".json",
                            gson.toJson(listData));
                    break;
                case MSG_ADVER_INDEX:
                    // Rebuilds the banner on every message, from the cache at start and again
                    // after each successful network answer.
                    List<ColumThinkTankVo> mAdverList = (List<ColumThinkTankVo>) msg.obj;
                    //设置广告
                    ThinkTank_ColumAdverAdapter adverAdapter = new ThinkTank_ColumAdverAdapter(getActivity(), mAdverList, mViewFlow, mainActivity.getmTitle());
                    mViewFlow.setAdapter(adverAdapter);
                    // The side buffer matches the ad count, so the flow cycles through exactly the
                    // images it has.
                    mViewFlow.setmSideBuffer(mAdverList.size()); // 实际图片张数
                    mViewFlow.setFlowIndicator(mFlowIndic);
                    mViewFlow.setTimeSpan(3000);
                    mViewFlow.setListView(mListView);
                    // The auto-scroll timer, set to a 3000 ms span above, runs only when there is
                    // at least one ad.
                    if (mAdverList.size() > 0) {
                        mViewFlow.startAutoFlowTimer(); // 启动自动播放
                    }
                    //保存本地
                    FileUtil.CreatColumJsonFile(getActivity(), ((MainActivity) getActivity()).getmTitle() + "adv.json",
                            gson.toJson(mAdverList));

                    break;
                case MSG_INDEX_REQUEST_ERROR:
                    mainActivity.showProgressBar(1);
                    // Used for a transport error, a status other than 100, and a parse failure
                    // alike.
                    showShortToast(getResources().getString(R.string.request_notice));
                    break;
                case MSG_ZERO_DATA:
                    mainActivity.showProgressBar(1);
                    // arg1 is 1 when the page before was empty too.
                    if (msg.arg1 == 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_column_thinktank,
                container, false);
        // Refreshes start from the cursor stored in Globe.UPDATE, while LOAD_MORE starts empty.
        UPDATE = Globe.UPDATE;
        gson = new Gson();
        sp = getActivity().getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
        // Inflated without a parent; it holds the ad ViewFlow and its indicator, and initData adds
        // it to the list as a header.
        headView = inflater.inflate(R.layout.colum_headview, null);
        mViewFlow = (ViewFlow) headView.findViewById(R.id.colum_headview_viewflow);
        mFlowIndic = (CircleFlowIndicator) headView.findViewById(R.id.colum_headview_indicator);
        mainActivity = (MainActivity) getActivity();
        // Each handler branch that ends a load (first page, error, empty page) later calls
        // showProgressBar(1).
        mainActivity.showProgressBar(0);

        initResourse(rootView);
        setListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //读取本地保存
        String resoursePath = FileUtil.SdCard(getActivity(), ((MainActivity) getActivity()).getmTitle() + ".json");
        // Reading the cache only posts messages; the handler runs them after this method returns.
        // The cached list and ads therefore appear before the network answer, which arrives in
        // later messages and replaces them.
        if (FileUtil.fileIsExists(resoursePath)) {
            try {
                JSONArray object = new JSONArray(FileUtil.ReadFile(resoursePath));
                List<ColumThinkTankVo> ColumThinkTankList = JsonUtil.parseColumThinkTankDatas(object);

                // A read or parse failure is only logged, and the screen waits for the network
                // load.
                Message message = mHandler.obtainMessage(MSG_INDEX_COLUM, ColumThinkTankList);
                mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //读取广告页
        String adPath = FileUtil.SdCard(getActivity(), ((MainActivity) getActivity()).getmTitle() + "adv" + ".json");
        // The ad cache file is named title + "adv.json", the same name MSG_ADVER_INDEX writes.
        if (FileUtil.fileIsExists(adPath)) {
            try {
                JSONArray object = new JSONArray(FileUtil.ReadFile(adPath));
                List<ColumThinkTankVo> AdverList = JsonUtil.parseColumThinkTankAdverDatas(object);
                Message msg = mHandler.obtainMessage(MSG_ADVER_INDEX, AdverList);
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the cache messages are queued, so the header is added before any adapter is
        // set; older Android versions accept ListView headers only before setAdapter.
        initData();
    }

    @Override
    protected void initResourse(View rootView) {
        mPullDownView = (NewsPullDownView) rootView
                .findViewById(R.id.column_thinktank_pd_view);
        mListView = (ListView) rootView
                .findViewById(R.id.column_thinktank_listview);
    }

    @Override
    protected void setListener() {
        mPullDownView.setOnLoadListener(this);
        mListView.setOnScrollListener(mPullDownView);
    }

    @Override
    protected void initData() {
        // The header is added once per call, because initData runs only from onActivityCreated.
        mListView.addHeaderView(headView);
        //初始请求 A="",P=""
        initThread(UPDATE, LOAD_MORE);
    }

    /**
     * Builds and posts one request on a new thread, with the given cursors as a and p. For
     * example, the first load sends (Globe.UPDATE, ""), a refresh sends (UPDATE, "") and a
     * load-more sends ("", LOAD_MORE). The answer is routed by mPullDownMode at the moment it
     * arrives.
     */
    private void initThread(final String update, final String loadMore) {
        // 获取数据
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 请求网络数据
                // 参数
                Map<String, String> param = new HashMap<String, String>();
                // Only strings go into the map, so Gson writes a flat JSON object whose last
                // character is the closing brace.
                param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));// 用户ID
                param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));// 设备号DEVICEID
                param.put(InterfaceAddress.KEY_A, Globe.APPID); // AppId
                param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(getActivity())); // 版本号
                param.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE); // 扩展参数
                param.put(InterfaceAddress.KEY_M, InterfaceAddress.THINKTANKSECTION); // 方法名

                // 去掉末尾的"}"，以便追加D参数
                String params = gson.toJson(param);
                // Removes that final brace so KEY_D and the a/p object can be appended inside the
                // same object. The object is then closed again with the extra "}" at the end.
                params = params.substring(0, params.length() - 1);
                // 拼接A和P参数，请求数据
                String colum_params = params + InterfaceAddress.KEY_D + "{\"a\":\"" + update + "\",\"p\":\"" + loadMore + "\"}}";

                // Sends the JSON as a single form field named Globe.REQUEST.
                String colum_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH,
                        Globe.REQUEST + "=" + colum_params);
                // 判断返回是否为数据请求错误
                if (colum_result.trim().equals(Globe.REQUEST_ERROR)) {
                    if (mPullDownView != null && mPullDownMode > 0) {
                        mPullDownView.complete(mPullDownMode);
                    }
                    //请求错误提示
                    mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
                } else {
                    try {
                        // JSON解析
                        JSONObject object = new JSONObject(colum_result);
                        // 获取请求返回状态
                        int status = object.getInt("t");
                        // Any status but 100 ends the pull and shows the request notice.
                        if (status == 100) {
                            // 智库专栏数据
                            JSONObject jsonObject = object.getJSONObject("d");
                            // Stores the cursors before the page is handled, so the next refresh
                            // or load-more continues from this answer.
                            UPDATE = jsonObject.getString("a");
                            LOAD_MORE = jsonObject.getString("p");
                            // ns holds the list items and cs holds the banner ads; both are parsed
                            // from strings nested inside d.
                            List<ColumThinkTankVo> ColumThinkTankList = JsonUtil.parseColumThinkTankData(jsonObject.getString("ns"));
                            List<ColumThinkTankVo> AdverList = JsonUtil.parseColumThinkTankAdverData(jsonObject.getString("cs"));
                            //设置广告
                            Message msg = mHandler.obtainMessage(MSG_ADVER_INDEX, AdverList);
                            mHandler.sendMessage(msg);

                            int num = ColumThinkTankList.size();
                            //List空数据处理
                            // An empty page ends the list, unless it answers a refresh, which finds
                            // only newer items.
                            if (num == 0) {
                                // arg1 carries isLastPage as it was before this page, so the
                                // handler's toast appears only on a second empty load-more in a
                                // row. A refresh clears the flag in load, so an empty refresh
                                // sends 0.
                                mHandler.obtainMessage(MSG_ZERO_DATA, isLastPage ? 1 : 0, 0).sendToTarget();
                                if (mPullDownMode != NewsPullDownView.LOAD_TOP) {
                                    isLastPage = true;
                                }
                                mPullDownView.complete(mPullDownMode);
                            } else {
                                //如果是下啦刷新
                                if (mPullDownMode == NewsPullDownView.LOAD_TOP) {
                                    // Refresh pages go to MSG_TOP_INDEX, which replaces the list;
                                    // load-more pages go to MSG_BOTTOM_INDEX, which appends.
                                    Message message = mHandler.obtainMessage(MSG_TOP_INDEX, ColumThinkTankList);
                                    mHandler.sendMessage(message);
                                } else if (mPullDownMode == NewsPullDownView.LOAD_BOTTOM) {
                                    //上拉加载更多
                                    Message message = mHandler.obtainMessage(MSG_BOTTOM_INDEX, ColumThinkTankList);
                                    mHandler.sendMessage(message);
                                } else {
                                    // With mPullDownMode still at -1, the answer to the initial
                                    // request builds the list from scratch.
                                    Message message = mHandler.obtainMessage(MSG_INDEX_COLUM, ColumThinkTankList);
                                    mHandler.sendMessage(message);
                                }
                            }
                        } else {
                            // The mode check skips complete when no pull is in progress.
                            if (mPullDownView != null && mPullDownMode > 0) {
                                mPullDownView.complete(mPullDownMode);
                            }
                            mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
                        }
                    } catch (JSONException e) {
                        // Covers malformed JSON and missing keys; anything else thrown in the
                        // block is handled the same way below.
                        e.printStackTrace();
                        if (mPullDownView != null && mPullDownMode > 0) {
                            mPullDownView.complete(mPullDownMode);
                        }
                        mHandler.sendEmptyMessage(MSG_INDEX_REQUEST_ERROR);
                    } catch (Exception e) {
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

    @Override
    public void onClick(View v) {

    }


    //响应PullDownView：2为下拉刷新，4为上拉加载
    @Override
    public void load(int mode) {
        // Each pull sets mPullDownMode before starting the request, because the worker reads it to
        // route the answer.
        if (mode == NewsPullDownView.LOAD_TOP) {
            isLastPage = false;
            mPullDownMode = mode;
            // A refresh sends only the a cursor and clears isLastPage, so load-more works again
            // afterwards.
            initThread(UPDATE, "");
        } else if (mode == NewsPullDownView.LOAD_BOTTOM) {
            // After an empty load-more, further pulls at the bottom send no request; they only
            // show the notice and end the pull.
            if (isLastPage) {
                Toast.makeText(getActivity(), getResources().getString(R.string.isLastPage), Toast.LENGTH_SHORT).show();
                mPullDownView.complete(mPullDownMode);
            } else {
                mPullDownMode = mode;
                // Load-more sends only the p cursor, leaving a empty.
                initThread("", LOAD_MORE);
            }

        }
    }
}
