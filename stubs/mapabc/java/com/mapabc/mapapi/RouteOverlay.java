// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Draws a route on a MapView: its line, a green dot at the start and a red dot at the end.
 */
public class RouteOverlay extends Overlay {

	private Route route;
	private Paint linePaint = new Paint();
	private Paint dotPaint = new Paint();
	private Point p1 = new Point();
	private Point p2 = new Point();

	public RouteOverlay(Activity activity, Route route) {
		this.route = route;
		linePaint.setColor(0xFF2060E0);
		linePaint.setStrokeWidth(5);
		linePaint.setAntiAlias(true);
		dotPaint.setAntiAlias(true);
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	/** The stand-in's route points cannot be dragged. */
	public void enableDrag(boolean enable) {
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Projection projection = mapView.getProjection();
		projection.toPixels(route.getStartPos(), p1);
		projection.toPixels(route.getEndPos(), p2);
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
		dotPaint.setColor(0xFF20A020);
		canvas.drawCircle(p1.x, p1.y, 8, dotPaint);
		dotPaint.setColor(0xFFE02020);
		canvas.drawCircle(p2.x, p2.y, 8, dotPaint);
		return super.draw(canvas, mapView, shadow, when);
	}
}
