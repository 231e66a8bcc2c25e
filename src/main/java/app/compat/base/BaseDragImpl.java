/*
 * Drag feature base whose constructor only writes a verbose init log.
 */
package app.compat.base;

import app.util2.LogUtil2;

public class BaseDragImpl {

    public BaseDragImpl() {

        LogUtil2.verbose("VivoDragImpl", "init");


    }

}
