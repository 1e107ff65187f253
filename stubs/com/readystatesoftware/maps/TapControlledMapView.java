// Stand-in for readystatesoftware's TapControlledMapView: a MapView that passes single taps no
// overlay took to an OnSingleTapListener.
package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class TapControlledMapView extends MapView {
	private OnSingleTapListener singleTapListener;

	public TapControlledMapView(Context context) {
		super(context);
	}

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TapControlledMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	protected boolean onSingleTap(MotionEvent e) {
		if (super.onSingleTap(e))
			return true;
		return singleTapListener != null && singleTapListener.onSingleTap(e);
	}
}
