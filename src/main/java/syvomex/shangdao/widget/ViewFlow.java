/*
 * Horizontal pager built on AdapterView. reload rebuilds the children for the current position and
 * up to mSideBuffer neighbours on each side. onLayout places them one view-width apart and scrolls
 * to the current one. During a drag the touch code scrolls freely, and on release it picks the
 * next, previous or same item. setSelection is the one place where the position changes: it
 * reloads and informs the attached FlowIndicator. An optional timer moves forward one item every
 * mTimeSpan ms.
 */
package syvomex.shangdao.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 横向翻页的广告栏：一次显示一项，左右两侧各保留 mSideBuffer 个视图，可自动轮播
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	/**
	 * Package-private so CircleFlowIndicator can read it for its dot count.
	 */
	int mSideBuffer = 2;
	private int mCurrent = 0;
	private int mFirst = 0;
	private FlowIndicator mIndicator;
	private ListView mListView;
	private long mTimeSpan = 3000;
	/**
	 * mDownX is where the gesture began and decides the page on release; mLastX is the last move
	 * position and drives the step-by-step scrolling.
	 */
	private float mDownX, mLastX;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTimerStarted = false;

	private final Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			// Stops at the last item, with no wrap back to the first, but keeps rescheduling
			// itself until the view is detached.
			if (isShown() && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				setSelection(mCurrent + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		reload();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		reload();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator receives the flow first so it can read mSideBuffer, then the current
		// position.
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(getSelectedView(), mCurrent);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** 每隔 mTimeSpan 毫秒前进一项（仅在可见时）；移出窗口时暂停，回到窗口时继续 */
	public void startAutoFlowTimer() {
		// The flag prevents posting a second copy of the runnable, which would make the pages
		// advance twice as fast.
		if (!mTimerStarted) {
			mTimerStarted = true;
			mHandler.postDelayed(mAutoFlow, mTimeSpan);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if the timer was started before; removeCallbacks first leaves exactly one
		// pending run.
		if (mTimerStarted) {
			mHandler.removeCallbacks(mAutoFlow);
			mHandler.postDelayed(mAutoFlow, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mAutoFlow);
	}

	@Override
	public View getSelectedView() {
		// The child index is relative to mFirst; the result is null while no children are loaded.
		int index = mCurrent - mFirst;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public void setSelection(int position) {
		// The position is not clamped, so callers keep it between 0 and getCount() - 1, as the
		// timer and touch code do.
		mCurrent = position;
		reload();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
	}

	/** 重新取当前项及两侧的视图 */
	private void reload() {
		// Every call discards all children and asks the adapter for new views with no convertView,
		// so views are rebuilt rather than recycled.
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			requestLayout();
			return;
		}
		// Example with 5 items and mSideBuffer 2: current 0 loads items 0 to 2 with mFirst 0;
		// current 3 loads items 1 to 4 with mFirst 1.
		mFirst = Math.max(0, mCurrent - mSideBuffer);
		// The long arithmetic keeps mCurrent + mSideBuffer from overflowing int.
		int last = (int) Math.min((long) mAdapter.getCount() - 1, (long) mCurrent + mSideBuffer);
		for (int i = mFirst; i <= last; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly the pager's own size, so each page fills the view.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i is placed at x = i * width. Example: mCurrent 3, mFirst 1 and width 720 give
			// scrollX 1440, which shows the current item.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo((mCurrent - mFirst) * width, 0);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Takes the gesture away from the children only after a horizontal move of more than
			// 10 px from the down point, so taps still reach them.
			mDownX = mLastX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > 10) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Also set here for gestures that start on the pager itself rather than on a child
			// that took the down event.
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向滑动广告时不让外层列表截获触摸
			if (mListView != null) {
				mListView.requestDisallowInterceptTouchEvent(true);
			}
			// Scrolls by the distance since the last move event. Moving the finger left gives a
			// positive delta, which scrolls toward the next page.
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The threshold is a quarter of the width, using integer division: on a 720 px view, a
			// release more than 180 px to the left goes to the next item. Shorter drags, or drags
			// past either end, call setSelection with the same item, and its reload and relayout
			// snap the scroll back.
			float dx = ev.getX() - mDownX;
			int next = mCurrent;
			if (dx < -getWidth() / 4 && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				next = mCurrent + 1;
			} else if (dx > getWidth() / 4 && mCurrent > 0) {
				next = mCurrent - 1;
			}
			setSelection(next);
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
