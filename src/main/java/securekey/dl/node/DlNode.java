/*
 * Keeps one node record per id in a static map and fills it from the TA channel. Each record syncs
 * when it is constructed and again on later sync calls. A successful sync also resyncs every
 * session stored in the record's map.
 */
package securekey.dl.node;

import android.content.Context;

import securekey.dl.node.ta.TaChannel;
import lib.securekey.sdk.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class DlNode {

    public static final Map<String, DlNode> instances = new LinkedHashMap<>();
    public static String tag = "SK_DL_Node";

    public final Context context;
    public final String id;
    /**
     * Stays -1 until a sync succeeds, or when a sync fails with an unlisted code. It is -2 when
     * the platform lacks support, and otherwise holds the TA status.
     */
    public int state = -1;

    public String nodeId = null;
    public final Map<String, DlSession> sessions = new LinkedHashMap<>();

    public DlNode(Context context, String id) {
        this.context = context;
        this.id = id;
        sync();
    }

    public synchronized void sync() {
        // Cleared first so a failed sync never leaves the previous node id in place.
        state = -1;
        nodeId = null;
        TaChannel.TaResult syncResult = TaChannel.getInstance(context).requestNodeInfo(id);
        Logger.info(tag, "syncInfo " +syncResult.payload.length+"-"+ syncResult.taStatus+"-"+ syncResult.resultCode +
                ", sdk version:" );
        if (syncResult.resultCode == 0) {
            state = syncResult.taStatus;
            if (state == 0 && syncResult.payload.length > 0) {
                nodeId = new String(syncResult.payload);
            }
            for (DlSession session : sessions.values()) {
                session.syncInfo();
            }
        } else if (syncResult.resultCode == -201 || syncResult.resultCode == -22 || !TaChannel.isSupported()) {
            Logger.error(tag, "SK_DL is not supported on this machine");
            state = -2;
        }
    }

    @Override
    public String toString() {
        return "{id=" + id + ", state=" + state + ", nodeID=" + nodeId + '}';
    }

    /**
     * Only the first call for an id creates the node, so a context passed on later calls is
     * ignored.
     */
    public static synchronized DlNode getInstance(Context context, String id) {
        if (!instances.containsKey(id)) {
            instances.put(id, new DlNode(context, id));
        }
        return instances.get(id);
    }
}
