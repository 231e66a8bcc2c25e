/*
 * Runs one HTTP GET query on its own thread and posts the outcome to a handler. run() first builds
 * the full URL from collected request parameters. For the system-update and self-update endpoints
 * it also encrypts that URL when the security component is initialised. It then tries the GET up
 * to three times, parses the body and sends a Message whose what is the final QueryState ordinal
 * and whose arg1 is the query token. stopQueryThread may be called from another thread; it only
 * sets an atomic flag that ends the retry loop and turns a finished request into QUIT, which sends
 * nothing.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.security.SecurityCipher;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.NetworkConnectivityException;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryNetThread extends Thread {

	public static final String TAG = "QueryNetThread";

	// 传入参数
	private String mUrl = null;

	private Context mContext = null;

	private boolean mSupportPatch = false;

	private boolean mCheckByUser = false;

	/**
	 * Raw flag bits from the flags constructor, copied onto AppUpdateInfo.modeFlag after parsing;
	 * stays 0 with the boolean constructors.
	 */
	private int mFlags = 0;

	// 请求参数
	private CollectNetRequestParamsManager.RequestType mRequestType = null;

	//查询的唯一标识符
	private int mToken = -1;

	/**
	 * Receives the result message; when null, as with the second constructor, sendMessage posts
	 * nothing.
	 */
	private Handler mQuitHandler;

	// str response
	private String mResponseRawData;

	// obj response
	private Object mResponseObj;

	/**
	 * Set to START, then FAILED, QUIT or DONE by tryToDoGetRequest; handleQueryDone turns DONE
	 * into PRASE_DONE or FAILED before the message is built, and handleRequestState resets it to
	 * null.
	 */
	private QueryState mState;

	// set when the query is asked to stop
	private AtomicBoolean mStopFlag = new AtomicBoolean(false);

	// 请求失败的时候重试次数
	private static final int DEFAULT_TRY_NUM = 3;

	/**
	 * Counts total attempts including the first, so a server that keeps answering non-200 is
	 * called three times.
	 */
	private int mTryNums = DEFAULT_TRY_NUM;

	private static final int HTTP_OK = 200;

	//是否预先加密过	
	private boolean mHasEncrypt;

	// Thread state
	// Init and start
	// done
	// request failed
	// praseData
	// quit
	public enum QueryState {
		/**
		 * The ordinals travel as Message.what and are compared against these constants by the
		 * receiving handler, so reordering them changes what it matches.
		 */
		START, DONE, FAILED, PRASE_DONE, QUIT
	}

	public QueryNetThread(Context context, String url, CollectNetRequestParamsManager.RequestType type,
			Handler quitHandler, boolean supportPatch, boolean checkByUser, int token) throws NetworkConnectivityException {
		mResponseObj = null;
		mResponseRawData = null;
		mStopFlag = new AtomicBoolean(false);
		mUrl = url;
		mContext = context;
		mQuitHandler = quitHandler;
		mRequestType = type;
		mSupportPatch = supportPatch;
		mCheckByUser = checkByUser;
		mToken = token;
		if (mContext == null || mRequestType == null) {
			throw new NullPointerException("QueryNetThread context RequestType can't be null");
		}
		// Connectivity is checked at construction, so a caller gets NetworkConnectivityException
		// before any thread is started.
		NetWorkHelperUtils.checkNetwork(mContext);
	}

	public QueryNetThread(Context context, String url, CollectNetRequestParamsManager.RequestType type,
			boolean supportPatch, boolean checkByUser) throws NetworkConnectivityException {
		this(context, url, type, null, supportPatch, checkByUser, -1);
	}

	/**
	 * Only the URL and context are kept; looper and listener are not stored, mRequestType stays
	 * null so the URL is sent as given, and with no handler no message is posted.
	 */
	public QueryNetThread(Context context, String url, Looper looper, QueryNetThreadFactory.OnQueryListener listener)
			throws NetworkConnectivityException {
		mUrl = url;
		mContext = context;
		if (mUrl == null || mContext == null) {
			throw new NullPointerException("QueryNetThread context url can't be null");
		}
		NetWorkHelperUtils.checkNetwork(mContext);
	}

	public QueryNetThread(Context context, String url, CollectNetRequestParamsManager.RequestType type,
			Handler quitHandler, int flags, int token) throws NetworkConnectivityException {
		mContext = context;
		mUrl = url;
		mQuitHandler = quitHandler;
		mRequestType = type;
		// The flag bits set patch support and user-triggered checking; the factory tests the same
		// user bit to decide whether a running query may be replaced.
		mSupportPatch = UpgrageModleHelper.containsFlag(flags, 2);
		mCheckByUser = UpgrageModleHelper.containsFlag(flags, 67108864);
		mFlags = flags;
		mToken = token;
		if (mContext == null || mRequestType == null) {
			throw new NullPointerException("QueryNetThread context RequestType can't be null");
		}
		NetWorkHelperUtils.checkNetwork(mContext);
	}

	/**
	 * Asks the running query to stop; the retry loop checks the flag.
	 */
	public void stopQueryThread() {
		if (mStopFlag != null) {
			mStopFlag.set(true);
			LogPrinter.print(TAG, "stopQueryThread", "mStopFlag is set");
		}
	}

	@Override
	public void run() {
		// The order matters: the request sets mState, handleRequestState reads it to pick the
		// message, and release clears references only after that message is posted.
		tryToDoGetRequest();
		handleRequestState();
		release();
	}

	public int getToken() {
		return mToken;
	}

	private void tryToDoGetRequest() {
		mState = QueryState.START;

		if (mRequestType != null) {
			// The bare URL is replaced once, before the retries, by the combined and possibly
			// encrypted URL, so every attempt reuses it.
			mUrl = getUrl(mUrl);
		}
		int tryTimes = 0;
		// At least one attempt always happens; the stop flag is only checked between attempts, so
		// a request already in flight runs to completion.
		do {
			tryTimes++;
			mResponseRawData = doHttpGetRequest();
			LogPrinter.print(TAG, "tryToDoGetRequest tryTimes:" + tryTimes,
					"ResponseRawData:", mResponseRawData == null ? "null" : "not null"
					, " thread id:", this.getId());
		} while (mResponseRawData == null && tryTimes < mTryNums && !mStopFlag.get());
		// A null body takes precedence over the stop flag, so a stopped query that also failed
		// reports FAILED; a stop after a successful body gives QUIT.
		if (mResponseRawData == null) {
			// Request failed
			mState = QueryState.FAILED;
		} else if (mStopFlag.get()) {
			// User canceled
			mState = QueryState.QUIT;
		} else {
			// Begin praser
			mState = QueryState.DONE;
		}
	}

	private String doHttpGetRequest() {
		LogPrinter.print(TAG, "doHttpGetRequest start", "url:", mUrl);
		HttpURLConnection conn = null;
		try {
			// Exceptions from connecting or reading are caught below, and the field is returned
			// instead; inside the retry loop that value is null, because the loop only repeats
			// after a null result.
			conn = DefaultUrlConnectionHelper.getURLConnection(mUrl);
			int responseCode = conn.getResponseCode();
			LogPrinter.print(TAG, "doHttpGetRequest responseCode =", responseCode,
					" thread id:", this.getId());
			if (responseCode != QueryNetThread.HTTP_OK) {
				LogPrinter.print(TAG, "doHttpGetRequest response code not ok, return null");
				return null;
			}
			mResponseRawData = DefaultUrlConnectionHelper.getResponseData(conn);
		} catch (Exception e) {
			e.printStackTrace();
			LogPrinter.print(TAG, "doHttpGetRequest Exception");
		} finally {
			if (conn != null) {
				// This runs on every path, including the early return for a non-200 code.
				conn.disconnect();
			}
			LogPrinter.print(TAG, "doHttpGetRequest:", mResponseRawData);
		}
		return mResponseRawData;
	}

	private void handleRequestState() {
		LogPrinter.print(TAG, "handleRequestState", mState);
		// FAILED posts a null result, DONE parses and then posts, and QUIT posts nothing, so the
		// listener of a stopped query is never called from here.
		switch (mState) {
		case FAILED:
			sendMessage(null, mToken);
			break;
		case DONE:
			handleQueryDone();
			break;
		case QUIT:
			LogPrinter.print(TAG, "handleRequestState", "query stopped");

		default:
			break;
		}
		mState = null;
		mRequestType = null;
	}

	private void handleQueryDone() {
		mResponseObj = JsonPraserManager.parseData(mContext, mRequestType, mResponseRawData, mHasEncrypt);
		// 解析失败了
		if (mResponseObj == null) {
			// A null parse result becomes FAILED, so the receiver handles it as a failed query
			// rather than as a done query with no data.
			mState = QueryState.FAILED;
		} else {
			switch (mRequestType) {
			case QueryAppUpdateServer:
				// App-update results carry the query's user mode and flag bits to whoever receives
				// them.
				if (mResponseObj != null && mResponseObj instanceof JsonPraserManager.AppUpdateInfo) {
					((JsonPraserManager.AppUpdateInfo)mResponseObj).userMode = mCheckByUser;
					((JsonPraserManager.AppUpdateInfo)mResponseObj).modeFlag = mFlags;
				}
				break;

			default:
				break;
			}
			mState = QueryState.PRASE_DONE;
		}

		sendMessage(mResponseObj, mToken);
	}

	private void sendMessage() {
		sendMessage(null);
	}

	private void sendMessage(Object obj) {
		sendMessage(obj, -1);
	}

	private void sendMessage(Object obj, int queryToken) {
		if (mQuitHandler != null) {
			// The delay of 0 queues the message on the handler's looper, so the result is handled
			// on that thread, not on this one.
			Message msg = mQuitHandler.obtainMessage(mState.ordinal(), obj);
			msg.arg1 = queryToken;
			mQuitHandler.sendMessageDelayed(msg, 0);
		}
	}

	private String getUrl(String url) {
		// The request type gives updateType: app update 1, system update 0, any other type -1; it
		// is passed to parameter collection with the patch and user flags.
		int updateType = -1;
		if (mRequestType == CollectNetRequestParamsManager.RequestType.QueryAppUpdateServer) {
			updateType = 1;
		} else if (mRequestType == CollectNetRequestParamsManager.RequestType.QuerySystemUpdateServer) {
			updateType = 0;
		}
		Map<String, String> reqParams = CollectNetRequestParamsManager.collectParams(mRequestType, mContext, updateType,
				mSupportPatch, mCheckByUser);
		CombineUrl cu = new CombineUrl(url, reqParams);
		String combineUlr = cu.getCombineUrl();

		// An exact match with SYSTEM_UPDATE goes through getSysUpUrl, and a prefix match with
		// SELF_UPDATE goes through getEncryptUrl; any other URL stays as combined and mHasEncrypt
		// keeps its current value.
		if (url != null) {
			// Update to new system update url
			if (UpgradeModleConfig.getInstance().SYSTEM_UPDATE != null
					&& url.equals(UpgradeModleConfig.getInstance().SYSTEM_UPDATE)) {
				combineUlr = getSysUpUrl(combineUlr);
			} else if (UpgradeModleConfig.getInstance().SELF_UPDATE != null
					&& url.startsWith(UpgradeModleConfig.getInstance().SELF_UPDATE)) {
				combineUlr = getEncryptUrl(combineUlr);
			}
		}

		return combineUlr;
	}

	private String getSysUpUrl(String combineUlr) {		
			String result = combineUlr;
			// mHasEncrypt is reset first and becomes true only when the cipher returns a non-null
			// string that differs from its input.
			mHasEncrypt = false;

			SecurityCipher sc = null;
			// If security isn't initialised, encoding throws, or the result is unchanged, the URL
			// is rebuilt from SYSTEM_UPDATE_OLD through getUrl, which collects parameters again.
			boolean valid = VivoUpgradeBuriedPointHandlerThread.isSecurityInit;
			if (valid) {
				sc = new SecurityCipher(UpgrageModleHelper.getContext());
				try {
					String cipResult = sc.encodeUrl(combineUlr);
					if (cipResult != null && combineUlr != null && !cipResult.equals(combineUlr)) {
						result = cipResult;
						mHasEncrypt = true;
					} else {
						LogPrinter.print(TAG, "getSysUpUrl error 1");
						result = getUrl(UpgradeModleConfig.getInstance().SYSTEM_UPDATE_OLD);
					}
				} catch (Throwable e) {
					LogPrinter.print(TAG, "getSysUpUrl() encode url failed, return original url.",
							e);
					result = getUrl(UpgradeModleConfig.getInstance().SYSTEM_UPDATE_OLD);
				}
			} else {
				LogPrinter.print(TAG, "getSysUpUrl error 2");
				result = getUrl(UpgradeModleConfig.getInstance().SYSTEM_UPDATE_OLD);
			}
			return result;
	}

	private String getEncryptUrl(String raw) {
		mHasEncrypt = false;

		SecurityCipher sc = null;
		boolean valid = VivoUpgradeBuriedPointHandlerThread.isSecurityInit;
		// Unlike getSysUpUrl, every failure here keeps the unencrypted combined URL instead of
		// switching endpoints.
		if (valid) {
			sc = new SecurityCipher(UpgrageModleHelper.getContext());
			try {
				String cipResult = sc.encodeUrl(raw);
				if (cipResult != null && raw != null && !cipResult.equals(raw)) {
					raw = cipResult;
					mHasEncrypt = true;
				} else {
					LogPrinter.print(TAG, "getEncryptUrl() error");
				}
			} catch (Throwable e) {
				LogPrinter.print(TAG, "getEncryptUrl() encode url failed, return original url.", e);
			}
		}
		return raw;
	}

	private void release() {
		// The references are dropped once the message is posted; a Thread cannot be started twice,
		// so these fields are not read again.
		mUrl = null;
		mContext = null;
	}
}
