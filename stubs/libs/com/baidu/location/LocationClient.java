package com.baidu.location;

// Stand-in for the Baidu location SDK's LocationClient (a device's location service; no registry
// serves it): start() hands the location that Android's LocationManager last knew (GPS, else
// network) to the listeners on the main thread; with none known it hands nothing.

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		Location gps = lastKnown(LocationManager.GPS_PROVIDER);
		final Location last = gps != null ? gps : lastKnown(LocationManager.NETWORK_PROVIDER);
		if (last == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(new BDLocation(last.getLatitude(), last.getLongitude()));
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager == null ? null : manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
