/*
 * A ViewFlipper that can be inflated from layout XML through its two-argument constructor. It
 * declares a listener interface with onNext and onPre callbacks.
 */
package com.prilalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipperWrapper extends ViewFlipper {

	public ViewFlipperWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnNextShowListener {
		void onNext();

		void onPre();
	}
}
