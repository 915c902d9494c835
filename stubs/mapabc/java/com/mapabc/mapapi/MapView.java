// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map view: no tiles, its area is filled with one colour and its overlays are drawn on
 * top, placed by the Projection around the centre at the zoom. Touches go to the overlays, and
 * a touch that is released becomes a tap at the matching coordinates.
 */
public class MapView extends View {

	private static final int BACKGROUND = 0xFFE8E4D8;

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The stand-in draws no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	GeoPoint getMapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint p) {
		center = p;
		invalidate();
	}

	int getZoom() {
		return zoom;
	}

	void setZoom(int z) {
		zoom = z;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		long when = System.currentTimeMillis();
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false, when);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Copies, because an overlay may reorder the list while handling the event.
		for (Overlay o : new ArrayList<Overlay>(overlays))
			if (o.onTouchEvent(e, this))
				return true;
		if (e.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
			for (Overlay o : new ArrayList<Overlay>(overlays))
				if (o.onTap(p, this))
					break;
			invalidate();
		}
		return true;
	}
}
