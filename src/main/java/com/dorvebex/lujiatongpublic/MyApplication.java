/*
 * Sets up the process-wide state every screen uses. It holds the singleton instance, one shared
 * AsyncHttpClient, the server root URL and the JSON content type. It also starts the ImageLoader
 * once and keeps ActivityCollector informed of each activity as it is created or destroyed.
 */
package com.dorvebex.lujiatongpublic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Screens reach this object through getInstance(), which returns null until onCreate has run.
 */
public class MyApplication extends Application {

	/** The server root; the setting "app.url" (a system property) points it elsewhere. */
	public static String url = "http://app-server.example";

	/**
	 * Sent as the content type of every JSON body posted through the shared client, as the login
	 * and collector screens do.
	 */
	public static final String contentType = "application/json";

	/** Printed after the version number. */
	public static String name = "（公众版）";

	private static MyApplication instance;

	private AsyncHttpClient asyncHttpClient;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs before any screen builds a request, so every later "url + path" uses the override
		// when the property is set.
		url = System.getProperty("app.url", url);
		asyncHttpClient = new AsyncHttpClient();
		// The ImageLoader is a global singleton, so it is started only when it has not already
		// been initialized.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// Only the created and destroyed callbacks do anything; they add and remove each activity
		// so ActivityCollector tracks the ones still alive.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				ActivityCollector.addActivity(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				ActivityCollector.removeActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}
}
