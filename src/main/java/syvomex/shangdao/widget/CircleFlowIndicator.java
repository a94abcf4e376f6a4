/*
 * Dot indicator for a ViewFlow. The flow registers itself through setViewFlow and reports each
 * page change through onSwitched. The number of dots comes from the flow, the current dot is
 * filled, and the rest are drawn as outlines.
 */
package syvomex.shangdao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告栏指示器：每张实际图片一个圆点，当前项实心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow mViewFlow;
	private int mCurrent = 0;
	private final float mRadius;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mFill.setColor(0xFFFFFFFF);
		mStroke.setColor(0xFFFFFFFF);
		mStroke.setStyle(Paint.Style.STROKE);
	}

	private int count() {
		// The dot count is the flow's mSideBuffer value, not its adapter count. With no flow
		// attached, nothing is drawn and the view measures only its padding.
		return mViewFlow == null ? 0 : mViewFlow.mSideBuffer;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Positions wrap onto the dots: with mSideBuffer 3, position 4 lights dot 1.
		mCurrent = count() == 0 ? 0 : position % count();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes three radii, two for its diameter and one for the gap. At density 2 the
		// radius is 8 px, so 3 dots need 72 px plus padding.
		int width = (int) (count() * mRadius * 3 + getPaddingLeft() + getPaddingRight());
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		for (int i = 0; i < count(); i++) {
			// The first centre sits 1.5 radii in, so each dot is centred in its 3-radius slot from
			// onMeasure.
			float cx = getPaddingLeft() + mRadius * 1.5f + i * mRadius * 3;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mFill : mStroke);
		}
	}
}
