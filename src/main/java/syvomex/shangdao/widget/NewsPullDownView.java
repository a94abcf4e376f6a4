/*
 * Lets the user drag a scrolling body past its top or bottom edge to reveal a header or footer and
 * request a load. It expects exactly three children: the header at index 0, the body at 1 and the
 * footer at 2. dispatchTouchEvent sorts each gesture into horizontal or vertical and feeds it to a
 * GestureDetector, whose onScroll adds half the finger travel to mOffset. It then calls adjust,
 * which moves the children and steps mMode. A release past mHeadHeight calls OnLoadListener.load
 * and holds mode DISABLE until complete() restores the rest layout.
 */
package syvomex.shangdao.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import syvomex.shangdao.R;

public class NewsPullDownView extends FrameLayout implements GestureDetector.OnGestureListener, Animation.AnimationListener, AbsListView.OnScrollListener {
	/**
	 * Pull states for mMode. NOR is at rest, SLIDE_* is dragging short of the threshold, and
	 * LOAD_* is past it, so a release will load. LOAD_TOP and LOAD_BOTTOM are the values passed to
	 * OnLoadListener.load.
	 */
	private static final int NOR = 0;
	private static final int SLIDE_TOP = 1;
	public static final int LOAD_TOP = SLIDE_TOP + 1;
	private static final int SLIDE_BOTTOM = LOAD_TOP + 1;
	public static final int LOAD_BOTTOM = SLIDE_BOTTOM + 1;
	/**
	 * Direction of the current gesture, fixed on the first move whose vertical and horizontal
	 * steps differ.
	 */
	private static final int TOUCH_MODE_DOWN = 0;
	private static final int TOUCH_MODE_X = 1;
	private static final int TOUCH_MODE_Y = 2;
	private static final int TOUCH_MODE_UP = 3;
	/**
	 * Set when a release starts a load. dispatchTouchEvent then consumes every touch without
	 * dispatching it, until complete() resets mMode to NOR.
	 */
	private static final int DISABLE = 7;

	private GestureDetector mGDetector = new GestureDetector(this);
	private Activity mAct;
	private float mLastMotionX;
	private float mLastMotionY;

	private int mTouchMode;
	private int mMode;

	/**
	 * How far the body is shifted: negative while the header is pulled into view, positive while
	 * the footer is, and zero at rest. onLayout reads it on every layout.
	 */
	private int mOffset;
	private int mHeight;

	/**
	 * Height of the header and footer strips, and also the pull distance that arms a load.
	 */
	private int mHeadHeight;

	private ImageView ivHArrow;
	private ImageView ivFArrow;
	private TextView tvHNotice;
	private TextView tvFNotice;
	private int[] mTopNotice;
	private int[] mBottomNotice;

	private Animation mAnimRUp;
	private Animation mAnimRDown;

	/**
	 * Copied from the AbsListView scroll callback and used by onScroll to tell when a list body
	 * shows its last item.
	 */
	private int mDataFirstIndex;
	private int mDataViewCount;
	private int mDataTotal;
	private OnLoadListener mListener;

	// 是否允许上拉刷新、下拉加载
	private boolean isEnablePullDown = true;
	private boolean isEnablePullUp = true;

	/**
	 * The context must be an Activity, because complete() posts its reset through runOnUiThread;
	 * any other context makes this cast throw.
	 */
	public NewsPullDownView(Context context, AttributeSet attr) {
		super(context, attr);
		mMode = NOR;
		mHeadHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		mAct = (Activity) context;
		mAnimRUp = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
		mAnimRUp.setAnimationListener(this);
		mAnimRDown = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
		mAnimRDown.setAnimationListener(this);
		// 给定默认的提示语
		mTopNotice = new int[] { R.string.top_slide_notice, R.string.release_notice };
		mBottomNotice = new int[] { R.string.bottom_slide_notice, R.string.release_notice };
	}

