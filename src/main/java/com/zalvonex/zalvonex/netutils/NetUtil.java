/*
 * Reports network state through ConnectivityManager. isOnline accepts any active network that is
 * connected or still connecting, while isNetworkConnected requires a connected Wi-Fi or cellular
 * link.
 */
package com.zalvonex.zalvonex.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetUtil {
	private Context context;
	public NetUtil(Context context) {
		this.context = context;
	}
	/**
	 * 
	       * 描述：判断网络是否有效.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 *
	 * 描述：判断是否通过移动网络或WIFI连接.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			// Below Android M the legacy NetworkInfo type check decides; from M on,
			// getActiveNetwork and its transport capabilities decide. On both paths a link such as
			// Ethernet returns false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					return mNetworkInfo.isConnected() &&
							(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
									mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
				}
			}else{
				Network activeNetwork = mConnectivityManager.getActiveNetwork();
				if (activeNetwork != null) {
					NetworkCapabilities nc = mConnectivityManager
							.getNetworkCapabilities(activeNetwork);
					return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
							nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));

				}
			}
		}

		// Reached when the service, the active network or its info is missing.
		return false;
	}
}
