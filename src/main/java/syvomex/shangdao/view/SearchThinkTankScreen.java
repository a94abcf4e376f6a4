/*
 * Search entry screen with a text box, a clear icon, a search button and two tabbed pages, hot and
 * history, in a ViewPager. Submitting non-empty text, by button or keyboard action, records it in
 * the shared Globe.history array through save. It then opens SearchArticleThinkTankScreen with the
 * text in the "PARAM" extra. Tab headers and pager pages stay in step: tapping a header moves the
 * pager and restyles it, and swiping restyles through MyPageChangeListener. The clear icon shows
 * only while the box has focus and text, kept so by a focus listener and a text watcher together.
 */
package syvomex.shangdao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;
import syvomex.shangdao.fragment.HistorySearchThinkTankFragment;
import syvomex.shangdao.fragment.HotSearchThinkTankFragment;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.OwnTextWatcher;

public class SearchThinkTankScreen extends WindowsManager implements
		View.OnClickListener {
	private static final int MSG_INDEX_LOGIN = 0;
	/**
	 * Pager positions, also used as indices into fragmentList.
	 */
	private static final int INDEX_HOT=0;
	private static final int INDEX_HISTORY=1;
	private TextView title;
	private Button backBtn;
	private Button search_btn;
	private ImageView clear;
	private TextView hot_search;
	private TextView history_search;
	private ViewPager mViewPager;
	private BaseFragment[] fragmentList;
	private MyViewPagerAdapter mAdapter;
	public EditText searchEd;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDEX_LOGIN:

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void init() {
		setContentView(R.layout.search_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		backBtn = (Button) findViewById(R.id.custom_title_left_btn);
		title = (TextView) findViewById(R.id.custom_title_text);
		search_btn = (Button) findViewById(R.id.search_layout_btn);
		searchEd = (EditText) findViewById(R.id.search_layout_searched);
		clear = (ImageView) findViewById(R.id.search_layout_clear);
		hot_search = (TextView) findViewById(R.id.search_layout_hot_search);
		history_search = (TextView) findViewById(R.id.search_layout_history_search);
		mViewPager = (ViewPager) findViewById(R.id.search_layout_viewpager);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		hot_search.setOnClickListener(this);
		history_search.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		clear.setOnClickListener(this);
		searchEd.addTextChangedListener(new OwnTextWatcher(100, this, searchEd));
		searchEd.setOnFocusChangeListener(new input_key_ForcusListener());
		searchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action,
					KeyEvent event) {
				boolean handled = false;
				// Both the search and done keyboard actions submit, and the keyboard is hidden
				// first. The action counts as handled even when the empty-text toast is shown, so
				// the editor takes no default action.
				if (action == EditorInfo.IME_ACTION_SEARCH
						|| action == EditorInfo.IME_ACTION_DONE) {
					// 先隐藏键盘
					((InputMethodManager) searchEd.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (TextUtils.isEmpty(searchEd.getText().toString())) {
						showShortToast(getResources().getString(R.string.no_searchkey));
					} else {
						// History is written before the results screen starts, so the entry is
						// kept even if the search later fails.
						save();
						Intent intent=new Intent(SearchThinkTankScreen.this, SearchArticleThinkTankScreen.class);
						intent.putExtra("PARAM", searchEd.getText().toString());
						startActivity(intent);
					}
					handled = true;
				}
				return handled;
			}

		});
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.search));
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// getItem reads fragmentList, so the array must be filled before the pager first asks for
		// a page.
		fragmentList = new BaseFragment[2];
		fragmentList[INDEX_HOT] = new HotSearchThinkTankFragment();
		fragmentList[INDEX_HISTORY] = new HistorySearchThinkTankFragment();
		// Adds a second text watcher, alongside OwnTextWatcher, that drives the clear icon.
		AddTextChangeListener();
	}
	
	/**
	 * Appends the box text to slots 0 to 9 of Globe.history, where the first null or empty slot
	 * takes it. When all ten are full, every entry moves down one index, dropping slot 0, and the
	 * text goes into slot 9. Example: with slots 0 to 2 filled, a search fills slot 3; with all
	 * full, old slot 1 becomes slot 0. Repeated text is stored again, and an emptied middle slot
	 * is refilled before the end.
	 */
	public void save(){
		if(TextUtils.isEmpty(Globe.history[0])){
			Globe.history[0]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[1])){
			Globe.history[1]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[2])){
			Globe.history[2]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[3])){
			Globe.history[3]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[4])){
			Globe.history[4]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[5])){
			Globe.history[5]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[6])){
			Globe.history[6]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[7])){
			Globe.history[7]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[8])){
			Globe.history[8]=searchEd.getText().toString();
		}else if(TextUtils.isEmpty(Globe.history[9])){
			Globe.history[9]=searchEd.getText().toString();
		}else{
			Globe.history[0]=Globe.history[1];
			Globe.history[1]=Globe.history[2];
			Globe.history[2]=Globe.history[3];
			Globe.history[3]=Globe.history[4];
			Globe.history[4]=Globe.history[5];
			Globe.history[5]=Globe.history[6];
			Globe.history[6]=Globe.history[7];
			Globe.history[7]=Globe.history[8];
			Globe.history[8]=Globe.history[9];
			Globe.history[9]=searchEd.getText().toString();
		}
	}
	
	/**给搜索框设置默认值*/
     public void setText(String text){
    	 // text must not be null, because its length puts the cursor after the new text.
    	 searchEd.setText(text);
    	 searchEd.setSelection(text.length());
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		case R.id.search_layout_btn:// 搜索按钮
			if (TextUtils.isEmpty(searchEd.getText().toString())) {
				showShortToast(getResources().getString(R.string.no_searchkey));
			}else{
				save();
				Intent intent=new Intent(SearchThinkTankScreen.this, SearchArticleThinkTankScreen.class);
				intent.putExtra("PARAM", searchEd.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.search_layout_clear:// 清除
			// Emptying the box also hides the clear icon through the text watcher.
			searchEd.setText("");
			break;
		case R.id.search_layout_hot_search:
			// The header is restyled directly here as well as through onPageSelected.
			mViewPager.setCurrentItem(INDEX_HOT);
			changeIndex(INDEX_HOT);
			break;
		case R.id.search_layout_history_search:
			mViewPager.setCurrentItem(INDEX_HISTORY);
			changeIndex(INDEX_HISTORY);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击改变点击项字体和背景
	 * */
	private void changeIndex(int position) {
		// The selected header gets the pressed background and the right_num_tv colour, and the
		// other gets the normal ones; any other position changes nothing.
		if (position == INDEX_HOT) {
			hot_search.setTextColor(getResources().getColor(
					R.color.right_num_tv));
			hot_search
					.setBackgroundResource(R.drawable.icon_left_menu_head_press);
			history_search.setTextColor(getResources().getColor(
					R.color.right_num));
			history_search
					.setBackgroundResource(R.drawable.icon_left_menu_head_normal);
		} else if (position == INDEX_HISTORY) {
			hot_search.setTextColor(getResources()
					.getColor(R.color.right_num));
			hot_search
					.setBackgroundResource(R.drawable.icon_left_menu_head_normal);
			history_search.setTextColor(getResources().getColor(
					R.color.right_num_tv));
			history_search
					.setBackgroundResource(R.drawable.icon_left_menu_head_press);
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Swipes land here, keeping the header styles matched to the shown page.
			changeIndex(arg0);
		}
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter {
		
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the preset fragment for position 0 or 1; getCount fixes the pager at two
			// pages.
			return fragmentList[position];
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Does nothing, so fragments scrolled away are neither detached nor removed.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 监听输入框是否获得焦点
	 * */
	class input_key_ForcusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus shows the icon only when text exists, and losing focus always hides
			// it.
			if (hasFocus && searchEd.getText().toString().length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void AddTextChangeListener() {
		searchEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && searchEd.hasFocus()) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
