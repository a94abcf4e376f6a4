/*
 * Fills up to ten keyword buttons from a cached JSON file and turns a tap on one into a search.
 * onCreateView looks up the buttons, attaches this fragment as their shared click listener, then
 * reads and parses the file. The parsed list is posted to mHandler, which sets the text of the
 * buttons and makes them visible. A tap passes the button's text to the host activity, calls its
 * save method, and starts SearchArticleThinkTankScreen with the activity's searchEd text as the
 * "PARAM" extra. The host activity is cast to SearchThinkTankScreen on every tap, so the fragment
 * must be attached to that activity.
 */
package syvomex.shangdao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.bean.HotKeyVo;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.SearchArticleThinkTankScreen;
import syvomex.shangdao.view.SearchThinkTankScreen;

/****
 * 类描述：热词搜索界面
 * 
 */
public class HotSearchThinkTankFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Value of msg.what for a message that carries the parsed keyword list; handleMessage acts
	 * only on this code.
	 */
	private static final int MSG_INDEX_KEY = 0;
	/**
	 * Button n shows key n of the parsed list. The buttons are assigned in initResourse, and each
	 * must be non-null before setListener or handleMessage uses it.
	 */
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	/**
	 * Assigned only in initData, and only when the cached JSON has "t" equal to 100; it is also
	 * the object sent in the handler message.
	 */
	private List<HotKeyVo> keyList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the view is inflated with a null parent, layout_ attributes on the layout's root
		// element have no parent to apply them.
		View rootView = inflater.inflate(R.layout.hot_search_layout, null);

		new ArrayList<HotKeyVo>();
		// The order matters: setListener and handleMessage dereference the button fields, so they
		// must be found first. initData goes last, and its message is handled only after this
		// method returns to the looper.
		initResourse(rootView);
		setListener();
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	protected void initResourse(View rootView) {
		// findViewById returns null for an id that is not in hot_search_layout, and the matching
		// setOnClickListener call would then throw a NullPointerException.
		btn0 = (Button) rootView.findViewById(R.id.hot_btn0);
		btn1 = (Button) rootView.findViewById(R.id.hot_btn1);
		btn2 = (Button) rootView.findViewById(R.id.hot_btn2);
		btn3 = (Button) rootView.findViewById(R.id.hot_btn3);
		btn4 = (Button) rootView.findViewById(R.id.hot_btn4);
		btn5 = (Button) rootView.findViewById(R.id.hot_btn5);
		btn6 = (Button) rootView.findViewById(R.id.hot_btn6);
		btn7 = (Button) rootView.findViewById(R.id.hot_btn7);
		btn8 = (Button) rootView.findViewById(R.id.hot_btn8);
		btn9 = (Button) rootView.findViewById(R.id.hot_btn9);
	}

	@Override
	protected void setListener() {
		// All ten buttons share this one listener, and onClick tells them apart by view id.
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The cache directory is on external storage when it is mounted, and under the app's own
		// data directory otherwise. For a package named p, the second case gives "/data/data/p/" +
		// fileCachePath + "/" + HOTKEY_RESOURSE.
		String resoursePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			resoursePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + Globe.fileCachePath + File.separator
					+ Globe.HOTKEY_RESOURSE;
		} else {
			resoursePath = "/data/data/" + getActivity().getPackageName()
					+ File.separator + Globe.fileCachePath + File.separator
					+ Globe.HOTKEY_RESOURSE;
		}
		// When there is no cached file, nothing is posted, and the buttons keep the visibility and
		// text set by the layout.
		if (FileUtil.fileIsExists(resoursePath)) {
			try {
				JSONObject jo = new JSONObject(
						FileUtil.ReadFile(resoursePath));
				// Only status 100 is accepted, and any other value is silently ignored. A missing
				// "t", "d" or "keyword" key throws JSONException, which the catch below handles.
				if (jo.getInt("t") == 100) {
					keyList = JsonUtil.parseHotKeyData(jo.getJSONObject("d")
							.getString("keyword"));
					// The list goes to mHandler instead of being applied here, so the buttons
					// change when the message is dispatched on the handler's looper.
					Message meessage = mHandler.obtainMessage(MSG_INDEX_KEY,
							keyList);
					mHandler.sendMessage(meessage);
				}
			} catch (JSONException e) {
				// Parse and read failures are only printed, so the buttons stay in their layout
				// state.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * fragment, because this field is initialised at construction time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// MSG_INDEX_KEY is the only code acted on, and any other code falls through to default
			// and does nothing.
			switch (msg.what) {
			case MSG_INDEX_KEY:

				List<HotKeyVo> hotKeyList;
				// This unchecked cast depends on initData always sending a List<HotKeyVo> as
				// msg.obj with MSG_INDEX_KEY.
				hotKeyList = (List<HotKeyVo>) msg.obj;
				// At most ten keys are shown, the first ten of a longer list; an empty list matches
				// no branch, so no button is made visible or given text. Buttons are only ever shown
				// here, never hidden again, so a second message with fewer keys leaves earlier
				// buttons showing.
				int size = Math.min(hotKeyList.size(), 10);
				// Each branch fills buttons 0 to size-1 from list positions 0 to size-1. For
				// example, with size 3, btn0, btn1 and btn2 get keys 0, 1 and 2, and btn3 to btn9
				// are not touched.
				if (size == 1) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
				} else if (size == 2) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
				} else if (size == 3) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
				} else if (size == 4) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
				} else if (size == 5) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
				} else if (size == 6) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
					btn5.setVisibility(View.VISIBLE);
					btn5.setText(hotKeyList.get(5).getKeyName());
				} else if (size == 7) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
					btn5.setVisibility(View.VISIBLE);
					btn5.setText(hotKeyList.get(5).getKeyName());
					btn6.setVisibility(View.VISIBLE);
					btn6.setText(hotKeyList.get(6).getKeyName());
				} else if (size == 8) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
					btn5.setVisibility(View.VISIBLE);
					btn5.setText(hotKeyList.get(5).getKeyName());
					btn6.setVisibility(View.VISIBLE);
					btn6.setText(hotKeyList.get(6).getKeyName());
					btn7.setVisibility(View.VISIBLE);
					btn7.setText(hotKeyList.get(7).getKeyName());
				} else if (size == 9) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
					btn5.setVisibility(View.VISIBLE);
					btn5.setText(hotKeyList.get(5).getKeyName());
					btn6.setVisibility(View.VISIBLE);
					btn6.setText(hotKeyList.get(6).getKeyName());
					btn7.setVisibility(View.VISIBLE);
					btn7.setText(hotKeyList.get(7).getKeyName());
					btn8.setVisibility(View.VISIBLE);
					btn8.setText(hotKeyList.get(8).getKeyName());
				} else if (size == 10) {
					btn0.setVisibility(View.VISIBLE);
					btn0.setText(hotKeyList.get(0).getKeyName());
					btn1.setVisibility(View.VISIBLE);
					btn1.setText(hotKeyList.get(1).getKeyName());
					btn2.setVisibility(View.VISIBLE);
					btn2.setText(hotKeyList.get(2).getKeyName());
					btn3.setVisibility(View.VISIBLE);
					btn3.setText(hotKeyList.get(3).getKeyName());
					btn4.setVisibility(View.VISIBLE);
					btn4.setText(hotKeyList.get(4).getKeyName());
					btn5.setVisibility(View.VISIBLE);
					btn5.setText(hotKeyList.get(5).getKeyName());
					btn6.setVisibility(View.VISIBLE);
					btn6.setText(hotKeyList.get(6).getKeyName());
					btn7.setVisibility(View.VISIBLE);
					btn7.setText(hotKeyList.get(7).getKeyName());
					btn8.setVisibility(View.VISIBLE);
					btn8.setText(hotKeyList.get(8).getKeyName());
					btn9.setVisibility(View.VISIBLE);
					btn9.setText(hotKeyList.get(9).getKeyName());
				}

				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		// The matching case copies the tapped button's current text into the host activity. A view
		// id that matches no button only skips the copy, and the save and navigation below still
		// run.
		switch (v.getId()) {
		case R.id.hot_btn0:
			((SearchThinkTankScreen) getActivity()).setText(btn0.getText()
					.toString());
			break;
		case R.id.hot_btn1:
			((SearchThinkTankScreen) getActivity()).setText(btn1.getText()
					.toString());
			break;
		case R.id.hot_btn2:
			((SearchThinkTankScreen) getActivity()).setText(btn2.getText()
					.toString());
			break;
		case R.id.hot_btn3:
			((SearchThinkTankScreen) getActivity()).setText(btn3.getText()
					.toString());
			break;
		case R.id.hot_btn4:
			((SearchThinkTankScreen) getActivity()).setText(btn4.getText()
					.toString());
			break;
		case R.id.hot_btn5:
			((SearchThinkTankScreen) getActivity()).setText(btn5.getText()
					.toString());
			break;
		case R.id.hot_btn6:
			((SearchThinkTankScreen) getActivity()).setText(btn6.getText()
					.toString());
			break;
		case R.id.hot_btn7:
			((SearchThinkTankScreen) getActivity()).setText(btn7.getText()
					.toString());
			break;
		case R.id.hot_btn8:
			((SearchThinkTankScreen) getActivity()).setText(btn8.getText()
					.toString());
			break;
		case R.id.hot_btn9:
			((SearchThinkTankScreen) getActivity()).setText(btn9.getText()
					.toString());
			break;
		default:
			break;
		}
		((SearchThinkTankScreen) getActivity()).save();
		Intent toSearchArticleThinkTankScreen = new Intent(getActivity(),
				SearchArticleThinkTankScreen.class);
		// The extra is read from the activity's searchEd after setText, so it carries whatever
		// text setText left in that field, not the button text directly.
		toSearchArticleThinkTankScreen.putExtra("PARAM",
				((SearchThinkTankScreen) getActivity()).searchEd.getText()
						.toString());
		// The search results screen starts from the fragment's activity context, and this fragment
		// stays on the back stack behind it.
		startActivity(toSearchArticleThinkTankScreen);
	}

}
