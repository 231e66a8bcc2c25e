/*
 * Registers system listeners for screen, battery and connectivity changes on one Context, and
 * passes only real state changes to the caller's callbacks. Each listener first writes the latest
 * value into the static holders in DeviceStateUtils or NetworkUtils2, then compares it with the
 * previous value, so other code can read the current state without a callback. Each register
 * method does nothing while its listener field is set, and returns true only when it registered
 * something in that call. Connectivity uses a NetworkCallback from API 23 and a
 * CONNECTIVITY_ACTION receiver below that.
 */
package app.config2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import app.log.Logger;

public final class DeviceStateObserver {

	/**
	 * Every call site in this class ignores the returned boolean.
	 */
	public interface Callback<T> {
		boolean onResult(T t);
	}

	/**
	 * The battery receiver updates a single instance of this and passes that same object to the
	 * callback on every change, so a receiver must copy any values it wants to keep.
	 */
	public static final class BatteryState {
		public int level = 0;
		public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
		public int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;

		public BatteryState() {
		}

		@Override
		public String toString() {
			return "{level: " + this.level + ", status: " + this.status
					+ ", health: " + this.health + "}";
		}
	}

	private final Context context;
	private ConnectivityManager.NetworkCallback networkCallback = null;
	private BroadcastReceiver networkReceiver = null;
	private BroadcastReceiver screenReceiver = null;
	private BroadcastReceiver batteryReceiver = null;

