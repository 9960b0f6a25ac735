/*
 * Runs a repeating timer that sends an app-wide tick broadcast while the service is started; each
 * start command resets the period and the countdown, and destroying the service stops it.
 */
package com.RalveTra;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * While running, broadcasts "TimeIntervalService_Action" + package name every "TimeInterval" ms
 * (int extra, default 10000); the first broadcast comes one interval after start.
 */
public class TimeIntervalService extends Service {

	/**
	 * Tied to the main looper, so each tick runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private int TimeInterval = 10000;

	private Runnable timeIntervalRunnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent(Constant.TimeIntervalService_Action
					+ new ToolsClass().GetPackageName(TimeIntervalService.this)));
			handler.postDelayed(this, TimeInterval);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TimeInterval = intent.getIntExtra("TimeInterval", 10000);
		// Dropping the pending run first keeps repeated starts from running two loops at once.
		handler.removeCallbacks(timeIntervalRunnable);
		handler.postDelayed(timeIntervalRunnable, TimeInterval);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timeIntervalRunnable);
		super.onDestroy();
	}
}
