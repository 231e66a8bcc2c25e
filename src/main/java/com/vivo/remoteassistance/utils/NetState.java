/*
 * Answers connectivity questions through the system ConnectivityManager and WifiManager, obtained
 * from the application context held in a static field. getInstance stores the Application it
 * receives, replacing any earlier one, and always returns the one shared instance, so it must be
 * called with a non-null Application before any query. One overload polls once a second for up to
 * a given number of checks.
 */
package com.vivo.remoteassistance.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState {

	private static Application s_app ;

	private static NetState instance = new NetState();

	

	private NetState(){}

	public static NetState getInstance(Application app) {
		s_app = app;
		return instance;
	}

	private  Context getContext(){
		return s_app.getApplicationContext();
	}

	/**
	 * 检测网络是否联通
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// An active network that exists but is not available still reports false.
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 每秒检测一次网络，最多检测 secondTime 次
	 *
	 * @param secondTime 最多检测的次数（秒）
	 */
	public boolean isOpenNetwork(int secondTime) {
		// Checks up to secondTime times and sleeps one second after each failed check; for example
		// 3 blocks for about 3 seconds at most, and 0 or a negative count returns false without
		// checking.
		while (secondTime-- > 0){
			if(isOpenNetwork()){
				return true;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag so callers further up can still see the
				// interruption, then gives up with false.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * 网络连接类型
	 */
	public  int getOpenNetworkType() {
		ConnectivityManager connManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.getType();
		}
		// -1 means no active network; otherwise the ConnectivityManager TYPE_ constant of the
		// active network.
		return -1;
	}

	// 判断 wifi 是否打开
	public boolean checkWiFiState() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info == null) {
			return false;
		}
		// Reports whether Wi-Fi is actually connected, unlike isWifiEnabled, which only reports
		// whether the radio is on.
		boolean isWifiConn = info.isConnected();
		return isWifiConn;
	}

	public boolean isWifiEnabled() {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	// 判断 sim卡是否打开
	public boolean checkSimState() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null) {
			return false;
		}
		boolean isMobileConn = info.isConnected();
		return isMobileConn;
	}

}
