/*
 * Downloads one update package over HTTP into a private temp file and then copies it to the
 * configured download directory. run() is the entry point: it sets the thread priority, checks
 * that the target path stays inside the download directory, and skips the download when an
 * existing target passes the Md5Task check. Otherwise executeDownload() follows redirects,
 * optionally resumes with a Range header, and hands the response to transferData(), which streams
 * into the temp file and reports progress through the callback. The temp file persists between
 * runs only when resuming is enabled.
 */
package com.vivo.upgradelibrary.download;

import android.content.Context;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.upmode.Md5Task;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public class MiniDownloadRunnable {
	private static final String TAG = "MiniDownloadThread";
	private static final int DEFAULT_TIMEOUT = 45 * 1000;
	private static final int BUFFER_SIZE = 8192;

	/** Status code for the Http Code Partial Content. */
	private static final int HTTP_PARTIAL = 206;

	/** Status code for the Http Code Range Not Satisfiable. */
	private static final int HTTP_RANGE_ERROR = 416;

	/** Status code for the Http Code Temporary Redirect. */
	private static final int HTTP_TEMP_REDIRECT = 307;

	/**
	 * The maximum number of redirections.
	 */
	private static final int MAX_REDIRECTS = 3;

	/** Status code for the Http Code See Other. */
	private static final int HTTP_SEE_OTHER = 303;

	/** Status code for the Http Code Moved Permanently. */
	private static final int HTTP_MOVED_PERM = 301;

	/** Status code for the Http Code Found. */
	private static final int HTTP_MOVED_TEMP = 302;
	private static final int HTTP_OK = 200;

	private static final String TEMP_DIR = "downloadopt";
	private static final String TEMP_PRE = "uppre-";
	/**
	 * Application context, so holding this object for a whole download does not pin an Activity.
	 */
	private final Context mContext;
	private final String mUrl;
	private final File mTargetFile;
	private final File mTempFile;
	private final boolean mNeedContinue;
	private final DownloadProgressCallback mCallback;
	private JsonPraserManager.AppUpdateInfo mAppUpdateInfo;
	/**
	 * 通过构造函数传入的下载超时时间，@see{@link DEFAULT_TIMEOUT} 如果不为正值则为默认。
	 */
	private int mTimeOut = DEFAULT_TIMEOUT;
	/**
	 * -1 means no explicit priority was set, so run() falls back to background priority.
	 */
	private int mThreadPriority = -1;

	/**
	 * Implemented by the caller to receive progress and to stop the transfer; isCanceled is polled
	 * before every buffer read.
	 */
	public static interface DownloadProgressCallback {

		/**
		 * notifyDownload downloadedBytes
		 *
		 * @param downloadedBytes
		 *            downloadedBytes
		 * @param length
		 *            the bytes has read length
		 */
		public void onDownload(long downloadedBytes, int length) throws DownloadAsyncTask.SDLowSizeException;

		public boolean isCanceled();
	}

	/**
	 * @param context
	 *            the context
	 * @param url
	 *            the download url
	 * @param appUpdateInfo
	 *            the appinfo
	 * @param timeOut
	 *            the connect and read timeout of sockets
	 * @param callback
	 *            the callback
	 * @param needContinue
	 *            need continue the download task
	 */
	public MiniDownloadRunnable(Context context, String url, JsonPraserManager.AppUpdateInfo appUpdateInfo, int timeOut,
			DownloadProgressCallback callback, boolean needContinue) {
		mContext = context.getApplicationContext();
		mUrl = url;
		mAppUpdateInfo = appUpdateInfo;
		if (timeOut > 0) {
			mTimeOut = timeOut;
		}
		// The file name comes from the update info, so run() validates it with isInDirectory
		// before any write.
		String targetFilePath = UpgradeModleConfig.DOWNLOAD_FILE_PATH + mAppUpdateInfo.filename;
		mTargetFile = new File(targetFilePath);
		// The temp name is keyed on the update info's durl, not on the url parameter, so redirects
		// or changed request URLs still resume the same file.
		mTempFile = getDownloadTempFile(mContext, mAppUpdateInfo.durl);
		LogPrinter.print(TAG, "tempUrl " + mUrl);
		mCallback = callback;
		mNeedContinue = needContinue;
	}

	public void setThreadPriority(int priority) {
		mThreadPriority = priority;
	}

	/**
	 * Bytes already saved for a resumable download of the given url; this is 0 when no temp file
	 * exists.
	 */
	public static long getDownloadedSize(Context context, String url) {
		return getDownloadTempFile(context, url).length();
	}

	private static File getDownloadTempFile(Context context, String url) {
		File tempPath = new File(context.getFilesDir(), TEMP_DIR);
		// The name is "uppre-" plus the absolute hash of the url; a hash of -5 gives "uppre-5".
		return new File(tempPath, TEMP_PRE + Math.abs(url.hashCode()));
	}

	public void run() throws Exception {

		LogPrinter.print(TAG, "start download " + mTargetFile + " in thread " + android.os.Process.myTid());
		if (this.mThreadPriority > -1) {
			android.os.Process.setThreadPriority(this.mThreadPriority);
		} else {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}
		try {
			// Canonical paths make a name such as "../x" resolve outside the directory, and that
			// name is rejected here.
			if (!isInDirectory(mTargetFile, UpgradeModleConfig.DOWNLOAD_FILE_PATH)) {
				throw new IOException("invalid file name " + mAppUpdateInfo.filename);
			}
			if (mTargetFile.exists()) {
				Md5Task checkMd5Task = new Md5Task(Md5Task.Mode.CHECK_MD5);
				String result = checkMd5Task.doInBackground(mTargetFile.getAbsolutePath(), mAppUpdateInfo.md5,
						mAppUpdateInfo.patchProperties == null ? null
								: Long.toString(mAppUpdateInfo.patchProperties.patchMd5Hash),
						mContext.getApplicationInfo().sourceDir);
				LogPrinter.print(TAG, "file already exists in " + mTargetFile + " md5 " + result);
				// A non-null result means the existing file was accepted, so no network request is
				// made; otherwise the file is removed and downloaded again.
				if (result != null) {
					return;
				} else {
					mTargetFile.delete();
				}
			}
			if (executeDownload()) {
				// The temp copy is no longer needed once transferData has copied it to the target.
				mTempFile.delete();
				LogPrinter.print(TAG, "download success, delete temp file.");
			} else {
				LogPrinter.print(TAG, "download failed.");
			}
		} catch (Exception e) {
			LogPrinter.print(TAG, "download failed of " + e, e);
			throw e;
		} finally {

			LogPrinter.print(TAG, "download finished " + mTargetFile + " in thread " + android.os.Process.myTid());
			// Without resume support, a partial temp file is useless, so it is removed even after
			// a failure or cancel.
			if (!mNeedContinue) {
				if (mTempFile.exists()) {
					mTempFile.delete();
				}
			}
		}
	}

	/**
	 * Downloads into the temp file, following up to {@link #MAX_REDIRECTS} redirects.
	 *
	 * @return true if the download completed and was copied to the target file
	 * @throws Exception
	 */
	private boolean executeDownload() throws Exception {
		HttpURLConnection conn = null;
		int redirectionCount = 0;
		cleanPurgeableFiles();
		URL url = new URL(mUrl);
		// The post-increment allows three requests in total: the original plus two followed
		// redirects, after which the method returns false.
		while (redirectionCount++ < MAX_REDIRECTS) {
			try {
				conn = (HttpURLConnection) url.openConnection();
				// Redirects are handled manually so the Range header and the attempt limit apply
				// to each hop.
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(mTimeOut);
				conn.setReadTimeout(mTimeOut);
				if (mNeedContinue && mTempFile.exists()) {
					long currentBytes = mTempFile.length();
					// For a 1000-byte temp file this sends "bytes=1000-", asking only for the
					// remainder.
					conn.addRequestProperty("Range", "bytes=" + currentBytes + "-");
					LogPrinter.print(TAG,
							"continue download " + mTempFile + " current bytes is " + currentBytes);
				}
				if (!mNeedContinue || mTempFile.isDirectory()) {
					mTempFile.delete();
				}
				if (!mTempFile.exists()) {
					if (mTempFile.getParentFile() != null) {
						mTempFile.getParentFile().mkdirs();
					}
					// Guarantees the temp file exists so transferData can open it and read its
					// length.
					mTempFile.createNewFile();
				}
				int responseCode = conn.getResponseCode();
				LogPrinter.print(TAG,
						"get ResponseCode " + responseCode + " redirectionCount " + redirectionCount);
				switch (responseCode) {
				case HTTP_OK:
					// A 200 reply carries the whole body, so the temp file is overwritten rather
					// than appended to.
					return transferData(conn,false);
				case HTTP_PARTIAL:
					// A 206 reply is treated as an error when the download was not started as a
					// resume.
					if (!mNeedContinue) {
						LogPrinter.print(TAG, "Expected OK, but received partial");
						return false;
					}
					return transferData(conn,true);

				case HTTP_MOVED_PERM:
				case HTTP_MOVED_TEMP:
				case HTTP_SEE_OTHER:
				case HTTP_TEMP_REDIRECT:
					// Follow the redirect location and retry
					final String location = conn.getHeaderField("Location");
					// Resolving against the current URL handles relative Location values.
					url = new URL(url, location);
					LogPrinter.print(TAG, "redirect url to " + url);
					continue;
				case HTTP_RANGE_ERROR:
					LogPrinter.print(TAG, conn.getResponseMessage(), ", delete temp file.");
					// The stored offset was rejected, so the temp file is removed for a fresh
					// start next time; the case then falls through to return false.
					mTempFile.delete();
				default:
					return false;
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return false;
	}

	/**
	 * Writes the response body into the temp file and copies it to the target file when complete.
	 *
	 * @param conn
	 * @param append
	 * @throws Exception
	 */
	private boolean transferData(HttpURLConnection conn,boolean append) throws Exception {
		LogPrinter.print(TAG, "start transferData "+append);
		InputStream in = null;
		OutputStream out = null;
		boolean isSuccess = false;
		try {
			in = conn.getInputStream();
			// When append is false, opening the stream truncates the file, so the length read just
			// below starts at 0; when append is true, it starts at the resumed size.
			out = new FileOutputStream(mTempFile, append);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			long fileWrittenLength = mTempFile.length();
			// A canceled transfer leaves the loop with isSuccess false, keeping the partial temp
			// file for a later resume when resuming is enabled.
			while (mCallback == null || (!mCallback.isCanceled())) {
				count = in.read(buffer);
				if (count == -1) {
					// End of stream: the complete temp file is copied to the target, and only then
					// is success reported.
					copyFile(mTempFile, mTargetFile);
					isSuccess = true;
					break;
				}
				out.write(buffer, 0, count);
				fileWrittenLength += count;
				if (mCallback != null) {
					// Passes the running total and this chunk's size; a thrown SDLowSizeException
					// stops the transfer and propagates out of run().
					mCallback.onDownload(fileWrittenLength, count);
				}
			}
		} finally {
			if (in != null) {
				closeSilently(in);
			}
			if (out != null) {
				closeSilently(out);
			}
		}
		return isSuccess;
	}

	private void closeSilently(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static boolean isInDirectory(File file, String baseDir) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		// A trailing separator is added so "/data/dl" does not match "/data/dl2/file".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public static void copyFile(File source, File dest) throws IOException {
		FileChannel in = null, out = null;
		try {
			if (!dest.exists()) {
				if (dest.getParentFile() != null) {
					dest.getParentFile().mkdirs();
				}
				dest.createNewFile();
			}
			in = new FileInputStream(source).getChannel();
			// Opening the output stream truncates any existing destination before the copy.
			out = new FileOutputStream(dest).getChannel();
			in.transferTo(0, in.size(), out);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	private void cleanPurgeableFiles() {
		File tempPath = new File(mContext.getFilesDir(), TEMP_DIR);
		if (tempPath != null && tempPath.exists() && tempPath.isDirectory()) {
			File[] files = tempPath.listFiles();
			if (files == null) {
				return;
			}
			File pathTempFile = mTempFile;
			if (tempPath != null) {
				for (File file : tempPath.listFiles()) {
					if (file != null) {
						String fileName = file.getName();
						String pathName = pathTempFile.getName();
						// Deletes every other "uppre-" temp file, so only the current download's
						// partial data survives.
						if (fileName.startsWith(TEMP_PRE) && (!fileName.equals(pathName))) {
							file.delete();
							LogPrinter.print(TAG, "cleanPurgeableFiles " + fileName);
						}
					}
				}
			}
		}
	}
}