	/**
	 * 设定下拉时通知
	 * 
	 * @param notice
	 *            下拉时通知 长度为2 分别对应 下拉和释放
	 */
	public void setTopNotice(int[] notice) {
		if (mTopNotice != notice) {
			mTopNotice = notice;
		}
		// Needs onFinishInflate to have run, since tvHNotice is looked up there. The array needs
		// two entries, because onAnimationStart shows index 1 when a load is armed.
		tvHNotice.setText(mTopNotice[0]);
	}

	/**
	 * 设定上拉时通知
	 * 
	 * @param notice
	 *            上拉时通知 长度为2 分别对应 上拉和释放
	 */
	public void setBottomNotice(int[] notice) {
		if (mBottomNotice != notice) {
			mBottomNotice = notice;
		}
		tvFNotice.setText(mBottomNotice[0]);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Expects header and footer layouts at child indexes 0 and 2 holding these ids.
		ivHArrow = (ImageView) getChildAt(0).findViewById(R.id.ui_head_iv_arrow);
		tvHNotice = (TextView) getChildAt(0).findViewById(R.id.ui_head_tv_notice);
		ivFArrow = (ImageView) getChildAt(2).findViewById(R.id.ui_foot_iv_arrow);
		tvFNotice = (TextView) getChildAt(2).findViewById(R.id.ui_foot_tv_notice);
		ivHArrow.setImageResource(R.drawable.arrow_down);
		ivFArrow.setImageResource(R.drawable.arrow_up);
		tvHNotice.setText(mTopNotice[0]);
		tvFNotice.setText(mBottomNotice[0]);
	}

	/**
	 * 设置是否允许底部加载 默认为true：允许底部加载
	 */
	public void setEnablePullDown(boolean isEnable) {
		this.isEnablePullDown = isEnable;
	}

