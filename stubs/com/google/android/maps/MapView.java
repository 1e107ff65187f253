// Stand-in for the Google Maps add-on's MapView: a plain FrameLayout that keeps centre, zoom and
// overlays, draws the overlays (no tiles) and offers single taps to them through a Web-Mercator
// projection of 256-px tiles centred on the map centre at the view's middle.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private float downX, downY;
	private boolean tapPending;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		boolean near = Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			tapPending = true;
			break;
		case MotionEvent.ACTION_MOVE:
			tapPending &= near;
			break;
		case MotionEvent.ACTION_UP:
			if (tapPending && near)
				onSingleTap(e);
			tapPending = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapPending = false;
			break;
		}
		return true;
	}

	// Offers the tapped point to the overlays, last added first; true when one took it.
	protected boolean onSingleTap(MotionEvent e) {
		GeoPoint p = fromPixels((int) e.getX(), (int) e.getY());
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--)
			if (copy.get(i).onTap(p, this))
				return true;
		return false;
	}

	public Point toPixels(GeoPoint p, Point out) {
		double size = worldSize();
		double x = (worldX(p.getLongitudeE6()) - worldX(center.getLongitudeE6())) * size;
		double y = (worldY(p.getLatitudeE6()) - worldY(center.getLatitudeE6())) * size;
		if (out == null)
			out = new Point();
		out.set((int) Math.round(x + getWidth() / 2), (int) Math.round(y + getHeight() / 2));
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		double wx = worldX(center.getLongitudeE6()) + (x - getWidth() / 2) / size;
		double wy = worldY(center.getLatitudeE6()) + (y - getHeight() / 2) / size;
		double lng = wx * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	// Pixels across the whole world at the current zoom.
	private double worldSize() {
		return 256.0 * (1L << zoom);
	}

	// Longitude (microdegrees) as a fraction of the world's width, 0 at -180.
	private static double worldX(int lngE6) {
		return (lngE6 / 1E6 + 180) / 360;
	}

	// Latitude (microdegrees) as a fraction of the world's height, 0 at the top.
	private static double worldY(int latE6) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latE6 / 1E6))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
