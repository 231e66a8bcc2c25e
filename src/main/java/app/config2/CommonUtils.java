/*
 * Shared helpers: a worker-count constant derived from the number of cores, closing that tolerates
 * null, and names for numeric mode codes.
 */
package app.config2;

import java.io.Closeable;
import java.io.IOException;

import app.log.Logger;

public class CommonUtils {

	public static final int CPU_COUNT = Runtime.getRuntime()
		.availableProcessors();

	// 线程池大小限制在 2-4 之间
	public static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

	public static final void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			if (Logger.enabled) {
				Logger.error("CommonUtils", "closeIO", e);
			}
		}
	}

	public static String getModeName(int mode) {
		String modeName = "unKnow";
		switch (mode) {
		case 101:
			modeName = "trace";
			break;
		case 102:
			modeName = "single";
			break;
		case 103:
			modeName = "monitor";
			break;
		case 104:
			modeName = "warn";
			break;
		default:
			break;
		}
		return modeName;
	}

}
