package c.e.a.h.identifier;

import app.identifier.IdentifierMarker;

import com.bun.miitmdid.core.IIdentifierListener;

public class MiitIdListener implements IIdentifierListener {

    /**
     * The store argument is not kept, so the listener holds no state.
     */
    public MiitIdListener(final IdentifierMarker store) {
    }
}