	public DeviceStateObserver(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Lets the anonymous network callback reach the outer Context.
	 */
	public static Context getContext(DeviceStateObserver observer) {
		return observer.context;
	}

	/**
	 * One receiver handles screen off, screen on and user present. The stored state is read before
	 * it is updated, so the callback fires only on a real transition; for example, USER_PRESENT
	 * arriving after SCREEN_ON changes nothing and stays silent. Returns false if the receiver
	 * already exists or registration throws. The info log line runs in every case.
	 */
	public boolean registerScreenReceiver(final Callback<Boolean> callback) {
		boolean result = false;
		if (this.screenReceiver == null) {
			try {
				this.screenReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
							String action = intent.getAction();
							boolean oldScreenState = DeviceStateUtils.isScreenOn();
							if (Intent.ACTION_SCREEN_OFF.equals(action)) {
								DeviceStateUtils.setScreenOn(false);
							} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
								DeviceStateUtils.setScreenOn(true);
							} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
								DeviceStateUtils.setScreenOn(true);
							}

							boolean newScreenState = DeviceStateUtils.isScreenOn();
							if (oldScreenState != newScreenState && callback != null) {
								callback.onResult(Boolean.valueOf(newScreenState));
							}

						}
					}
				};
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_USER_PRESENT);
				this.context.registerReceiver(this.screenReceiver, intentFilter);
				result = true;
			} catch (Throwable throwable) {
				if (Logger.enabled) {
					Logger.error("DeviceStateObserver", "registerScreenReceiver", throwable);
				}
			}
		}

		Logger.info("DeviceStateObserver", "registerScreenReceiver success");
		return result;
	}

	/**
	 * Converts level to a percentage, for example level 45 with scale 50 gives 45*100/50 = 90. The
	 * global level is stored on every broadcast. The callback fires only when status, percentage
	 * or health differ from the stored values, or whenever status is 5 (BatteryManager's
	 * BATTERY_STATUS_FULL), even if nothing changed.
	 */
	public boolean registerBatteryReceiver(final Callback<BatteryState> callback) {
		boolean result = false;
		if (this.batteryReceiver == null) {
			try {
				this.batteryReceiver = new BroadcastReceiver() {
					final BatteryState state = new BatteryState();

					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
							if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
								int status = intent.getIntExtra("status",
										BatteryManager.BATTERY_STATUS_UNKNOWN);
								// Missing extras default to 100 out of 100, which is 100 percent;
								// a scale extra of 0 would throw ArithmeticException.
								int level = intent.getIntExtra("level", 100) * 100
										/ intent.getIntExtra("scale", 100);
								DeviceStateUtils.setBatteryLevel(level);
								int health = intent.getIntExtra("health",
										BatteryManager.BATTERY_HEALTH_UNKNOWN);
								if (status != this.state.status || level != this.state.level
										|| health != this.state.health
										|| status == 5) {
									this.state.status = status;
									this.state.level = level;
									this.state.health = health;
									if (callback != null) {
										callback.onResult(this.state);
									}
								}

							}
						}
					}
				};

				// Seeds the shared level before registering, so readers have a value even before
				// the first broadcast arrives.
				DeviceStateUtils.setBatteryLevel(DeviceStateUtils.getBatteryCapacity(this.context));
				this.context.registerReceiver(this.batteryReceiver,
						new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				result = true;
			} catch (Throwable throwable) {
				if (Logger.enabled) {
					Logger.error("DeviceStateObserver", "registerBatteryReceiver", throwable);
				}
			}
		}

		return result;
	}

	/**
	 * Returns false when the listener for the current API level already exists or registration
	 * throws. On API 23 and above it registers a callback with a default NetworkRequest; below
	 * that it uses a connectivity broadcast. There is no matching unregister in this class.
	 */
	public boolean registerNetworkListener(final Callback<Boolean> callback) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 23) {
			if (this.networkCallback == null) {
				try {
					this.networkCallback = new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							// onAvailable and onLost follow the same pattern: save the old state
							// code, refresh it, and report readiness only when the code changed.
							int oldState = NetworkUtils2.getNetworkState();
							NetworkUtils2.refreshNetworkState(DeviceStateObserver.getContext(DeviceStateObserver.this));
							if (oldState != NetworkUtils2.getNetworkState()) {
								if (callback != null) {
									callback.onResult(NetworkUtils2.isNetworkReady());
								}
							} else if (Logger.enabled) {
								Logger.debug("DeviceStateObserver", "network not change!!!");
							}
						}

						@Override
						public void onLost(Network network) {
							int oldState = NetworkUtils2.getNetworkState();
							NetworkUtils2.refreshNetworkState(DeviceStateObserver.getContext(DeviceStateObserver.this));

							if (oldState != NetworkUtils2.getNetworkState()) {
								if (callback != null) {
									callback.onResult(NetworkUtils2.isNetworkReady());
								}
							} else if (Logger.enabled) {
								Logger.debug("DeviceStateObserver", "network not change!!!");
							}
						}
					};
					// Refreshing before registering sets the baseline that the first callback
					// compares against.
					NetworkUtils2.refreshNetworkState(this.context);
					ConnectivityManager connectionManager = (ConnectivityManager) this.context
							.getSystemService("connectivity");
					connectionManager.registerNetworkCallback(
							(new NetworkRequest.Builder()).build(), this.networkCallback);
					result = true;
				} catch (Throwable throwable) {
					if (Logger.enabled) {
						Logger.error("DeviceStateObserver", "registerNetworkCallback", throwable);
					}
				}
			}
		} else if (this.networkReceiver == null) {
			try {
				this.networkReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int oldState = NetworkUtils2.getNetworkState();
						NetworkUtils2.refreshNetworkState(context);
						if (oldState != NetworkUtils2.getNetworkState()) {
							if (callback != null) {
								callback.onResult(NetworkUtils2.isNetworkReady());
							}
						} else if (Logger.enabled) {
							Logger.debug("DeviceStateObserver", "network not change!!!");
						}
					}
				};
				NetworkUtils2.refreshNetworkState(this.context);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				this.context.registerReceiver(this.networkReceiver, intentFilter);
				result = true;
			} catch (Throwable throwable) {
				if (Logger.enabled) {
					Logger.error("DeviceStateObserver", "registerNetworkReceiver", throwable);
				}
			}
		}

		return result;
	}

	/**
	 * Clears the field only when unregistering succeeds, so a later registerBatteryReceiver builds
	 * a new receiver with a new BatteryState. If unregistering throws, the field stays set and the
	 * method returns false.
	 */
	public boolean unregisterBatteryReceiver() {
		boolean result = false;
		if (this.batteryReceiver != null) {
			try {
				this.context.unregisterReceiver(this.batteryReceiver);
				this.batteryReceiver = null;
				result = true;
			} catch (Throwable throwable) {
				if (Logger.enabled) {
					Logger.error("DeviceStateObserver", "unRegisterBatteryReceiver", throwable);
				}
			}
		}

		return result;
	}

	/**
	 * Same as unregisterBatteryReceiver; clearing the field lets registerScreenReceiver install a
	 * new receiver later.
	 */
	public boolean unregisterScreenReceiver() {
		boolean result = false;
		if (this.screenReceiver != null) {
			try {
				this.context.unregisterReceiver(this.screenReceiver);
				this.screenReceiver = null;
				result = true;
			} catch (Throwable throwable) {
				if (Logger.enabled) {
					Logger.error("DeviceStateObserver", "unRegisterScreenReceiver", throwable);
				}
			}
		}

		return result;
	}
}
