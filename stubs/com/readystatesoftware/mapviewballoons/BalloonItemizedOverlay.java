// Stand-in for readystatesoftware's BalloonItemizedOverlay: on a tap on an item it shows the app's
// "balloon_overlay" layout with the item's title and snippet above the item, inside the map view.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private final Drawable marker;
	private boolean showClose, showDisclosure, snapToCenter;
	private View balloon;
	private int balloonIndex;
	private Item balloonItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.marker = defaultMarker;
		this.mapView = mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	@Override
	protected boolean onTap(int index) {
		super.onTap(index);
		Item item = getItem(index);
		if (snapToCenter)
			mapView.getController().animateTo(item.getPoint());
		showBalloon(index, item);
		return true;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	public void hideAllBalloons() {
		if (balloon != null)
			balloon.setVisibility(View.GONE);
	}

	private void showBalloon(int index, Item item) {
		balloonIndex = index;
		balloonItem = item;
		if (balloon == null)
			inflateBalloon();
		((TextView) find("balloon_item_title")).setText(item.getTitle());
		((TextView) find("balloon_item_snippet")).setText(item.getSnippet());
		find("balloon_close").setVisibility(showClose ? View.VISIBLE : View.GONE);
		find("balloon_disclosure").setVisibility(showDisclosure ? View.VISIBLE : View.GONE);
		balloon.setVisibility(View.VISIBLE);

		// Centred horizontally on the item, bottom edge at the top of its marker.
		balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		// The balloon's position is fixed once here, in pixel margins taken from the item's pixel
		// position at tap time. The library instead anchors its balloon to the item's GeoPoint
		// through MapView.LayoutParams.
		Point at = mapView.toPixels(item.getPoint(), null);
		params.leftMargin = at.x - balloon.getMeasuredWidth() / 2;
		params.topMargin = at.y + marker.getBounds().top - balloon.getMeasuredHeight();
		if (balloon.getParent() == null)
			mapView.addView(balloon, params);
		else
			balloon.setLayoutParams(params);
	}

	private void inflateBalloon() {
		Context context = mapView.getContext();
		int layout = context.getResources().getIdentifier("balloon_overlay", "layout",
				context.getPackageName());
		balloon = LayoutInflater.from(context).inflate(layout, mapView, false);
		find("balloon_main_layout").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(balloonIndex, balloonItem);
			}
		});
		find("balloon_close").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllBalloons();
			}
		});
	}

	private View find(String name) {
		Context context = mapView.getContext();
		return balloon.findViewById(context.getResources().getIdentifier(name, "id",
				context.getPackageName()));
	}
}
