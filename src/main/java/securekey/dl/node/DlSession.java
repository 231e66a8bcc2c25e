/*
 * Mirrors one session's key state from the TA. syncInfo clears the cached fields, then tries the
 * JSON-based V1 query and falls back to the older V0 query only when V1 reports failure. Both
 * queries use the channel that TaChannel.getCurrent returns, so TaChannel.getInstance must have
 * run first.
 */
package securekey.dl.node;

import securekey.dl.node.ta.TaChannel;
import lib.securekey.sdk.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DlSession {
    public String targetNodeId;
    public String accountId;
    public String mNodeId;
    public int state;
    public String sessionId;
    /**
     * Held in seconds, since toString multiplies it by 1000 to format a date; -1 when unknown.
     */
    public long expiredTime;

    public boolean syncInfo() {
        resetCache("syncInfo");
        // Short-circuit evaluation: V0 runs only if V1 returns false.
        boolean res=syncInfoV1() || syncInfoV0();

        Logger.info("SK_DL_Session", "syncInfo " + (res ? "success" : "failed"));
        return res;
    }

    public final boolean syncInfoV0() {
        TaChannel.TaResult syncResult = TaChannel.getCurrent().requestSyncInfo(accountId, targetNodeId);
        Logger.info("SK_DL_Session", "syncInfoV0 " + syncResult.payload.length + "-" + syncResult.taStatus + "-" + syncResult.resultCode);
        // V0 carries the session id as the raw payload and sends no expiry, so expiredTime stays
        // -1 from the reset.
        if (0 == syncResult.resultCode) {
            state = syncResult.taStatus;
            if (state == 0 && syncResult.payload.length > 0) {
                sessionId = new String(syncResult.payload);
                Logger.info("SK_DL_Session", "syncInfoV0 sID: " + sessionId);
            }
            return true;
        }
        return false;
    }

    public final boolean syncInfoV1() {

        TaChannel.TaResult result = TaChannel.getCurrent().requestSyncInfoV1(accountId, targetNodeId);
        // An empty payload counts as failure even when the result code is 0.
        if (result.resultCode == 0 && result.payload.length > 0) {
            String resp = new String(result.payload);
            Logger.info("SK_DL_Session", "syncInfoV1 resp:" + resp);
            return parseSyncInfo(resp);
        } else {
            Logger.error("SK_DL_Session", "syncInfoV1 " + result.payload.length + "-" + result.taStatus + "-" + result.resultCode);
            return false;
        }

    }

    @Override
    public String toString() {
        return "{acID:" + accountId + ", state:" + state + ", sessionID:" + sessionId + ", mExpiredTime:" + expiredTime + "("
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expiredTime * 1000)) + "), mNodeID:" + mNodeId + ", targetNodeID:" + targetNodeId + '}';
    }

    public final void resetCache(String reason) {
        Logger.debug("SK_DL_Session", "reset cache in android app. reason: " + reason);
        state = -2;
        sessionId = null;
        expiredTime = -1;
    }

    public final boolean parseSyncInfo(String str) {
        try {
            JSONObject json = new JSONObject(str);
            int nodeState = json.optInt("nodeState", -1000);
            // Any nodeState other than 0, including a missing one read as -1000, returns false and
            // leaves the reset values.
            if (nodeState == 0) {
                // Returns true even when the key state is nonzero. Only state 0 requires sessionID
                // and sessionNotAfter, and getString or getLong throws if either is missing.
                state = json.optInt("sessionKeyState", -1000);
                if (state == 0) {
                    sessionId = json.getString("sessionID");
                    expiredTime = json.getLong("sessionNotAfter");
                }
                return true;
            } else {
                Logger.error("SK_DL_Session", "syncInfo invalid nodeState: " + nodeState);
            }
        } catch (JSONException e) {
            Logger.debug("SK_DL_Session", "reset after TA json error", e);
            // Clears state, which may already be 0 before the throw, so a half-parsed reply leaves
            // nothing behind.
            resetCache("[sync] TA json error");
        }
        return false;
    }
}
