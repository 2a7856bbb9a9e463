package com.brisaro.eventapple.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

/**
 * An ExpandableListView whose header picture grows while the list is pulled down past its top,
 * and animates back to its own height when the finger is lifted.
 */
public class ParallaxScollListView extends ExpandableListView {

	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private double mZoomRatio = 1;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
	}

	/**
	 * The picture may grow to zoomRatio times its laid-out height, e.g. 2.0 doubles it.
	 */
	public void setViewsBounds(double zoomRatio) {
		mZoomRatio = zoomRatio;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY is a pull down at the top of the list.
		if (mImageView != null && isTouchEvent && deltaY < 0) {
			if (mImageViewHeight == -1)
				mImageViewHeight = mImageView.getHeight();
			mImageView.getLayoutParams().height = Math.min(mImageView.getHeight() - deltaY / 2, (int) (mImageViewHeight * mZoomRatio));
			mImageView.requestLayout();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mImageView != null && mImageView.getHeight() > mImageViewHeight && mImageViewHeight > 0) {
			ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mImageViewHeight);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mImageView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					mImageView.requestLayout();
				}
			});
			animator.start();
		}
		return super.onTouchEvent(ev);
	}
}
