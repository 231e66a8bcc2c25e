/*
 * Turns a throwable into a short one-line string for warn reports.
 */
package c.e.a.h.n.warning;

/**
 * Throwable's Utils for warn report
 */
public final class ThrowableUtil {

	public static String formatThrowable(final Throwable e) {
		final String errName;
		if (e != null) {
			String throwableName = e.getClass().getName();
			String throwableMsg = e.getMessage();
			String causeMsg;
			if (throwableMsg != null && throwableMsg.length() > 100) {
				throwableMsg = throwableMsg.substring(0, 100);
			}
			Throwable throwableCause = e.getCause();
			if (throwableCause != null) {
				causeMsg = throwableCause.getMessage();
				if (causeMsg != null && causeMsg.length() > 100) {
					causeMsg = causeMsg.substring(0, 100);
				}
			} else {
				causeMsg = "@null";
			}
			// A null message or cause message prints as "null" through concatenation, and a
			// missing cause prints as "@null".
			errName = throwableName + ": " + throwableMsg + " Caused by: " + causeMsg;
		} else {
			// A null throwable yields an empty string, never null.
			errName = "";
		}
		return errName;
	}

}
