/*
 * Records HTTP-related warnings and batches them into "00009|065" events. create returns the
 * shared no-op builder when reporting is disabled. Otherwise it returns an HttpWarnEvent tied to
 * the request's callback cache, app id, url and event count. A caller picks a setter, which fixes
 * the warning type and its fields, and getType serialises the record to a JSON string. toEvents
 * later merges stored records, fifty per event.
 */
package c.e.a.h.n.warning;

import app.db.DbEntity;
import app.event.AnalyticsEvent;
import app.http.call.Request2;
import app.warn.CacheEntry;
import app.warn.EventCache;
import app.warn.WarnEvent;
import app.warn.WarnSource;
import app.log.Logger;
import security.crypto.ParamsSecurityCipher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http 相关告警
 * 00009|065
 */
public class WarnReporter {
	
	public static final WarnBuilder NO_OP = new NoOpWarnReporter();

	public static WarnBuilder create(Request2 request, boolean enable) {
		if (!enable) {
			return NO_OP;
		}

		// request.getCallback() serves as the EventCache that receives this record.
		return new HttpWarnEvent(request.getCallback(), request.getAppId(),
				request.getUrl(), request.getEventCount());
	}

	@Deprecated
	public static WarnBuilder createLegacy(EventCache cache) {
		// The legacy record passes "0" in place of an app id and leaves appId, url, count, current
		// and securitySdk unset.
		return new HttpWarnEvent(cache);
	}

	public interface WarnBuilder extends WarnSource {

		WarnBuilder setSize(long bytes);

		WarnBuilder setSizes(long beforeBytes, long afterBytes);

		WarnBuilder setException(Throwable e);

		WarnBuilder setHttpError(int netType, int httpCode, Throwable e,
				long startTime, long useTime);

		WarnBuilder setNetError(int netType, Throwable e, long startTime,
				long useTime);

		WarnBuilder setResponse(int netType, int httpCode, String response);

	}

	/**
	 * http warn event
	 */
	public static class HttpWarnEvent extends CacheEntry implements WarnBuilder {

		// 告警类型
		public int type = -1;
		// 字节长度变化信息
		public long size = 0L;
		public long beforeSize = 0L;
		public long afterSize = 0L;
		// 错误返回
		public int httpCode = 0;
		/**
		 * Stays -1 unless setHttpError, setNetError or setResponse runs.
		 */
		public int netType = -1;
		public long startTime = 0L;
		public long useTime = 0L;
		// 错误信息
		public String exception;
		public String appId;
		public String url;
		public int count;
		/**
		 * Creation time in epoch milliseconds, set only by the four-argument constructor.
		 */
		public long current = 0L;
		public String securitySdk;
		public String response;

		public HttpWarnEvent(EventCache cache) {
			super(cache, true, "0", "00009|065");
		}

		public HttpWarnEvent(EventCache cache, String appId, String url, int count) {
			super(cache, true, appId, "00009|065");
			this.appId = appId;
			this.url = url;
			this.count = count;
			this.current = System.currentTimeMillis();
			try {
				// If reading the cipher SDK version throws, an empty string is stored so the
				// record is still built.
				securitySdk = ParamsSecurityCipher.getSdkVersion();
			} catch (Throwable throwable) {
				securitySdk = "";
				if (Logger.enabled) {
					Logger.warn("HttpWarn",
							"VivoSecurityCipher version is null!!");
				}
			}

		}

		@Override
		public WarnBuilder setSize(long size) {
			// Each setter overwrites type, so after several calls only the last one's fields reach
			// getType's JSON, though earlier values stay in their fields.
			this.type = 3;
			this.size = size;
			return this;
		}

		@Override
		public WarnBuilder setSizes(long beforeSize, long afterSize) {
			this.type = 1;
			this.beforeSize = beforeSize;
			this.afterSize = afterSize;
			return this;
		}

		@Override
		public WarnBuilder setException(Throwable throwable) {
			this.type = 2;
			this.exception = ThrowableUtil.formatThrowable(throwable);
			return this;
		}

		@Override
		public WarnBuilder setHttpError(int netType, int httpCode,
				Throwable throwable, long startTime, long useTime) {
			this.type = 4;
			this.netType = netType;
			this.httpCode = httpCode;
			this.exception = ThrowableUtil.formatThrowable(throwable);
			this.startTime = startTime;
			this.useTime = useTime;
			return this;
		}

		@Override
		public WarnBuilder setNetError(int netType, Throwable throwable,
				long startTime, long useTime) {
			this.type = 5;
			this.netType = netType;
			this.startTime = startTime;
			this.useTime = useTime;
			this.exception = ThrowableUtil.formatThrowable(throwable);
			return this;
		}

