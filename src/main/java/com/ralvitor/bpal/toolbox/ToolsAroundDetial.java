/*
 * Shows a map with a start point and a target, and searches for bus or driving routes between
 * them. onCreate reads an optional TrafficExtra: with one, a store marker, the user's position and
 * a fitted view are added; without one, two plain markers are placed. Tapping go shows a progress
 * dialog and starts a SearchWay thread, which geocodes any missing point, asks MapLogic for routes
 * and posts a result code to mHandler. On success the handler turns each Route into a
 * TrafficDetailInfo and opens TrafficDetailAct, whose returned "route_index" picks the route drawn
 * in onActivityResult. mStartPot, mEndPot, routeList and mode are shared by the UI thread, the
 * search thread and these callbacks.
 */
package com.ralvitor.bpal.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseMapAct;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.TrafficDetailInfo;
import com.ralvitor.http.info.TrafficExtra;
import com.ralvitor.util.IntentExtra;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.gps.MapLogic;
import com.ralvitor.widget.MyLoctaionOverLay;
import com.ralvitor.widget.StoreLocationOverlay;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Route;
import com.mapabc.mapapi.RouteOverlay;

import java.util.List;

/**
 * 到这里去
 */

public class ToolsAroundDetial extends BaseMapAct implements View.OnClickListener{

	/**
	 * Position from MapLogic.getMyLocation(), used in addOverlayers to size and centre the view
	 * and then copied into mStartPot.
	 */
	private GeoPoint myPoint;
	
	private GeoPoint shopPoint;

	/**
	 * The map view's overlay list, kept so addOverlayers can append markers to it.
	 */
	private List<Overlay> mapOverlays;
	
	/** 开始点 */
	private GeoPoint mStartPot;

	/** 结束点 */
	private GeoPoint mEndPot;

	/**
	 * Result codes that SearchWay posts to mHandler; codes 2 and 3 carry a List<Address> in
	 * msg.obj for showSlections.
	 */
	private static final int MSG_SEARCH_OK = 0;
	private static final int MSG_SEARCH_NO_WAY = 1;
	private static final int MSG_SHOW_START_SELECTOR = 2;
	private static final int MSG_SHOW_END_SELECTOR = 3;
	private static final int MSG_SEARCH_NETWORK_ERROR = 10;
	private static final int MSG_INVALIDE_INPUT = 11;

	/**
	 * Where a point comes from: TYPE_MY_LOC is the GPS fix, TYPE_MAP_POINT is a fixed coordinate,
	 * and TYPE_WAY means the point is nulled at search time so SearchWay geocodes it from text.
	 */
	static final int TYPE_MY_LOC = 0;
	static final int TYPE_MAP_POINT = 1;
	static final int TYPE_WAY = 2;
	
	/**
	 * Starts at creation time, so a go tap within the first second is ignored, and later searches
	 * run at most once per second.
	 */
	private long lastSearchTime = System.currentTimeMillis();
	
	private MapController mController;
	private MapView mMapView;
	/**
	 * Place names that SearchWay geocodes when the matching point is null; they are also copied
	 * into every TrafficDetailInfo as start and end.
	 */
	private String endStr;
	private String startStr;
	
	private RouteOverlay routeOverlay;
	private MyLocationOverlay myOverLay;
	
	private MapLogic.TrafficMode mode = MapLogic.TrafficMode.MODE_BUS;
	
	private Dialog selectedWayDialog;
	private Dialog pd;

	private List<Route> routeList;
	
	private MyLoctaionOverLay startOverlayer;
	private MyLoctaionOverLay endOverlayer;

	private TrafficExtra extra ;
	
	private int startType = TYPE_MY_LOC;
	/**
	 * initViews sets this to TYPE_MAP_POINT, so the TYPE_WAY default only lasts until the layout
	 * is built.
	 */
	private int endType = TYPE_WAY;
	
	private MapController mapController;

	private SpannableString bmMyText;
	private long clickTime;
	private int getPointTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the mode is already in place when the base class's onCreate
		// runs.
		setMapMode(MAP_MODE_VECTOR);
		super.onCreate(savedInstanceState);
		
