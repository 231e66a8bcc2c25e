/*
 * Stand-in for the maker's sign-in SDK (an account service that can't be had here): it keeps the
 * Application it is given and reports no signed-in account.
 */
package com.evmerel.account.base;

import android.app.Application;

public class BBKAccountManager {
    private static final BBKAccountManager INSTANCE = new BBKAccountManager();
    private Application application;

    public static BBKAccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public boolean isLogin() {
        return false;
    }
}
