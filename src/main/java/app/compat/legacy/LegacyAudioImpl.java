/*
 * Legacy audio variant; its constructor logs again after BaseAudioImpl's constructor has run.
 */
package app.compat.legacy;

import app.compat.base.BaseAudioImpl;

import app.util2.LogUtil2;

public class LegacyAudioImpl extends BaseAudioImpl {

    public LegacyAudioImpl() {
        LogUtil2.verbose("android_old_VivoAudioImpl", "init");


    }


}