		// May be null; initViews and addOverlayers branch on it.
		extra = (TrafficExtra) getIntent().getSerializableExtra(IntentExtra.EXTRA_TRAFFIC);
		
		// Must come before setListeners, which looks up views in the layout that initViews
		// installs.
		initViews();
		setListeners();
		
		// Simulating a tap selects bus mode and sets the bus button to its pressed background, so
		// the UI and the mode field agree from the first frame. After a rotation the routes found
		// before and their mode come back.
		findViewById(R.id.traffic_bus).performClick();
		Object[] kept = (Object[]) getLastNonConfigurationInstance();
		if (kept != null) {
			routeList = (List<Route>) kept[0];
			routeInfos = (TrafficDetailInfo[]) kept[1];
			findViewById(kept[2] == MapLogic.TrafficMode.MODE_DRIVING ? R.id.traffic_car : R.id.traffic_bus).performClick();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The route list opened from this screen returns a "route_index" into routeList, also
		// when a rotation has created both screens again.
		return new Object[] { routeList, routeInfos, mode };
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		extra = (TrafficExtra) intent.getSerializableExtra(IntentExtra.EXTRA_TRAFFIC);
		if(extra != null){
			((TextView)findViewById(R.id.around_name)).setText(extra.name);
			// Every overlay is cleared before redrawing for the new target, so markers from the
			// old target do not pile up; with no extra the map is left as it was.
			mMapView.getOverlays().clear();
			addOverlayers();
		}
	}
	
	private void initViews() {
		setContentView(R.layout.tools_around_detial);
		mMapView = (MapView) findViewById(R.id.mapView);
		
		findViewById(R.id.back_id).setOnClickListener(this);

		mController = mMapView.getController();
		mController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);

		endType = TYPE_MAP_POINT;
		
