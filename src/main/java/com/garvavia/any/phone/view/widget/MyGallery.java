/*
 * Moves a Gallery forward by one item every five seconds while it is attached to a window. The
 * runnable reschedules itself each time it runs; detaching or destroy() removes it.
 */
package com.garvavia.any.phone.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页轮播：显示时每隔几秒自动翻到下一张；destroy() 停止自动翻页。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	private static final int DELAY = 5000;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// With one item or none the selection stays put, but the runnable still reschedules
			// itself.
			if (getCount() > 1) {
				setSelection(getSelectedItemPosition() + 1);
			}
			handler.postDelayed(this, DELAY);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach posts the first tick; because destroy() only removes pending callbacks, a
		// later attach restarts the cycle.
		handler.postDelayed(next, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		destroy();
		super.onDetachedFromWindow();
	}

	public void destroy() {
		handler.removeCallbacks(next);
	}
}
