/*
 * Map overlay for one store: it draws a pin at geoPoint and, when the overlay is selected or
 * showTips is set, a rounded bubble above the pin with the name and address wrapped to fit and an
 * optional arrow image. Each overlay tracks its own selection in current. A tap on the pin selects
 * it, pans the map there and moves the overlay to the end of the map's list so it draws on top. A
 * touch-down inside a selected overlay's bubble calls the click listener, and hit areas come from
 * the last draw.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.R;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class StoreLocationOverlay extends Overlay {
	
  //最大宽度
	private final int MAX_ROW_WIDTH = 280;
	//内边距
	private final int padding = 5;
	//row1 行高, set to the title's text size in pixels
	private int row1Height = 16;
	//row2 行高, set to the address's text size in pixels
	private int row2Height = 13;
	
	
	private String name = "";//标题
	private String address = "";//地址

	private Paint innerPaint = new Paint();//背景色 画刷
	private Paint outPaint = new Paint();
	private Paint titlePaint = new Paint();
	private Paint addressPaint = new Paint();
	private Bitmap next;
	//气泡点
	private Bitmap pointBitmap;
	private Bitmap pointOnBitmap;
	
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private Context mContext; 
	
	public boolean showTips;
	
	/**
	 * This overlay when selected or showTips is set, else null; equals(current) is the selection
	 * test.
	 */
	private StoreLocationOverlay current;

	/**
	 * The pin's screen area from the last draw, used by onTap; empty before the first draw, so no
	 * tap matches then.
	 */
	private RectF pointMapRect = new RectF();

	private GeoPoint geoPoint;

	private View.OnClickListener clickListener;
	
	private RectF gotoRect = new RectF();

	public StoreLocationOverlay(MapView mapView, String name, GeoPoint point, String address) {
		this.name = name;
		this.geoPoint = point;
		this.address = address;
		this.mapView = mapView;
		mapController = mapView.getController();
		mapOverlays = mapView.getOverlays();
		mContext = mapView.getContext();
		initPaint();
		initBitmap();
	}

	
	
	//初始化画刷
	private void initPaint() {
		//背景色画刷
		innerPaint.setARGB(255, 255, 255, 255);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setAntiAlias(true);

		//外边框
		outPaint.setARGB(80, 80, 80, 80);
		outPaint.setStyle(Paint.Style.STROKE);
		outPaint.setStrokeWidth(1);
		outPaint.setAntiAlias(true); 
		
		//第一行颜色
		titlePaint.setColor(Color.BLACK);
		//设置字体大小
		float titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics());
		titlePaint.setTextSize(titleTextSize);
		row1Height = (int) titleTextSize;
		titlePaint.setAntiAlias(true);
		
		//第二行颜色
		addressPaint.setColor(Color.GRAY);
		//设置字体大小
		float addressTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, mContext.getResources().getDisplayMetrics());
		addressPaint.setTextSize(addressTextSize);
		row2Height = (int) addressTextSize;
		addressPaint.setAntiAlias(true);
	}
	
	private void initBitmap() {
		pointBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.point2);
		pointOnBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.point2_on);
	}

	/**
	 * 按宽度把字符串拆分成多行
	 */
	private ArrayList<String> getStringFilter(String text, Paint paint, int widthPx) {
		// Adds characters until the measured width reaches widthPx, so every full line ends at or
		// just past the limit.
		ArrayList<String> lines = new ArrayList<String>();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			line = line + text.charAt(i);
			if (paint.measureText(line) >= widthPx) {
				lines.add(line);
				line = "";
			}
		}
		// Reference comparison works because line is reset to the same interned literal; a text
		// ending exactly on a full line adds no empty line, and an empty text gives an empty list.
		if ("" != line) {
			lines.add(line);
		}
		return lines;
	}
	
	/**
	 * 画气泡
	 * @param canvas
	 * @param p 当前气泡下面对应的位置
	 */
	private void drawDetail(Canvas canvas,Point p){
		// Lines wrap at 270 px, which is not scaled by density.
		ArrayList<String> row1 = getStringFilter(name, titlePaint, MAX_ROW_WIDTH-10);
		ArrayList<String> row2 = getStringFilter(address, addressPaint, MAX_ROW_WIDTH-10);
		// Each line adds its row height plus one padding, with one more padding at the end. For
		// example, at density 1, one title line and two address lines give 16+26+4×5 = 62.
		int height = row1.size()*row1Height+row2.size()*row2Height+(row1.size()+row2.size()+1)*padding;
		// 30 dp gap between the bubble's bottom and the point, e.g. 60 px at density 2.
		int triHeight = (int) (30*mContext.getResources().getDisplayMetrics().density);
		
		float rWidth;
		float nameSize;
		float addressSize;
		// With one line each, the bubble fits the longer text plus padding on both sides;
		// otherwise it takes the fixed width of 290.
		if(row1.size()<2&&row2.size()<2){//跟随文字长宽
			nameSize = titlePaint.measureText(name);
			addressSize = addressPaint.measureText(address);
			if(nameSize>addressSize){
				rWidth = (nameSize+padding*2);
			} else {
				rWidth = (addressSize+padding*2);
			}
		} else {
			rWidth = MAX_ROW_WIDTH+10;
		}
		
		if(showTips&&next==null)
			next = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), R.drawable.around_friend_to);
		
		// The right edge grows by the arrow width plus 5 when the arrow is loaded, leaving room
		// for it beside the text.
		gotoRect.set(
				p.x-rWidth/2,
				p.y-triHeight-height,
				p.x+rWidth/2+(next!=null ? next.getWidth()+5 : 0),
				p.y-triHeight);
		
		//画背景和外边框
		canvas.drawRoundRect(gotoRect, 10, 10, innerPaint);
		canvas.drawRoundRect(gotoRect, 10, 10, outPaint);
		
		//画文字
		for(int i=0; i<row1.size(); i++)
			canvas.drawText(row1.get(i), p.x-rWidth/2+padding, p.y-triHeight-height+(i+1)*(row1Height+padding), titlePaint);
		// Title line i has its baseline (i+1) row steps below the bubble top; address lines
		// continue below all title lines.
		for(int i=0; i<row2.size(); i++)
			canvas.drawText(row2.get(i), p.x-rWidth/2+padding, p.y-triHeight-height+row1.size()*(row1Height+padding)+(i+1)*(row2Height+padding), addressPaint);
		
		if(showTips)
			canvas.drawBitmap(next, gotoRect.right - next.getWidth() - 2, gotoRect.centerY() - next.getHeight() / 2, innerPaint);
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		
		if(showTips)
			current = this;
		
		Point p;
		
		Projection projection = mapView.getProjection(); 
		if (!shadow) {
			
			p = new Point();
			projection.toPixels(geoPoint, p);
			pointMapRect.set(p.x-pointBitmap.getWidth()/2, p.y-pointBitmap.getHeight(), p.x+pointBitmap.getWidth()/2, p.y);
			// The highlighted pin is drawn after the bubble, so it stays above it.
			if (equals(current) || showTips) {//画气泡
				drawDetail(canvas, p);
				canvas.drawBitmap(pointOnBitmap, p.x-pointOnBitmap.getWidth()/2, p.y-pointOnBitmap.getHeight(), null);
			} else {
				canvas.drawBitmap(pointBitmap, p.x-pointBitmap.getWidth()/2, p.y-pointBitmap.getHeight(), null);
			}
		}
		return super.draw(canvas, mapView, shadow, when);
	} 
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point point = new Point();
		mapView.getProjection().toPixels(p, point);
 
		if( pointMapRect.contains(point.x, point.y) ){
			if( !equals(current) )
				current = this;
			mapController.animateTo(geoPoint);
			changeTopTxt();
		} else {
			// A tap elsewhere deselects, unless showTips keeps this overlay selected.
			if( equals(current) && !showTips)
				current = null;
		}
 
		return super.onTap(p, mapView);
	} 

	/*把当前气泡放在最上面*/
	private void changeTopTxt(){
		// Swaps this with the last overlay so it draws last; e.g. [A, B, C] with A tapped becomes
		// [C, B, A]. This overlay must be in the list, as indexOf gives -1 otherwise.
		int index = mapOverlays.indexOf(this);
		mapOverlays.set(index, mapOverlays.get(mapOverlays.size()-1));
		mapOverlays.set(mapOverlays.size()-1, this);
		mapView.invalidate();
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		 
		// Fires only on ACTION_DOWN of a selected overlay inside the bubble from its last draw;
		// exceptions from the listener are swallowed.
		if(e.getAction()==MotionEvent.ACTION_DOWN && current != null && equals(current) &&
				current.gotoRect!=null && current.gotoRect.contains(e.getX(), e.getY()))  {

			try{
				if(clickListener != null)
					clickListener.onClick(mapView);
			  } catch(Exception ex) {
			  }
		}
		return super.onTouchEvent(e, mapView);
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}
	
	public void setGeoPoint(GeoPoint p) {
		geoPoint=p;
		// Redraws so the pin moves to the new point.
		mapView.invalidate();
	}

}
