package app.identifier;

import android.content.Context;

/**
 * The Google advertising id source. Google Play services' advertising-id client is not part of
 * this build, so no record is found and the GAID stays empty (the cache keeps asking on its
 * schedule).
 */
public final class VivoGaidSource {
    private VivoGaidSource() {
    }

    public static GaidRecord queryRecord(Context context) {
        return null;
    }

    public static final class GaidRecord {
        private final String gaid;
        private final boolean limited;

        public GaidRecord(String gaid, boolean limited) {
            this.gaid = gaid;
            this.limited = limited;
        }

        public String getGaid() {
            return gaid;
        }

        public boolean isGaidLimited() {
            return limited;
        }
    }
}
