/*
 * Stand-in for the sliding-menu library, which no registry serves: a small working replacement
 * written from this app's calls. The content sits above a left menu (behind) and a right menu
 * (secondary); opening one slides the content aside by the width of the open menu, leaving the
 * behind offset of the content in view. There is no drag gesture or animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout mBehind;
	private final FrameLayout mSecondary;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	/** 0: content shown, 1: left menu, 2: right menu */
	private int mShowing = 0;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mSecondary = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mSecondary);
		addView(mAbove);
		mBehind.setVisibility(INVISIBLE);
		mSecondary.setVisibility(INVISIBLE);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setSecondaryMenu(int res) {
		mSecondary.removeAllViews();
		mSecondary.addView(LayoutInflater.from(getContext()).inflate(res, mSecondary, false));
	}

	/**
	 * Any int is kept here, unlike the library, which throws on a mode other than LEFT, RIGHT or
	 * LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** No effect: this stand-in opens its menus from code only, with no drag gesture. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** No effect, as the two below: they shape the slide animation, which this stand-in lacks. */
	public void setFadeDegree(float degree) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void showMenu() {
		show(1);
	}

	/**
	 * The animate flag is ignored here, while the library slides the menu in when it is true.
	 */
	public void showSecondaryMenu(boolean animate) {
		show(mMode == LEFT ? 1 : 2);
	}

	public void showContent() {
		show(0);
	}

	/**
	 * Only the left menu counts here, but the library's isMenuShowing is true for the right menu
	 * too.
	 */
	public boolean isMenuShowing() {
		return mShowing == 1;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == 2;
	}

	private void show(int which) {
		if (which == 2 && mMode == LEFT || which == 1 && mMode == RIGHT) {
			return;
		}
		mShowing = which;
		mBehind.setVisibility(which == 1 ? VISIBLE : INVISIBLE);
		mSecondary.setVisibility(which == 2 ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		int menuWidth = Math.max(0, width - mBehindOffset);
		mBehind.layout(0, 0, menuWidth, height);
		mSecondary.layout(width - menuWidth, 0, width, height);
		int left = mShowing == 1 ? menuWidth : mShowing == 2 ? -menuWidth : 0;
		mAbove.layout(left, 0, left + width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menu = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		mBehind.measure(menu, h);
		mSecondary.measure(menu, h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	/** The shadow at the content's edge beside the open menu. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable shadow = mShowing == 1 ? mShadow : mShowing == 2 ? mSecondaryShadow : null;
		if (shadow != null && mShadowWidth > 0) {
			int edge = mShowing == 1 ? mAbove.getLeft() - mShadowWidth : mAbove.getRight();
			shadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	/** A touch on the part of the content still in view closes the open menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mShowing != 0 && ev.getX() >= mAbove.getLeft() && ev.getX() < mAbove.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mShowing != 0 && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return mShowing != 0 || super.onTouchEvent(ev);
	}
}
