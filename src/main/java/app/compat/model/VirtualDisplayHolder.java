/*
 * Wraps a platform VirtualDisplay; release passes straight through to it.
 */
package app.compat.model;

import android.hardware.display.VirtualDisplay;

public class VirtualDisplayHolder {
    public VirtualDisplay display;

    public void release() {
        this.display.release();
    }
}
