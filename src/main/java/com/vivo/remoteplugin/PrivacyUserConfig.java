/*
 * A singleton given to the crash collector that allows network access only while user consent is
 * granted. It checks consent on every call and does not cache the answer.
 */
package com.vivo.remoteplugin;

import app.util.ConsentStatus;

import com.vivo.ic.crashcollector.utils.IUserConfig;

public final class PrivacyUserConfig implements IUserConfig {

    public static final PrivacyUserConfig instance;

    static {
        PrivacyUserConfig privacyManager = new PrivacyUserConfig();
        instance = privacyManager;
    }

    @Override
    public final boolean isUserAllowAccessNet() {
        return ConsentStatus.isConsentGranted();
    }
}
