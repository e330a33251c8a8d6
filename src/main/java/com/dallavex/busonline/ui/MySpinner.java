/*
 * When a listener is set, every touch event is consumed and only ACTION_UP calls onClick, so the
 * spinner never opens its dropdown on its own. With no listener it behaves as a plain Spinner.
 */
package com.dallavex.busonline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * A Spinner whose tap goes to its OnClickListener instead of opening the list, so the screen can
 * check earlier choices first. The listener opens the list with performClick().
 */
public class MySpinner extends Spinner {

	public interface OnClickListener {
		void onClick();
	}

	private OnClickListener onClickListener = null;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onClickListener == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onClickListener.onClick();
		}
		// Returning true for ACTION_DOWN as well keeps the gesture with this view, so the matching
		// ACTION_UP arrives here.
		return true;
	}
}
