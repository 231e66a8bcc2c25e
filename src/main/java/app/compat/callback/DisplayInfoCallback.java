/*
 * Receives a DisplayRecord; the display methods pass it only to version checks.
 */
package app.compat.callback;

import app.compat.model.DisplayRecord;

public interface DisplayInfoCallback {
    void onDisplayInfo(DisplayRecord displayInfo);
}
