package com.baidu.location;

// Stand-in for the Baidu location SDK's BDLocationListener (a device's location service; no
// registry serves it).

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String message, int state);
}