		mapOverlays = mMapView.getOverlays();
		mapController = mMapView.getController();
		
		
		// With no extra, mEndPot is still null here and mStartPot is null if there is no fix, so
		// both markers can start without a point until updateMyPoint moves them.
		if(extra == null){
			initStartPoint();
			Bitmap myLocIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.my_loc);
			Bitmap targetIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.target_loc);
			startOverlayer = new MyLoctaionOverLay(mStartPot, myLocIcon);
			endOverlayer = new MyLoctaionOverLay(mEndPot, targetIcon);
			mMapView.getOverlays().add(startOverlayer);
			mMapView.getOverlays().add(endOverlayer);
		}else{

			((TextView)findViewById(R.id.around_name)).setText(extra.name);
			addOverlayers();
			
		}
	}
	
	private void initStartPoint() {
		// A latitude of exactly 0 counts as no fix; the start then becomes TYPE_WAY, so a search
		// geocodes startStr instead.
		if(GPSConstInfo.getLatitude() != 0){
			GeoPoint myPoint = new GeoPoint(GPSConstInfo.getLatitudeE6(),GPSConstInfo.getLongitudeE6());
			// Only pans here when there is no extra; with one, addOverlayers positions the view
			// itself.
			if(extra == null){
				mController.animateTo(myPoint);
			}
			
			mStartPot = myPoint;
			
		}else{
			startType = TYPE_WAY;
		}
	}

	
	private void addOverlayers() {
		
		// Runs first so startType reflects the current GPS state before the branch below.
		initStartPoint();

		// 得到当前位置
		myPoint = MapLogic.getMyLocation();

		shopPoint = new GeoPoint(extra.targetLat, extra.targetLon);

		StoreLocationOverlay storeOverLay = new StoreLocationOverlay(mMapView,extra.name, shopPoint, extra.addr);
		mEndPot = shopPoint;
		mapOverlays.add(storeOverLay);

		// 如果起点定位成功
		if (TYPE_WAY != startType) {
			// 计算两点间经度纬度的最大跨度
			int max = Math.max(
					Math.abs(myPoint.getLatitudeE6()
							- shopPoint.getLatitudeE6()), Math.abs(myPoint
							.getLongitudeE6() - shopPoint.getLongitudeE6()));
			// 得到正确的zoom
			int zoom = MapLogic.getZoom(max);
			if (zoom > 0) {
				zoom--;
			}
			mapController.setZoom(zoom);

			// 添加自己所在的位置
			myOverLay = new MyLocationOverlay(
					myPoint,
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.my_loc));
			mapOverlays.add(myOverLay);

			// 设置中心点的坐标
			GeoPoint centerPot = new GeoPoint((shopPoint.getLatitudeE6() + myPoint
					.getLatitudeE6()) / 2, (shopPoint.getLongitudeE6() + myPoint
					.getLongitudeE6()) / 2);
			mapController.setCenter(centerPot);

			mStartPot = myPoint;
			
			int midLat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6())/2;
			int midLng = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6())/2;
			GeoPoint mid = new GeoPoint(midLat, midLng);
			
			// This zoom from both points and the animation to the same midpoint come after the
			// setZoom and setCenter above, so they decide the final view.
			mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
			animateTo(mid);
			
		} else {// 如果自动定位失败,直接把视图放在店铺的位置
			// With no fix, the view goes straight to the store at zoom 14.
			mapController.setZoom(14);
			mapController.animateTo(mEndPot);
		}
	}
	
	private void setListeners() {
		findViewById(R.id.traffic_go).setOnClickListener(this);
		findViewById(R.id.traffic_bus).setOnClickListener(this);
		findViewById(R.id.traffic_car).setOnClickListener(this);
	}
	
	/**
	 * 显示解析的地名的选择对话框
	 * 
	 * @param forStart
	 *            是否是前面要搜索的地名
	 */
	private void showSlections(final boolean forStart,final List<Address> list) {
		// A new list opens only when none is showing, so a second geocoding result that arrives
		// while one list is open is dropped.
		if(selectedWayDialog == null || !selectedWayDialog.isShowing()){
			String[] names = new String[list.size()];
			StringBuilder sb = new StringBuilder();
			{
				for (int j = 0;j < list.size();j++) {
					Address addr = list.get(j);
					for (int i = 1; i <= addr.getMaxAddressLineIndex(); i++) {
						sb.append(addr.getAddressLine(i)).append(" ");
					}
	
					if (sb.length() == 0) {
						names[j] = addr.getAddressLine(0);
					} else {
						names[j] = sb.toString();
					}
					// Cleared per address so one label never carries the text of the previous one.
					sb.setLength(0);
				}
			}
			selectedWayDialog = new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setItems(names,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						Address addr = list.get(which);
						if(forStart){
							// Degrees become microdegrees by multiplying by 1e6 and truncating,
							// e.g. 39.9087 gives 39908700.
							mStartPot = new GeoPoint((int)(addr.getLatitude()*1E6),(int)(addr.getLongitude()*1E6));
							startType = TYPE_MAP_POINT;
							// With a marker, it is moved and the view fits both points if both are
							// known; otherwise the map just pans to the new point.
							if(startOverlayer != null){
								startOverlayer.updateMyPoint(mStartPot);
								if(mStartPot != null && mEndPot != null){
									int midLat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6())/2;
									int midLng = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6())/2;
									GeoPoint mid = new GeoPoint(midLat, midLng);
									mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
									animateTo(mid);
								}else{
									animateTo(mStartPot);
								}
							}else{
								animateTo(mStartPot);
							}
						}else{
							mEndPot = new GeoPoint((int)(addr.getLatitude()*1E6),(int)(addr.getLongitude()*1E6));
							endType = TYPE_MAP_POINT;
							
							if(endOverlayer != null){
								endOverlayer.updateMyPoint(mEndPot);
								if(mStartPot != null && mEndPot != null){
									int midLat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6())/2;
									int midLng = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6())/2;
									GeoPoint mid = new GeoPoint(midLat, midLng);
									mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
									animateTo(mid);
								}else{
									animateTo(mEndPot);
								}
							}else{
								animateTo(mEndPot);
							}
						}
					}
			})
			.create();
			selectedWayDialog.show();
		}
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_id:
			this.finish();
			break;
		case R.id.traffic_bus:
			findViewById(R.id.traffic_bus).setBackgroundResource(R.drawable.tools_traffic_left_pressed);
			findViewById(R.id.traffic_car).setBackgroundResource(R.drawable.tools_traffic_middle_nor);
			mode = MapLogic.TrafficMode.MODE_BUS;
			break;
		case R.id.traffic_car:
			mode = MapLogic.TrafficMode.MODE_DRIVING;
			findViewById(R.id.traffic_bus).setBackgroundResource(R.drawable.tools_traffic_left_nor);
			findViewById(R.id.traffic_car).setBackgroundResource(R.drawable.tools_traffic_middle_pressed);
			break;
		case R.id.traffic_go:
			if(System.currentTimeMillis() - lastSearchTime >= 1000){
				lastSearchTime = System.currentTimeMillis();
				routeList = null;
				// The routes behind the details button are gone until this search finds new ones.
				findViewById(R.id.to_detial).setVisibility(View.GONE);

				// Points that came from text are nulled so the search thread geocodes them again.
				if (startType == TYPE_WAY) {
					mStartPot = null;
				}

				if(endType == TYPE_WAY){
					mEndPot = null;
				}
				
				
				// Created once and reused; it cannot be cancelled, and any message handled by
				// mHandler dismisses it.
				if(pd == null){
					pd = new Dialog(this, android.R.style.Theme_Light_Panel);
					ProgressBar pb = new ProgressBar(this);
					pb.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.progressbar));
					pd.setContentView(pb);
					pd.setCancelable(false);
				}
				pd.show();
				// The mode is passed in at start, so tapping bus or car during a search does not
				// change the search already running.
				new SearchWay(mode).start();
			}
			break;
		// Reopens the list from the last successful search's routeInfos; this button only gets its
		// listener in onActivityResult.
		case R.id.to_detial:
			Intent it = new Intent(this, TrafficDetailAct.class);
			it.putExtra("route_list", routeInfos);
			it.putExtra("traffic_mode", mode.getValue());
			startActivityForResult(it, 1);
			break;
		}
	}

    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }
	
    private TrafficDetailInfo[] routeInfos;
    
    /**
     * Created on the main thread, so messages from SearchWay are handled there; every message
     * first dismisses the progress dialog, whatever the outcome.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			
			switch (msg.what) {
			case MSG_SEARCH_OK:
				// routeList was set by SearchWay before it sent this message; each route's
				// overview becomes describe and its step descriptions become steps, in order.
				routeInfos = new TrafficDetailInfo[routeList.size()];

				for (int i = 0; i < routeInfos.length; i++) {
					routeInfos[i] = new TrafficDetailInfo();
					Route r = routeList.get(i);
					routeInfos[i].start = startStr;
					routeInfos[i].end = endStr;
					routeInfos[i].describe = r.getOverview();
					routeInfos[i].steps = new String[r.getStepCount()];
					for (int j = 0; j < r.getStepCount(); j++) {
						routeInfos[i].steps[j] = r.getStepedDescription(j);
					}
				}

				Intent it = new Intent(ToolsAroundDetial.this, TrafficDetailAct.class);
				it.putExtra("route_list", routeInfos);
				it.putExtra("traffic_mode", mode.getValue());
				// Request code 1; onActivityResult does not check the code.
				startActivityForResult(it, 1);
				break;
			case MSG_SEARCH_NO_WAY:
				Toast.makeText(getApplicationContext(), "没有找到路线!",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_START_SELECTOR:
				showSlections(true,(List<Address>)msg.obj);
				break;
			case MSG_SHOW_END_SELECTOR:
				showSlections(false,(List<Address>)msg.obj);
				break;
			case MSG_SEARCH_NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_INVALIDE_INPUT:
				Toast.makeText(getApplicationContext(), "没有找到你要的地址!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A route is drawn only on RESULT_OK, but the details button is shown and wired in either
		// case; a missing index means route 0.
		if (resultCode == Activity.RESULT_OK) {

			// 显示选择的方案
			if (routeOverlay != null) {
				// 清除所有方案的覆盖物
				routeOverlay.removeFromMap(mMapView);
			}
			routeOverlay = new RouteOverlay(this, routeList.get(data.getIntExtra("route_index", 0)));
			// 设置路径有点的拖动
			routeOverlay.enableDrag(false);

			routeOverlay.addToMap(mMapView);
			
			// The plain markers are emptied with a null point while a route is shown; both are
			// created together in initViews, so checking one covers both.
			if(startOverlayer != null){
				startOverlayer.updateMyPoint(null);
				endOverlayer.updateMyPoint(null);
			}
			
			int midLat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6())/2;
			int midLng = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6())/2;
			GeoPoint mid = new GeoPoint(midLat, midLng);
			
			mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
			animateTo(mid);
			
		}

		findViewById(R.id.to_detial).setVisibility(View.VISIBLE);
		findViewById(R.id.to_detial).setOnClickListener(this);

	}
	
	/**
	 * Background search that reads and writes the activity's point fields and routeList, and
	 * reports only through mHandler messages.
	 */
	private class SearchWay extends Thread{
		
		private MapLogic.TrafficMode mMode ;
		
		public SearchWay(MapLogic.TrafficMode mode){
			mMode = mode;
		}
		
		@Override
		public void run() {
			super.run();
			// Only points nulled as TYPE_WAY, or never set, are geocoded from their text.
			if(mStartPot == null)
				mStartPot = 
						MapLogic.getGeoPoint(startStr, getApplicationContext());
			
			if(mEndPot == null)
				mEndPot = 
						MapLogic.getGeoPoint(endStr, getApplicationContext());
			
			List<Route> routes = MapLogic.getRouteList(ToolsAroundDetial.this, mStartPot, mEndPot,mMode);
			// A null result sends MSG_SEARCH_NO_WAY; any non-null list, even an empty one, is
			// treated as success.
			if (routes != null) {
				routeList = routes;
				
				mHandler.sendEmptyMessage(MSG_SEARCH_OK);

			} else {
				mHandler.sendEmptyMessage(MSG_SEARCH_NO_WAY);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}
	
	/**
	 * 禁止向输入框输入内容
	 * 
	 * @param editText
	 */
	private void lockForever(final EditText editText) {
		// A deletion has empty source, and returning the deleted range from dest keeps it; any
		// insertion returns "", so the field's text never changes.
		editText.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// 长度为0说明是删除操作,保留原有字符
				return source.length() < 1 ? dest.subSequence(dstart, dend)
						: "";
			}
		} });
	}
	
	public class MyLocationOverlay extends Overlay {

		public final static float radius = 20;

		private Paint innerPaint = new Paint();
		private Paint outPaint = new Paint();

		/**
		 * Reused on every draw so no Point is allocated per frame.
		 */
		private Point pxPoint = new Point();
		private GeoPoint geoPoint;
		private Bitmap bitmap;

		public MyLocationOverlay(GeoPoint point, Bitmap bitmap) {
			super();
			this.geoPoint = point;
			this.bitmap = bitmap;
			initPaint();
		}

		/**
		 * 初始化绘制时要用到的画笔
		 */
		private void initPaint() {
			innerPaint.setARGB(125, 192, 184, 216); // 内层颜色
			innerPaint.setStyle(Paint.Style.FILL);
			innerPaint.setAntiAlias(true);

			outPaint.setARGB(255, 144, 144, 216); // 外层边框颜色
			outPaint.setStyle(Paint.Style.STROKE);
			outPaint.setStrokeWidth(1.5f); // 描边宽度
			outPaint.setAntiAlias(true);
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			// The bitmap is centred on the projected point, e.g. a 40x40 icon at pixel (200,300)
			// is drawn with its top-left at (180,280).
			mapView.getProjection().toPixels(geoPoint, pxPoint);
			canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth() / 2,
					pxPoint.y - bitmap.getHeight() / 2, null);
			return super.draw(canvas, mapView, shadow, when);
		}

	}
	
	/**
	 * Any exception from the controller is printed and swallowed, so callers keep going after a
	 * failed pan.
	 */
	private void animateTo(GeoPoint point){
		try {
			mController.animateTo(point);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
