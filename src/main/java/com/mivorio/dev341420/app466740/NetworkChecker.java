/*
 * Static helper with a private constructor that tells whether traffic goes over Wi-Fi; a missing
 * connectivity service or no active network count as not on Wi-Fi.
 */
package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkChecker {

	private NetworkChecker() {
	}

	/** The active network is a connected Wi-Fi network. */
	static boolean isOnWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected();
	}
}
