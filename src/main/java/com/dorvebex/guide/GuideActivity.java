/*
 * Opens a geo: URI in whatever app handles it and closes right after, so the activity never stays
 * on screen.
 */
package com.dorvebex.guide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 导航：把地点（lat, lng）和名称交给手机上的地图应用，然后关闭
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lng = getIntent().getStringExtra("lng");
		String lat = getIntent().getStringExtra("lat");
		String name = getIntent().getStringExtra("message");
		// lat "30.5", lng "114.3" and name "A B" give geo:30.5,114.3?q=30.5,114.3(A%20B); a null
		// name yields empty parentheses.
		Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name == null ? "" : name) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "未找到地图应用", Toast.LENGTH_SHORT).show();
		}
		// Runs whether or not a map app was found, so the toast is the only trace of a failure.
		finish();
	}
}
