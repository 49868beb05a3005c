package com.baidu.location;

// Stand-in for the Baidu location SDK's BDLocation (a device's location service; no registry
// serves it): one position, as LocationClient hands it on.

public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
