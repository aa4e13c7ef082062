package com.lorreto.wear.chargingwidget.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;

import com.lorreto.wear.chargingwidget.util.AppUtils;

/**
 * Service to refresh the page Data for every interval
 * 
 */
public class RefreshIntervalService extends IntentService {
	/**
	 * Service context
	 */
	private Context context;

	/**
	 * Background thread started in onCreate and quit in onDestroy
	 */
	private HandlerThread thread;

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public RefreshIntervalService(String name) {
		super(name);
	}

	/**
	 * Constructor
	 */
	public RefreshIntervalService() {
		// The system creates the service through this no-argument form; the name labels the
		// IntentService worker thread.
		super(RefreshIntervalService.class.getCanonicalName());
	}

	/**
	 * On create of the service
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread(
				RefreshIntervalService.class.getCanonicalName(),
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// Kept so onHandleIntent can call AppUtils.checkDeviceFlag; cleared again in onDestroy.
		context = RefreshIntervalService.this;
	}

	/**
	 * On handling the Intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// The outgoing intent carries only the incoming action, with no extras or target, so every
		// receiver registered for that action gets it.
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(intent.getAction());

		if ("service.intent.action.HEARTBEAT_REQUEST".equals(intent.getAction())) {
			// Heartbeats are rebroadcast only when this flag check passes; the other handled
			// actions are always forwarded, and any other action sends nothing.
			if (AppUtils.checkDeviceFlag(context, AppUtils.FLAG_SCREEN_ON)) {
				sendBroadcast(serviceIntent);
			}
		} else if ("service.intent.action.SCREENTIMEOUT_REQUEST".equals(intent.getAction())) {

			sendBroadcast(serviceIntent);

		}else if ("service.intent.action.SCREENTIMEOUT_REQUEST".equals(intent.getAction())) {

			sendBroadcast(serviceIntent);

		}else if ("service.intent.action.ACTION_BATTERY".equals(intent.getAction())) {

			sendBroadcast(serviceIntent);

		}
	}

	/**
	 * On destroying of the service
	 */
	@Override
	public void onDestroy() {
		context = null;
		thread.quit();
		super.onDestroy();
	}

}
