/*
 * Decides whether the process runs as the user whose id is stored in UserHandle's hidden
 * XSPACE_USER_ID field. It compares the current user id, obtained by reflection on
 * UserHandle.myUserId, against that field. Both lookups are done by reflection, and the results
 * are memoized in static fields, so later calls only log and return.
 */
package app.badge.debug;

import android.content.Context;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XSpaceUtils {
    public static int cachedUserId;
    /**
     * Sentinel for "no id found", compared against both the current id and the XSpace id.
     */
    public static int invalidUserId = -1;
    public static Method myUserIdMethod;
    public static int xSpaceUserId = -1;
    public static boolean privacyCheckDone;
    public static boolean privacyFileManager;
    public static boolean xSpaceUserIdResolved;

    public static boolean isPrivacyFileManager(Context context) {
        boolean isXSpaceUser = false;
        // Once computed, the answer is fixed for the life of the process, even a false one
        // produced while the XSpace id was still unresolved.
        if (privacyCheckDone) {
            LogUtils2.logDebug("VVXSpaceUtils", "isPrivacyFileManager:" + privacyFileManager);
            return privacyFileManager;
        }
        Integer currentUserId = getCurrentUserId();
        if (currentUserId == null || currentUserId.intValue() == invalidUserId) {
            // Fall back to the user id encoded in the application uid
            currentUserId = Integer.valueOf(Math.max(context.getApplicationInfo().uid / 100000, 0));
            LogUtils2.logInfo("VVXSpaceUtils", "==isPrivacyFileManager==currentUserId:" + currentUserId);
        } else {
            LogUtils2.logInfo("VVXSpaceUtils", "==isPrivacyFileManager==currentUserId:" + currentUserId);
        }
        // An unresolved XSpace id is -1, and both sources of the current id (the fallback is at
        // least 0) make a match unlikely, so the result is then false.
        if (currentUserId.intValue() == getXSpaceUserId()) {
            isXSpaceUser = true;
        }
        privacyFileManager = isXSpaceUser;
        privacyCheckDone = true;
        LogUtils2.logDebug("VVXSpaceUtils", "isPrivacyFileManager:" + privacyFileManager);
        return privacyFileManager;
    }

    public static int getXSpaceUserId() {
        // Only a successful lookup is cached, so a failed one repeats the reflection on every
        // call.
        if (xSpaceUserIdResolved) {
            LogUtils2.logDebug("VVXSpaceUtils", "getXSpaceUserId:" + xSpaceUserId);
            return xSpaceUserId;
        }
        int userId = invalidUserId;
        try {
            Field field = ReflectUtils.findField(UserHandle.class, "XSPACE_USER_ID");
            if (field != null) {
                field.setAccessible(true);
                // The field is static, so it is read with a null receiver. A missing field, denied
                // access or a non-int value leaves userId at -1.
                userId = ((Integer) field.get((Object) null)).intValue();
            }
        } catch (Exception e) {
            LogUtils2.logError("VVXSpaceUtils", "getXSpaceUserId error:" + e.getMessage());
        }
        if (userId != invalidUserId) {
            xSpaceUserIdResolved = true;
            xSpaceUserId = userId;
        }
        LogUtils2.logDebug("VVXSpaceUtils", "getXSpaceUserId:" + xSpaceUserId);
        return userId;
    }

    public static Integer getCurrentUserId() {
        Integer num = null;
        try {
            if (myUserIdMethod == null) {
                // The Method handle is looked up once and cached. Null is returned if reflection
                // fails or the result is not an Integer.
                myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId", new Class[0]);
            }
            myUserIdMethod.setAccessible(true);
            Object result = myUserIdMethod.invoke((Object) null, new Object[0]);
            if (result instanceof Integer) {
                num = (Integer) result;
            }
        } catch (Exception e) {
            LogUtils2.logError("VVXSpaceUtils", "getUserId error = ", e);
        }
        LogUtils2.logDebug("VVXSpaceUtils", "getCurrentUserId:" + num);
        return num;
    }
}
