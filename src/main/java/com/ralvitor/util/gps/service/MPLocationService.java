/*
 * Collects fixes from the platform GPS and network providers, falling back to the MapABCNetwork
 * provider when a fix is missing or zero, and turns them into the app's current position. Each
 * accepted fix replaces the single pending Task under LOCK and wakes the WorkThread. The
 * WorkThread applies the GPSCorrect offset when the Task needs it and the network is up, stores
 * the result in GPSConstInfo and then calls CityManager.initCityNum. onDestroy removes the
 * listeners and sets stop to end the worker loop.
 */
package com.ralvitor.util.gps.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvitor.bpal.R;
import com.ralvitor.logic.CityManager;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.gps.GPSCorrect;
import com.ralvitor.util.gps.GPSData;
import com.mapabc.mapapi.LocationManagerProxy;

import java.util.List;

public class MPLocationService extends Service {
 
	/**
	 * Guards currentTask: addToTask and the worker change it under this monitor, and the worker
	 * waits on it in doWait until addToTask or onDestroy calls notifyAll.
	 */
	private static final Object LOCK = new Object();
	private final static String TAG = "MPLocationService";
	private LocationManagerProxy mLocationManager;
	/**
	 * True means fixes still need the GPSCorrect offset; it turns false once the MapABCNetwork
	 * provider has been registered, so later tasks are stored as they are, except raw GPS fixes.
	 */
	private boolean isOffset = true;

	private final LocationListener locationListener = new LocationListener() {

		// Both branches do the same, so fixes from every provider go to addToTask, where the
		// provider only decides needsOffset.
		public void onLocationChanged(Location location) {
			
			if(LocationManager.NETWORK_PROVIDER.equals(location.getProvider())){
				addToTask(location);
			}else{
				addToTask(location);
			}
			
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
			Location loc=null;
			
			// gps可用时以gps为准，其他来源仅在尚无位置时使用
			if(LocationManager.GPS_PROVIDER.equals(provider)){
				loc = ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);	
			}else{
				
				if(GPSConstInfo.getLatitudeE6()==0){
					 loc = ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);	
				}
			}
			