	/**
	 * 设置是否允许顶部刷新 默认为true：允许顶部刷新
	 */
	public void setEnablePullUp(boolean isEnable) {
		this.isEnablePullUp = isEnable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret;
		if (!isEnabled()) {
			ret = super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN :
					mTouchMode = TOUCH_MODE_DOWN;

					mLastMotionX = ev.getX();
					mLastMotionY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE : {
					final float x = ev.getX(0);
					final float y = ev.getY(0);
					final int deltaX = (int) (mLastMotionX - x);
					final int deltaY = (int) (mLastMotionY - y);

					mLastMotionX = x;
					mLastMotionY = y;
					// Only the first decisive move sets the direction. For example, a first step
					// of dx 3, dy 8 gives TOUCH_MODE_Y, while a tie of 4 and 4 waits for the next
					// move.
					if (mTouchMode == TOUCH_MODE_DOWN) {
						if (Math.abs(deltaY) < Math.abs(deltaX)) {
							mTouchMode = TOUCH_MODE_X;
						} else if (Math.abs(deltaY) > Math.abs(deltaX)) {
							mTouchMode = TOUCH_MODE_Y;
						} else {
							mTouchMode = TOUCH_MODE_DOWN;
						}
					}
					break;
				}
				default :
					break;
			}

			// The detector sees each event before its action may be rewritten to cancel below, so
			// onScroll works from the real moves.
			if (mMode != DISABLE) {
				mGDetector.onTouchEvent(ev);
				// 如果触摸事件没有激发左右滚动事件.
				// 防止还在向上漂移的时候触发左右滑动事件.
				if (ev.getAction() == MotionEvent.ACTION_UP && mMode != NOR && mTouchMode != TOUCH_MODE_X) {
					mTouchMode = TOUCH_MODE_UP;
					adjust(ev.getAction());
					// Children get a cancel instead of the up, so the body does not treat the end
					// of a pull as a tap.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					ret = super.dispatchTouchEvent(ev);
				} else {
					// Horizontal gestures never move the header or footer.
					if (mTouchMode != TOUCH_MODE_X) {
						adjust(ev.getAction());
					}

					if (ev.getAction() == MotionEvent.ACTION_UP || mMode == NOR || mTouchMode == TOUCH_MODE_X) {
						if (ev.getAction() == MotionEvent.ACTION_UP) {
							mTouchMode = TOUCH_MODE_UP;
						}
						ret = super.dispatchTouchEvent(ev);
					} else {
						// While a pull is active, moves become cancels for the children so the
						// body does not scroll under the finger, and the event is reported as
						// consumed.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						ret = true;
					}
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * On a move, places the children from mOffset and arms or disarms a load as the pull crosses
	 * mHeadHeight. On a release, either snaps back or parks the header or footer fully open and
	 * fires the listener.
	 */
	private void adjust(int action) {
		View head = getChildAt(0);
		View body = getChildAt(1);
		View foot = getChildAt(2);
		if (action == MotionEvent.ACTION_UP) {
			final int top = body.getTop();
			final int tt = head.getTop();
			final int bb = foot.getBottom();
			final int hb = body.getBottom();

			switch (mMode) {
				case SLIDE_TOP :
					// Snap back: the header top goes to -mHeadHeight, hidden above, and the body
					// top goes to 0.
					head.offsetTopAndBottom(-tt - mHeadHeight);
					body.offsetTopAndBottom(-top);
					mMode = NOR;
					mOffset = 0;
					break;
				case LOAD_TOP :
					// Parks the header open at top 0 with the body below it. mOffset is kept at
					// -mHeadHeight so a later onLayout keeps this position.
					head.offsetTopAndBottom(-tt);
					body.offsetTopAndBottom(-top + mHeadHeight);
					head.findViewById(R.id.ui_head_iv_arrow).setVisibility(View.GONE);
					head.findViewById(R.id.ui_head_pb).setVisibility(View.VISIBLE);
					ivHArrow.setImageResource(R.drawable.arrow_down);
					tvHNotice.setText(R.string.load_notice);
					mMode = DISABLE;
					mOffset = -mHeadHeight;
					if (mListener != null) {
						mListener.load(LOAD_TOP);
					}
					break;
				case SLIDE_BOTTOM :
					// Snap back: the footer top returns to mHeight, just below the view, and the
					// body bottom returns to mHeight.
					foot.offsetTopAndBottom(mHeight - bb + mHeadHeight);
					body.offsetTopAndBottom(mHeight - hb);
					mMode = NOR;
					mOffset = 0;
					break;
				case LOAD_BOTTOM :
					foot.offsetTopAndBottom(mHeight - bb);
					body.offsetTopAndBottom(mHeight - hb - mHeadHeight);
					foot.findViewById(R.id.ui_foot_iv_arrow).setVisibility(View.GONE);
					foot.findViewById(R.id.ui_foot_pb).setVisibility(View.VISIBLE);
					ivFArrow.setImageResource(R.drawable.arrow_up);
					tvFNotice.setText(R.string.load_notice);
					mMode = DISABLE;
					mOffset = mHeadHeight;
					if (mListener != null) {
						mListener.load(LOAD_BOTTOM);
					}
					break;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mMode == SLIDE_TOP || mMode == LOAD_TOP) {
				// offsetTopAndBottom is relative, so subtracting the current top sets an absolute
				// top of -mOffset. For example, mOffset -30 puts the body at 30 and the header at
				// 30 - mHeadHeight.
				body.offsetTopAndBottom(-mOffset - body.getTop());
				if (head != null && head.getVisibility() != View.VISIBLE) {
					head.setVisibility(View.VISIBLE);
				}
				head.offsetTopAndBottom(-mHeadHeight - mOffset - head.getTop());
			} else if (mMode == SLIDE_BOTTOM || mMode == LOAD_BOTTOM) {
				body.offsetTopAndBottom(-mOffset - body.getTop());
				if (foot != null && foot.getVisibility() != View.VISIBLE) {
					foot.setVisibility(View.VISIBLE);
				}
				foot.offsetTopAndBottom(-mOffset - foot.getTop() + mHeight);
			}

			// Crossing the threshold rotates the arrow, and the animation callbacks then update
			// the text and image for the new mode. With a 100 px strip, mOffset -100 arms
			// LOAD_TOP, and easing back to -99 returns to SLIDE_TOP.
			if (-mOffset >= mHeadHeight) {
				if (mMode == SLIDE_TOP) {
					mMode = LOAD_TOP;
					head.findViewById(R.id.ui_head_iv_arrow).startAnimation(mAnimRUp);
				}
			} else if (mOffset >= mHeadHeight) {
				if (mMode == SLIDE_BOTTOM) {
					mMode = LOAD_BOTTOM;
					foot.findViewById(R.id.ui_foot_iv_arrow).startAnimation(mAnimRDown);
				}
			} else {
				if (mMode == LOAD_TOP) {
					mMode = SLIDE_TOP;
					head.findViewById(R.id.ui_head_iv_arrow).startAnimation(mAnimRDown);
				} else if (mMode == LOAD_BOTTOM) {
					mMode = SLIDE_BOTTOM;
					foot.findViewById(R.id.ui_foot_iv_arrow).startAnimation(mAnimRUp);
				}
			}
		}
		invalidate();
	}

	/**
	 * 默认的完成动作.
	 */
	public void complete() {
		// Does nothing at rest.
		if (mMode != NOR) {
			complete(NOR);
		}
	}

	/**
	 * 完成动作.
	 */
	public void complete(int type) {
		// Posted through the Activity, so a load may be finished from a background thread.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View head = getChildAt(0);
				View body = getChildAt(1);
				View foot = getChildAt(2);
				head.findViewById(R.id.ui_head_iv_arrow).setVisibility(View.VISIBLE);
				head.findViewById(R.id.ui_head_pb).setVisibility(View.GONE);

				// Hidden until the next pull, when adjust makes them visible again.
				head.setVisibility(View.GONE);

				foot.findViewById(R.id.ui_foot_iv_arrow).setVisibility(View.VISIBLE);
				foot.findViewById(R.id.ui_foot_pb).setVisibility(View.GONE);

				foot.setVisibility(View.GONE);

				// Returns the children to rest: the header just above the top, the body at 0 and
				// the footer just below mHeight.
				head.offsetTopAndBottom(-head.getTop() - mHeadHeight);
				body.offsetTopAndBottom(-body.getTop());
				foot.offsetTopAndBottom(mHeight - foot.getBottom() + mHeadHeight);

				tvHNotice.setText(mTopNotice[0]);
				tvFNotice.setText(mBottomNotice[0]);

				mMode = NOR;
				mOffset = 0;
				invalidate();
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// distanceY is the previous y minus the current y, so dragging down gives a negative
		// value, and half of it is added to mOffset. A pull starts only at rest, during a vertical
		// gesture, at the body's top or bottom edge. For example, a 40 px drag down at the top
		// gives temp -20 and mOffset -20.
		View tempView = getChildAt(1);
		float temp = (float) (distanceY * 0.5);
		if (tempView instanceof AdapterView<?>) {
			AdapterView<?> v = (AdapterView<?>) tempView;
			if (v != null) {
				// A list is at its top when item 0 is first visible and its view starts at 0.
				if (v.getCount() != 0 && v.getChildCount() != 0) { // head
					if (isEnablePullUp && v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() == 0) {
						if (temp < 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_TOP;
						}
						if (mMode != NOR) {
							mOffset += temp;
							// Clamped at 0, so reversing the drag closes the header but never
							// crosses into a footer pull.
							mOffset = mOffset < 0 ? mOffset : 0;
						}
					}
					// foot
					else if (isEnablePullDown && mDataFirstIndex == mDataTotal - mDataViewCount
							&& v.getChildAt(mDataViewCount - 1).getBottom() == getMeasuredHeight()) {
						// The bottom test above needs the window values stored by
						// onScroll(AbsListView...).
						if (temp > 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_BOTTOM;
						}
						if (mMode != NOR) {
							mOffset += temp;
							mOffset = mOffset > 0 ? mOffset : 0;
						}
					}
				}
			}
		} else if (tempView instanceof ScrollView) {
			ScrollView v = (ScrollView) tempView;
			if (v != null) {
				// head
				if (v.getChildCount() != 0) {
					if (isEnablePullUp && v.getScrollY() == 0) {
						if (temp < 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_TOP;
						}
						if (mMode != NOR) {
							mOffset += temp;
							mOffset = mOffset < 0 ? mOffset : 0;
						}
					}
					// foot
					else if (isEnablePullDown && v.getChildAt(0).getBottom() - v.getScrollY() == getMeasuredHeight()) {
						// A ScrollView is at its bottom when its content bottom minus the scroll
						// equals this view's height.
						if (temp > 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_BOTTOM;
						}
						if (mMode != NOR) {
							mOffset += temp;
							mOffset = mOffset > 0 ? mOffset : 0;
						}
					}
				}
			}
		} else if (tempView instanceof ScrollerLinearLayout) {
			ScrollerLinearLayout v = (ScrollerLinearLayout) tempView;
			if (v != null) {
				// head
				if (v.getChildCount() == 2) {
					// Handled only with exactly two children, and the bottom test uses the second
					// one.
					if (isEnablePullUp && v.getScrollY() == 0) {
						if (temp < 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_TOP;
						}
						if (mMode != NOR) {
							mOffset += temp;
							mOffset = mOffset < 0 ? mOffset : 0;
						}
					}
					// foot
					else if (isEnablePullDown && v.getChildAt(1).getBottom() - v.getScrollY() == getMeasuredHeight()) {
						if (temp > 0 && mMode == NOR && mTouchMode == TOUCH_MODE_Y) {
							mMode = SLIDE_BOTTOM;
						}
						if (mMode != NOR) {
							mOffset += temp;
							mOffset = mOffset > 0 ? mOffset : 0;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The header sits directly above the body and the footer directly below it, all shifted up
		// by mOffset. At rest, both strips lie outside the view.
		getChildAt(0).layout(0, -mHeadHeight - mOffset, getMeasuredWidth(), -mOffset);
		getChildAt(1).layout(0, -mOffset, getMeasuredWidth(), getMeasuredHeight() - mOffset);
		mHeight = getMeasuredHeight();
		getChildAt(2).layout(0, mHeight - mOffset, getMeasuredWidth(), mHeight - mOffset + mHeadHeight);
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
		switch (mMode) {
			case SLIDE_TOP :
				tvHNotice.setText(mTopNotice[0]);
				break;
			case LOAD_TOP :
				tvHNotice.setText(mTopNotice[1]);
				break;
			case SLIDE_BOTTOM :
				tvFNotice.setText(mBottomNotice[0]);
				break;
			case LOAD_BOTTOM :
				tvFNotice.setText(mBottomNotice[1]);
				break;
		}
		invalidate();
	}

	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		switch (mMode) {
			case SLIDE_TOP :
				ivHArrow.setImageResource(R.drawable.arrow_down);
				break;
			case LOAD_TOP :
				ivHArrow.setImageResource(R.drawable.arrow_up);
				break;
			case SLIDE_BOTTOM :
				ivFArrow.setImageResource(R.drawable.arrow_up);
				break;
			case LOAD_BOTTOM :
				ivFArrow.setImageResource(R.drawable.arrow_down);
				break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, 50 items with 8 visible are at the end when the first visible index is 42.
		mDataTotal = totalItemCount;
		mDataFirstIndex = firstVisibleItem;
		mDataViewCount = visibleItemCount;
	}

	/**
	 * 为Pulldownview 设置监听事件.
	 */
	public interface OnLoadListener {
		/**
		 * Receives LOAD_TOP or LOAD_BOTTOM. The view stays locked until complete() is called.
		 */
		void load(int mode);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mListener = listener;
	}
}
