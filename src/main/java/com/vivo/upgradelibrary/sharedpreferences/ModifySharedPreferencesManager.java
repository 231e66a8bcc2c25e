/*
 * Keeps one process-wide cache of ModifySharedPreferencesImpl objects keyed by file name, behind a
 * lazily created singleton. init must first supply a Context; it stores the application context
 * and empties the cache. get returns the cached impl or creates and caches a new one,
 * releaseSpecifySharedPreferencesImpl clears and evicts one entry, and releaseManager drops the
 * whole cache and the singleton instance.
 */
package com.vivo.upgradelibrary.sharedpreferences;

import android.content.Context;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModifySharedPreferencesManager {

	public static final String TAG = "ModifySharedPreferencesManager";
	
	private static Map<String, ModifySharedPreferencesImpl> sMap = null;
	private Context mContext = null;
	private static final Singleton<ModifySharedPreferencesManager> sSingleton = 
			new Singleton<ModifySharedPreferencesManager>() {
		@Override
		protected ModifySharedPreferencesManager newInstance() {
			return new ModifySharedPreferencesManager();
		}
	};
	
	private ModifySharedPreferencesManager() {
		LogPrinter.print(TAG, "constuctor");
	}
	
	public void init(Context ctx) {
		if (ctx == null) {
			throw new NullPointerException("init params Context is null");
		}
		// Holding the application context avoids keeping a shorter-lived context, such as an
		// Activity, alive.
		this.mContext = ctx.getApplicationContext();
		if (sMap == null) {
			sMap = new HashMap<String, ModifySharedPreferencesImpl>();
        } else {
        	sMap.clear();
        }
		LogPrinter.print(TAG, "init over");
	}
	
	public static ModifySharedPreferencesManager getInstance() {
		return sSingleton.getInstance();
	}	
	
	public ModifySharedPreferencesImpl get(String fileName) {
		if (sMap == null) { // 确保每次调用get方法时sMap都不为空
			LogPrinter.print(TAG, "get", "init again", 
					"context is", this.mContext == null ? "null" : " not null");
			// Returns null when this instance never received a context through init.
			if (this.mContext == null) {
				return null;
			}
			init(this.mContext);
		}
		
		ModifySharedPreferencesImpl msp = null;
		// A key mapped to null falls through, so a fresh impl is created and stored for it.
		if(sMap.containsKey(fileName)) {
			msp = sMap.get(fileName);
			if(msp != null) {
				return msp;
			}
		}
		
		msp = new ModifySharedPreferencesImpl(this.mContext, fileName);
		sMap.put(fileName, msp);
		
		return msp;
	}
	
	public void releaseSpecifySharedPreferencesImpl(String fileName) {
		if (sMap != null && sMap.containsKey(fileName)) {
			// The entry is cleared before it is removed from the map.
			sMap.get(fileName).clear();
			sMap.remove(fileName);
		}
	}
	
	public void releaseManager() {
		LogPrinter.print(TAG, "releaseManager");
		if (sMap == null) {
			sSingleton.releaseInstance();
			return;
		}
		
		// Each value is set to null before the map itself is dropped.
		if (sSingleton.getInstance() != null) {
			Set<String> keySet = sMap.keySet();
			for (String key : keySet) {
				sMap.put(key, null);
			}
			
			sMap = null;
			sSingleton.releaseInstance();
		}
	}
	
	public static class ContextNullException extends Exception {
		private static final long serialVersionUID = 1L;

		public ContextNullException(String message) {
            super(message);
        }
	}	
}
