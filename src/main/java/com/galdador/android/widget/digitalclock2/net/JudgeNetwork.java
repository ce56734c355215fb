/*
 * Lazily created singleton with two connectivity checks that read the active network from
 * ConnectivityManager. Both return false when there is no active network.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JudgeNetwork {
	private static JudgeNetwork mInstance = null;
	
	private JudgeNetwork() {}
	
	public static JudgeNetwork getInstance() {
		if (mInstance == null) {
			mInstance = new JudgeNetwork();
		}
		return mInstance;
	}
	
	/*
	 * true: network connect
	 * false: network disconnect
	 */
	public boolean checkNetwork(Context ctx) {
		ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connInfo = conn.getActiveNetworkInfo();
		// A network still connecting counts as connected.
		return (null == connInfo) ? (false) : (connInfo.isConnectedOrConnecting());
	}
	
	public boolean isWifi(Context context) {
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connInfo = conn.getActiveNetworkInfo();
		// Checks only the type of the active network, not whether it is connected yet.
		return (null != connInfo && ConnectivityManager.TYPE_WIFI == connInfo.getType());
	}
}
