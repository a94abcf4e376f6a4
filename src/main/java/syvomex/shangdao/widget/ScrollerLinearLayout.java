/*
 * Scrolls its two children vertically as one column, so the first child can move fully out of view
 * while the second, sized to this layout, fills it. onInterceptTouchEvent claims vertical drags
 * unless the inner content should take them. onTouchEvent turns drags into short Scroller steps
 * and fast releases into flings, and computeScroll applies the Scroller positions frame by frame.
 */
package syvomex.shangdao.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollerLinearLayout extends LinearLayout {
	private Scroller mScroller;
	/**
	 * Release speed, in pixels per second, above which a fling starts.
	 */
	private static final int SNAP_VELOCITY = 600;
	private VelocityTracker mVelocityTracker;

	public ScrollerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	/**
	 * 保证第二个子视图的高度和本布局一样
	 */
	private void setViewPagerHeight() {
		// Throws unless there are exactly two children. Once the heights match, the scroll range
		// equals the first child's height.
		if (getChildCount() != 2)
			throw new RuntimeException("scrollerlinearlayout must has two child");
		View v = getChildAt(1);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params.height != getHeight()) {
			params.height = getHeight();
			v.setLayoutParams(params);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setViewPagerHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE :
				// Vertical moves are left to the children only when the first child is fully
				// scrolled away and either the drag is upward or ChildcanScroll() returns true.
				if (Math.abs(lastY - ev.getY()) > Math.abs(lastX - ev.getX())) {
					if (getScrollY() == getChildAt(0).getHeight() && (lastY - ev.getY() >= 0 || ChildcanScroll()))
						break;
					else
						return true;
				}
				break;
		}
		isIntercept = super.onInterceptTouchEvent(ev); // 直接调父类方法
		return isIntercept;
	}

	float lastX, lastY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				if (!mScroller.isFinished()) {

					mScroller.abortAnimation();
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE :
				int deltaY = (int) (lastY - y);
				lastY = y;
				int viewheight = getChildAt(0).getHeight();
				int scrollHeight = viewheight + getChildAt(1).getHeight();
				int finalY = scrollHeight - getHeight(); // 最终高度
				// Clamps the step into 0..finalY. For example, scrollY 50 with a drag of -80 is
				// cut to -50, so the scroll stops at 0.
				if (deltaY < -getScrollY()) {
					deltaY = -getScrollY();
				}

				else if (deltaY > (finalY - getScrollY())) {
					deltaY = finalY - getScrollY();
				}
				mScroller.startScroll(0, getScrollY(), 0, deltaY, 10);
				invalidate();
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				// A finger moving up gives a negative velocity, so it is negated to scroll toward
				// the end, bounded by the first child's height.
				int initialVelocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(initialVelocity) > SNAP_VELOCITY) {
					mScroller.fling(0, getScrollY(), 0, -initialVelocity, 0, 0, 0, getChildAt(0).getHeight());
					invalidate();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
		}
		return true;
	}

	/**
	 * Picks the visible ViewPager page by left / width: a page at left 2160 with width 1080 is
	 * item 2. Returns false only when that page is a ViewGroup whose first child is at scroll 0.
	 */
	private boolean ChildcanScroll() {
		View v = getChildAt(1);
		if (v instanceof ViewGroup) {
			View v1 = ((ViewGroup) v).getChildAt(1);
			if (v1 instanceof ViewPager) {
				for (int i = 0; i < ((ViewPager) v1).getChildCount(); i++) {
					View child = ((ViewPager) v1).getChildAt(i);
					int count = child.getLeft() / child.getWidth();
					if (count == ((ViewPager) v1).getCurrentItem()) {
						v1 = child;
						if (v1 instanceof ViewGroup) {
							View v2 = ((ViewGroup) v1).getChildAt(0);
							if (v2.getScrollY() == 0) {
								return false;
							}
						}
						break;
					}
				}
			}
		}
		return true;
	}
}