			// Null means the provider has no cached fix; it is filtered here because addToTask
			// treats null as the cue to register MapABCNetwork.
			if (loc != null)
				addToTask(loc);
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
		}
	};

	private WorkThread workThread;

	/**
	 * Holds at most one fix; a new fix replaces one the worker has not yet handled.
	 */
	private Task currentTask;

	/**
	 * Volatile so the worker thread sees the value set in onDestroy.
	 */
	private volatile boolean stop; 

	@Override
	public void onCreate() {
		super.onCreate();
 
		workThread = new WorkThread();
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// If a provider is absent or not permitted the request throws; the error is ignored so the
		// other provider and the worker still start.
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, locationListener);
		} catch (Exception e) {
		}

		try {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, locationListener);
		} catch (Exception e) {
		}
		
		// Seeds a first Task before the worker starts; when neither provider has a cached fix this
		// is null and MapABCNetwork is registered instead.
		Location location = getLastKnownLocation(manager);
			
		addToTask(location);
		
		workThread.setName("ListenLocation");
		workThread.start();
		
	}
	
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		if (!isGpsAvailable()) {

			Log.d(TAG, "no gps");

		}

	}
	 
	private boolean isGpsAvailable() {

		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

	private void addToTask(Location location) {
		
			
		// A null fix, or one with latitude or longitude exactly 0, registers MapABCNetwork instead
		// of creating a Task.
		if(location == null){
			//高德定位
			mLocationManager = new LocationManagerProxy(this,getResources().getString(R.string.map_key));
        	List<String> providers = mLocationManager.getProviders(true);
        	for (String provider : providers) {
            	 
        		if ("MapABCNetwork".equals(provider)) {
        			mLocationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
        			isOffset = false;
            	}
        	}
		}else if(location.getLatitude()!=0&&location.getLongitude()!=0){
			synchronized (LOCK) {
				// For example, after MapABCNetwork is registered isOffset is false, so a network
				// fix gives needsOffset false while a GPS fix still gives true.
				currentTask = new Task(location.getLatitude(),location.getLongitude(),
						isOffset || LocationManager.GPS_PROVIDER.equals(location.getProvider()));
				LOCK.notifyAll();
			}
		}else{
			// Kept in the field, so onDestroy removes the listener registered here.
			mLocationManager = new LocationManagerProxy(this,getResources().getString(R.string.map_key));
        	List<String> providers = mLocationManager.getProviders(true);
        	for (String provider : providers) {
            	 
        		if ("MapABCNetwork".equals(provider)) {
        			mLocationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
        			isOffset = false;
            	}
        	}
		}
			 

	}

	/**
	 * 仅获取GPS或者Network
	 * @param manager
	 * @return Location 
	 */
	private Location getLastKnownLocation(LocationManager manager){
		Location retLocation = null;
		try{
			retLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(retLocation == null)
            	retLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }catch (Exception e) {
            e.printStackTrace();
        }
		
		return retLocation;
	}
	

	private class WorkThread extends Thread {

		@Override
		public void run() {
			while (!stop) {
				try {
					if (currentTask != null) {

						// Kept in a local so the check below can tell whether addToTask replaced
						// the task while it was processed.
						Task t = currentTask;

						if(!t.needsOffset){

							 GPSConstInfo.setLoction(t.lat, t.lng);

						}else{
	
							// Without an active network the raw coordinates are stored
							// uncorrected.
							if (isNetworkAvailable()){

							       GPSData data = GPSCorrect.getGPSData(getApplicationContext(), t.lat, t.lng);

							       // The deltas are subtracted: a latitude of 39.9 with a delta of
							       // 0.0012 is stored as 39.8988.
							       double mapLat = t.lat - data.getDeltalat();

							       double mapLng = t.lng - data.getDeltalong();

							       GPSConstInfo.setLoction(mapLat, mapLng);

							       Log.d(TAG,"set loc ok!");

							       } else {

								     GPSConstInfo.setLoction(t.lat, t.lng);

								     Log.d(TAG,"no network!");

							     }
						}
						// 按新位置查询所在城市的区号（天气按此城市）
						CityManager.initCityNum(GPSConstInfo.getLatitudeE6() / 1E6, GPSConstInfo.getLongitudeE6() / 1E6,
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

						// Cleared only if no newer fix arrived; the check is repeated under LOCK
						// because addToTask may replace the task in between. Otherwise the thread
						// sleeps 10 s and then handles the newer fix.
						if(currentTask == t){

							synchronized (LOCK) {
								if(currentTask == t) currentTask = null;
							}
						    doWait();
						} else {
						    Thread.sleep(1000*10);
						}

					} else {
						
						  doWait();

					   }
					} catch (Exception e) {
						// A failure, such as one from GPSCorrect or CityManager, leaves
						// currentTask set, so doWait returns after at most 10 s and the same task
						// is retried.
						e.printStackTrace();
						doWait();
					}
				}
			}

		private void doWait() {

			// currentTask is tested while holding LOCK, so a notifyAll from addToTask cannot fall
			// between the test and the wait.
			synchronized (LOCK) {
					try {
						if (currentTask == null) {
							LOCK.wait();
						} else {
							LOCK.wait(1000 * 10);
						}
					} catch (InterruptedException e) {
						Thread.interrupted();
				}
			}
		}
	}

	/**
	 * A single fix. needsOffset true means the coordinates still need the GPSCorrect offset.
	 */
	private class Task {
		public double lat;
		public double lng;
		public boolean needsOffset=true;

		public Task(double latitude, double longitude,boolean needsOffset) {
			lat = latitude;
			lng = longitude;
			this.needsOffset=needsOffset;
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
		if(mLocationManager != null){
			mLocationManager.removeUpdates(locationListener);
		}
		
		Log.d(TAG, "service on destory");

		// The worker reads the flag after the wake-up below.
		stop = true;
		synchronized (LOCK) {
			LOCK.notifyAll();
		}

	}
	
	//-------------------判断网络连接---------------------
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable();

	}

	 
}
