/*
 * Subclassing TypeToken keeps the HashMap<String, RefuseContactInfo> type at runtime so Gson can
 * build the map.
 */
package app.util;

import com.google.gson.reflect.TypeToken;
import com.vivo.remoteplugin.utils.contact.RefuseContactInfo;

import java.util.HashMap;

public final class RefuseContactsTypeToken extends TypeToken<HashMap<String, RefuseContactInfo>> {
}
