/*
 * Tracks connectivity changes for an activity: register subscribes to CONNECTIVITY_ACTION, and
 * each broadcast refreshes the cached network type, then runs the listener Task, which can read
 * the new value through getNetworkType.
 */
package com.gm.ultraspeed.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.gm.ultraspeed.net.Task;
import com.gm.ultraspeed.util.NetworkUtil;

/**
 * This class monitors network state changes and notifies
 * the registered listener
 *
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
	/**
	 * Null until the first broadcast arrives.
	 */
	private String networkType;

	private Task listener;

	public String getNetworkType() {
		return networkType;
	}

	public void register(Activity activity) {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(this, filter);
	}

	public void setListener(Task listener) {
		this.listener = listener;
	}

	/**
	 * Must be paired with an earlier register on the same activity, since unregistering a receiver
	 * that is not registered throws.
	 */
	public void unregister(Activity activity) {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		networkType = NetworkUtil.getNetworkType(context);
		if (listener != null) {
			listener.execute();
		}
	}
}
