/*
 * Process-wide singleton that starts query threads and delivers their results to listeners on the
 * main thread. Each start takes a new token from an incrementing counter and first stops every
 * earlier query. It then registers a record keyed by the token that holds the state, flags, thread
 * and listener. The exception is a running user-triggered query: then nothing starts and null is
 * returned. Threads post to InnerHandler with the token in arg1; it ignores tokens whose record is
 * missing or stopped, otherwise calls the listener and releases the record. Records stay in the
 * map with their references cleared.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.NetworkConnectivityException;
import com.vivo.upgradelibrary.utils.PrinterHelperUtils;
import com.vivo.upgradelibrary.utils.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QueryNetThreadFactory {

	private static final String TAG = "QueryNetThreadFactory";

	/**
	 * Tokens start at 1 because of the pre-increment; sCurToken remembers the last started one for
	 * the priority check, and neither is reset when the factory is released.
	 */
	private static int sToken = 0;
	private static int NO_TOKEN = -1;
	private static int sCurToken = NO_TOKEN;

	public static final int QUERY_STATE_RUNNING = 0;
	public static final int QUERY_STATE_STOPPED = 1;
	public static final int QUERY_STATE_REMOVED = 2;
	public static final int QUERY_STATE_NONE = -1;

	private static final Singleton<QueryNetThreadFactory> sSingletonInstance = new Singleton<QueryNetThreadFactory>() {
		@Override
		protected QueryNetThreadFactory newInstance() {
			LogPrinter.print(TAG, "sSingletonInstance", "newInstance");
			return new QueryNetThreadFactory();
		}
	};

	/**
	 * Entries are never removed, only marked STOPPED or REMOVED and emptied of thread and
	 * listener.
	 */
	private Map<Integer, QueryNetThreadRecord> mThreads = new HashMap<Integer, QueryNetThreadRecord>();
	private Handler mHandler = null;

	private QueryNetThreadFactory() {
		init();
	}

	public static QueryNetThreadFactory getFactoryInstance() {
		return sSingletonInstance.getInstance();
	}

	public static QueryNetThread getQueryThreadInstance(Context context, String url,
			CollectNetRequestParamsManager.RequestType type, int flags, OnQueryListener listener)
			throws NetworkConnectivityException {
		// Null is returned both here and when a running user-triggered query blocks a new one.
		if (UpgrageModleHelper.isCleared()) {
			return null;
		}
		return sSingletonInstance.getInstance().createQueryThreadInstance(context, url, type, flags, listener);
	}

	public static void runQueryThread(Context context, String url, CollectNetRequestParamsManager.RequestType type,
			int flags, OnQueryListener listener) throws NetworkConnectivityException {
		if (UpgrageModleHelper.isCleared()) {
			return;
		}
		sSingletonInstance.getInstance().createQueryThreadInstance(context, url, type, flags, listener);
	}

	public static void releaseInstance() {
		sSingletonInstance.getInstance().stopAllQueryThread();
		sSingletonInstance.releaseInstance();
	}

	private void init() {
		mHandler = new InnerHandler(Looper.getMainLooper());
	}

	public class InnerHandler extends Handler {
		public InnerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogPrinter.print(TAG, "InnerHandler", "handleMessage");

			int token = msg.arg1;
			// The record is fetched before the stop check; isStopped handles a missing record by
			// treating it as stopped.
			QueryNetThreadRecord record = mThreads.get(token);

			if (UpgrageModleHelper.isCleared() || isStopped(token)) {
				return;
			} else if (record.listener != null) {
				if (msg.what == QueryNetThread.QueryState.FAILED.ordinal()) {
					record.listener.onQueryFailedListener(token);
				} else if (msg.what == QueryNetThread.QueryState.PRASE_DONE.ordinal()) {
					record.listener.onQueryDoneListener(msg.obj, token);
				}
				releaseThread(token);
			}

		}

		private boolean isStopped(int token) {
			QueryNetThreadRecord top = mThreads.get(token);
			return top == null || top.state == QUERY_STATE_STOPPED;
		}
	}

	private QueryNetThread createQueryThreadInstance(Context context, String url,
			CollectNetRequestParamsManager.RequestType type, int flags, OnQueryListener listener)
			throws NetworkConnectivityException {
		LogPrinter.print(TAG, "createQueryThreadInstance");
		QueryNetThread t = null;
		// a running user-triggered query is not replaced
		if (isCurrentThreadHigherPriority()) {
			t = null;
		} else {
			// Every earlier record loses its listener here, so afterwards only the new record can
			// receive callbacks.
			stopAllQueryThread();
			int token = produceToken();
			// If this throws NetworkConnectivityException, earlier queries are already stopped,
			// the token is used up, and nothing is registered, so sCurToken keeps its old value.
			t = new QueryNetThread(context, url, type, mHandler, flags, token);
			registerQueryThread(token, flags, t, listener);
			t.start();
			sCurToken = token;
		}
		return t;
	}

	public void stopAllQueryThread() {
		LogPrinter.print(TAG, "stopAllQueryThread");

		Collection<QueryNetThreadRecord> threads = mThreads.values();
		for (QueryNetThreadRecord record : threads) {
			QueryNetThread thread = record.obj;
			// Only alive, not yet stopped threads get the stop flag; every record, finished or
			// not, has its thread and listener cleared, so late messages find no listener.
			if (thread != null && record.state != QUERY_STATE_STOPPED && thread.isAlive()) {
				record.state = QUERY_STATE_STOPPED;
				thread.stopQueryThread();
			}
			releaseRecord(record);
		}
		PrinterHelperUtils.printMap(mThreads);
	}

	private boolean isCurrentThreadHigherPriority() {
		boolean ret = false;
		// For example, while a user-mode query with token 3 is RUNNING, a new request returns
		// null; once its result is handled, releaseThread marks it REMOVED and the next request
		// proceeds.
		if (sCurToken != NO_TOKEN && mThreads.containsKey(sCurToken)) {
			QueryNetThreadRecord top = mThreads.get(sCurToken);
			// currently running query was started in user mode
			if (top.state == QUERY_STATE_RUNNING
					&& UpgrageModleHelper.containsFlag(top.flags, 67108864)) {
				ret = true;
			}
		}
		return ret;
	}

	private void registerQueryThread(int token, int flags, QueryNetThread thread, OnQueryListener listener) {
		if (thread != null) {
			QueryNetThreadRecord record = new QueryNetThreadRecord(token, QUERY_STATE_RUNNING, flags, thread, listener);
			mThreads.put(token, record);
		}
	}

	private int produceToken() {
		return ++sToken;
	}

	public void releaseThread(int token) {
		QueryNetThreadRecord record = mThreads.get(token);
		if (record != null) {
			releaseRecord(record);

			// A STOPPED record keeps that state, so isStopped goes on rejecting its messages.
			if (record.state != QUERY_STATE_STOPPED) {
				record.state = QUERY_STATE_REMOVED;
			}
			LogPrinter.print(TAG, "releaseThread", record);
		}

	}

	private void releaseRecord(QueryNetThreadRecord record) {
		if (record != null) {
			record.listener = null;
			record.obj = null;
		}
	}

	public interface OnQueryListener {
		void onQueryDoneListener(Object result, int token);

		void onQueryFailedListener(int token);
	}

	public static class QueryNetThreadRecord {
		public int state;
		public QueryNetThread obj;
		public OnQueryListener listener;
		public int token;
		public int flags;

		public QueryNetThreadRecord(int t, int s, int f, QueryNetThread o, OnQueryListener l) {
			token = t;
			state = s;
			flags = f;
			obj = o;
			listener = l;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(30);
			sb.append(" token:").append(token);
			sb.append(" state:").append(getStateString(state));
			sb.append(" obj:").append(obj);
			return sb.toString();
		}

		/**
		 * Any value outside the four state constants yields null.
		 */
		public static String getStateString(int state) {
			String stateString = null;

			switch (state) {
			case QUERY_STATE_RUNNING:
				stateString = "QUERY_STATE_RUNNING";
				break;
			case QUERY_STATE_STOPPED:
				stateString = "QUERY_STATE_STOPPED";
				break;
			case QUERY_STATE_REMOVED:
				stateString = "QUERY_STATE_REMOVED";
				break;
			case QUERY_STATE_NONE:
				stateString = "QUERY_STATE_NONE";
				break;
			default:
				break;
			}

			return stateString;
		}
	}

}