		@Override
		public WarnBuilder setResponse(int netType, int httpCode,
				String response) {
			this.type = 6;
			this.netType = netType;
			// The response is cut to its first 30 characters; null stays null.
			if (response != null && response.length() > 30) {
				response = response.substring(0, 30);
			}
			this.httpCode = httpCode;
			this.response = response;
			return this;
		}

		@Override
		public String getType() {
			// Common fields are written for every type, and a type still at -1 gets only those. If
			// a put throws, the error is logged and the JSON built so far is still returned.
			JSONObject json = new JSONObject();
			try {
				json.put("appId", appId);
				json.put("type", String.valueOf(type));
				json.put("url", url);
				json.put("count", String.valueOf(count));
				json.put("current", String.valueOf(current));
				json.put("securitySdk", securitySdk);
				switch (type) {
				case 1:
					json.put("beforeSize", String.valueOf(beforeSize));
					json.put("afterSize", String.valueOf(afterSize));
					break;
				case 2:
					json.put("exception", exception);
					break;
				case 3:
					json.put("size", String.valueOf(size));
					break;
				case 4:
					json.put("netType", String.valueOf(netType));
					json.put("httpCode", String.valueOf(httpCode));
					json.put("exception", String.valueOf(exception));
					json.put("startTime", String.valueOf(startTime));
					json.put("useTime", String.valueOf(useTime));
					break;
				case 5:
					json.put("netType", String.valueOf(netType));
					json.put("exception", String.valueOf(exception));
					json.put("startTime", String.valueOf(startTime));
					// Only type 5 divides useTime by 1000 before writing it, e.g. 2500 becomes
					// "2"; type 4 writes it unchanged.
					json.put("useTime", String.valueOf(useTime / 1000));
					break;
				case 6:
					json.put("netType", String.valueOf(netType));
					json.put("httpCode", String.valueOf(httpCode));
					json.put("response", response);
					break;
				}
			} catch (Exception e) {
				if (Logger.enabled) {
					Logger.error("HttpWarn", "toJsonString()", e);
				}
			}
			return json.toString();
		}

		@Override
		public List<AnalyticsEvent> toEvents(List<DbEntity> byneTypes) {
			// 每50个合并为一个事件
			final int max = 50;
			int size = byneTypes.size();
			int capacity = size % max + 1;
			List<AnalyticsEvent> results = new ArrayList<AnalyticsEvent>(capacity);
			JSONArray jsonArray = null;
			for (int i = 0; i < size; i++) {
				// A new array starts at each multiple of 50, and the previous one becomes an
				// event; e.g. 120 records give events of 50, 50 and 20.
				if (i % max == 0) {
					if (jsonArray != null) {
						results.add(buildEvent(jsonArray));
					}
					jsonArray = new JSONArray();
				}
				try {
					// A record whose content is not valid JSON is logged and skipped, so
					// error_count can fall below 50 for that batch.
					jsonArray.put(new JSONObject(byneTypes.get(i).getContent()));
				} catch (Exception e) {
					if (Logger.enabled) {
						Logger.debug("HttpWarn", "toWarnEvent() exception", e);
					}
				}

			}
			// An empty input leaves jsonArray null, so no event is built and the list is empty.
			if (jsonArray != null && jsonArray.length() > 0) {
				results.add(buildEvent(jsonArray));
			}
			return results;
		}

		public static WarnEvent buildEvent(JSONArray array) {
			Map<String, String> params = new HashMap<String, String>(2);
			// error_params carries the whole array as a JSON string and error_count its length.
			params.put("error_params", array.toString());
			params.put("error_count", String.valueOf(array.length()));
			return WarnEvent.create("00009|065", params);
		}
	}

	/**
	 * Shared builder used when reporting is disabled: every setter ignores its input, commitAll
	 * reports true and query returns an empty list.
	 */
	public static class NoOpWarnReporter implements WarnBuilder {

		@Override
		public WarnBuilder setSize(long bytes) {
			return this;
		}

		@Override
		public WarnBuilder setSizes(long beforeBytes, long afterBytes) {
			return this;
		}

		@Override
		public WarnBuilder setException(Throwable e) {
			return this;
		}

		@Override
		public WarnBuilder setHttpError(int netType, int httpCode,
				Throwable e, long startTime, long useTime) {
			return this;
		}

		@Override
		public WarnBuilder setNetError(int netType, Throwable e,
				long startTime, long useTime) {
			return this;
		}

		@Override
		public WarnBuilder setResponse(int netType, int httpCode, String response) {
			return this;
		}

		@Override
		public boolean commitAll() {
			return true;
		}

		@Override
		public List<AnalyticsEvent> query(boolean clear) {
			return Collections.emptyList();
		}

	}

}
