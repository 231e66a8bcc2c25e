/*
 * Common feature base whose constructor only writes a verbose init log.
 */
package app.compat.base;

import app.util2.LogUtil2;

public class BaseCommonImpl {


    public BaseCommonImpl() {
        LogUtil2.verbose("VivoCommonImpl", "init");

    }

}
