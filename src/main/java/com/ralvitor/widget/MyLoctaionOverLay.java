/*
 * Map overlay that draws one bitmap centred on a GeoPoint on every draw pass. updateMyPoint swaps
 * the point and takes effect on the next draw, and a null point skips drawing while the base
 * overlay still draws.
 */
package com.ralvitor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;

/**
 * Draws a marker bitmap centred on a point; a null point hides it.
 */
public class MyLoctaionOverLay extends Overlay {

	private GeoPoint geoPoint;
	private Bitmap bitmap;
	private Point pxPoint = new Point();

	public MyLoctaionOverLay(GeoPoint point, Bitmap bitmap) {
		this.geoPoint = point;
		this.bitmap = bitmap;
	}

	public void updateMyPoint(GeoPoint point) {
		geoPoint = point;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (geoPoint != null) {
			// pxPoint is reused on every draw to avoid an allocation per frame; subtracting half
			// the bitmap's width and height puts its centre on the point.
			mapView.getProjection().toPixels(geoPoint, pxPoint);
			canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth() / 2,
					pxPoint.y - bitmap.getHeight() / 2, null);
		}
		return super.draw(canvas, mapView, shadow, when);
	}
}
