/*
 * Runs a background polling loop that broadcasts each tracking reply to the rest of the app.
 * onStartCommand posts trackingRunnable once per running period. The runnable starts an
 * AsyncTracking task. Its background step reads DeviceID and Access_Token from the globalvariable
 * preferences and calls TrackingDAL. Its main-thread step broadcasts the reply and reposts the
 * runnable after the refresh delay. isRunning is shared by both steps and onDestroy: once it is
 * false, a late reply is dropped and no new post is made.
 */
package com.RalveTra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.EvvoNix.TrackingDAL;
import com.QuavaTia.SetTrackingModel;

import java.util.concurrent.Executors;

/**
 * While running, posts Location/Tracking for pref DeviceID and broadcasts package name +
 * "TrackingService_Action" with "TrackingString" = the raw reply or "NetworkError". The first post
 * is made at start; the next one TrackingRefreshTime seconds (pref, default 10) after each reply.
 */
public class TrackingService extends Service {

	/**
	 * Bound to the main looper, so the runnable and every repost run on the UI thread, where an
	 * AsyncTask has to be started from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SharedPreferences globalVariablesp;
	private AsyncTracking asyncTracking;
	private boolean isRunning = false;

	private Runnable trackingRunnable = new Runnable() {
		@Override
		public void run() {
			asyncTracking = new AsyncTracking();
			asyncTracking.executeOnExecutor(Executors.newCachedThreadPool());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps a single chain of posts: without this check, a repeated start command while
		// running would post a second runnable and double the polling rate.
		if (!isRunning) {
			isRunning = true;
			handler.post(trackingRunnable);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		handler.removeCallbacks(trackingRunnable);
		try {
			asyncTracking.cancel(true);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	class AsyncTracking extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			SetTrackingModel setTrackingModel = new SetTrackingModel();
			setTrackingModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
			setTrackingModel.Token = globalVariablesp.getString("Access_Token", "");
			String result = new TrackingDAL().Tracking(setTrackingModel);
			return result == null ? "NetworkError" : result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isRunning) {
				return;
			}
			Intent intent = new Intent(new ToolsClass().GetPackageName(TrackingService.this)
					+ "TrackingService_Action");
			intent.putExtra("TrackingString", result);
			sendBroadcast(intent);
			// The delay is in milliseconds and is counted from the reply, not from the request.
			// With the default of 10, the next call starts 10000 ms after this broadcast.
			handler.postDelayed(trackingRunnable,
					1000 * globalVariablesp.getInt("TrackingRefreshTime", 10));
		}
	}
}
