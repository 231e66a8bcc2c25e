/*
 * Loads recent contacts, stored as one ";"-joined string under "recent_contacts", into a mutable
 * list, e.g. "a;b" gives [a, b]. A missing key gives an empty list; an empty stored string gives a
 * single "" entry.
 */
package app.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.LinkedList;

public final class RecentContactsProvider extends Lambda<LinkedList<String>> implements Function0<LinkedList<String>> {
    public static final RecentContactsProvider INSTANCE = new RecentContactsProvider();

    public RecentContactsProvider() {
        super(0);
    }

    @Override
    public final LinkedList<String> invoke() {
        LinkedList<String> linkedList = new LinkedList<>();
        String recentContacts = PrefsStore.INSTANCE.getMmkv().decodeString("recent_contacts");
        if (recentContacts != null) {
            // Limit 0 keeps every piece, including empty ones between adjacent separators.
            linkedList.addAll(StringsKt.split((CharSequence) recentContacts, new String[]{";"}, false, 0));
        }
        return linkedList;
    }
}
