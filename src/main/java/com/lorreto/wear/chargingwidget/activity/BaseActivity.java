/*
 * Base activity for the watch screens. On creation it builds a GoogleApiClient for the Wearable
 * API and connects it, turns on ambient mode, sets up DisplayUtils with empty shape and size
 * listeners, and adds itself to a static activity list. onDestroy takes the activity off that list
 * and disconnects the client, so each created instance pairs one connect with one disconnect. The
 * class's own onConnected and onConnectionSuspended bodies are empty; the callbacks the client
 * actually calls are the logging ones built in connectClient.
 */
package com.lorreto.wear.chargingwidget.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorreto.wear.chargingwidget.util.DisplayUtils;

import java.util.ArrayList;

public class BaseActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks {
	/**
	 * Static, so every instance shares one list. The first onCreate creates it, and each activity
	 * stays in it until its own onDestroy removes it.
	 */
	private static ArrayList<Activity> activityStack;
	private Context context;
	private GoogleApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before connectClient, which hands it to the GoogleApiClient builder.
		context = this;
		connectClient();
		setAmbientEnabled();
		initWatchFace();
		if (activityStack == null) {
			activityStack = new ArrayList<>();
		}
		activityStack.add(this);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	private void initWatchFace() {
		// This runs inside super.onCreate of every subclass, before the subclass's own code, such
		// as SettingsActivity's check of the display shape.
		DisplayUtils.init(this);
		DisplayUtils.setShapeListener(new DisplayUtils.DisplayShapeListener() {
			@Override
			public void onShapeDetected(DisplayUtils.DisplayShape displayShape) {

			}
		});
		DisplayUtils.setSizeListener(new DisplayUtils.DisplaySizeListener() {
			@Override
			public void onSizeDetected(int width, int height) {

			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	protected synchronized void connectClient() {
		apiClient = new GoogleApiClient.Builder(context)
				.addApi(Wearable.API)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnected(Bundle connectionHint) {
								Log.d("TEST", "Wear Connected!!!");
							}

							@Override
							public void onConnectionSuspended(int cause) {
								Log.d("TEST", "Wear onConnectionSuspended!!!");
								if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
									Log.w("TEST", "Connection lost.  Cause: Network Lost.");
								} else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									Log.w("TEST", "Connection lost.  Reason: Service Disconnected");
								}
							}
						}).build();

		apiClient.connect();
	}

	@Override
	protected void onDestroy() {
		if (null != activityStack && activityStack.contains(this))
			activityStack.remove(this);
		// apiClient is assigned by connectClient during onCreate, so this relies on onCreate
		// having reached that call.
		apiClient.disconnect();
		super.onDestroy();
	}
}
