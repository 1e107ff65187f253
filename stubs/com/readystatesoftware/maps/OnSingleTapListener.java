// Stand-in for readystatesoftware's OnSingleTapListener: told of a single tap on a TapControlledMapView.
package com.readystatesoftware.maps;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
