/*
 * Loads refused contacts, stored as JSON under "refuse_contacts", into a map keyed by string, with
 * Gson and RefuseContactsTypeToken supplying the generic type.
 */
package app.util;

import android.text.TextUtils;

import com.vivo.remoteplugin.utils.contact.RefuseContactInfo;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefuseContactsProvider extends Lambda<HashMap<String, RefuseContactInfo>> implements Function0<HashMap<String, RefuseContactInfo>> {
    public static final RefuseContactsProvider INSTANCE = new RefuseContactsProvider();

    public RefuseContactsProvider() {
        super(0);
    }

    @Override
    public final HashMap<String, RefuseContactInfo> invoke() {
        HashMap<String, RefuseContactInfo> hashMap;
        String refuseContacts = PrefsStore.INSTANCE.getMmkv().decodeString("refuse_contacts");
        // A missing or empty value yields a new empty map rather than null.
        if (TextUtils.isEmpty(refuseContacts)) {
            hashMap = new HashMap<>();
        } else {
            // Malformed JSON makes Gson throw, and nothing here catches it; the literal text
            // "null" parses to null.
            Object parsed = PrefsStore.INSTANCE.getGson().fromJson(refuseContacts, new RefuseContactsTypeToken().getType());
            hashMap = (HashMap) parsed;
        }
        return hashMap;
    }
}
