/*
 * Debug logging gated by the "persist.sys.log.ctrl" system property being "yes", read once when
 * the class loads.
 */
package com.vivo.upgradelibrary.log;

import android.util.Log;

import com.vivo.upgradelibrary.utils.SystemUtils;

public class LogPrinter {
	public static boolean sLog = SystemUtils.getSystemProperties("persist.sys.log.ctrl", "no").equals("yes");

	private final static String PROJRCT_TAG = "icupgrade";

	public static int RESERVED_CHAR_NUM = 20;

	/**
	 * Writes a single object to standard output rather than to the Android log.
	 */
	public static void print(Object obj) {
		if (sLog) {
			if (obj == null) {
				System.out.println("----null---");
			} else {
				System.out.println(obj);
			}
		}
	}
	
	public static void printStack() {
		if (sLog) {
			Thread t = Thread.currentThread();
			StackTraceElement[] trace = t.getStackTrace();
			for (StackTraceElement stet : trace) {
				print(stet);
			}
		}
	}

	/**
	 * Joins the arguments with a trailing space after each one and logs them at info level; calls
	 * such as print(TAG, msg) resolve here.
	 */
	public static void print(Object... obj) {
		if (sLog) {
			if (obj == null) {
				System.out.println("----null[]---");
			} else {
				int len = obj.length;
				// Presizes the builder at twenty characters per argument.
				StringBuilder sb = new StringBuilder(RESERVED_CHAR_NUM * len);
				for (Object obj1 : obj) {
					sb.append(obj1).append(" ");
				}
				Log.i(PROJRCT_TAG, sb.toString());
			}
		}
	}
}
