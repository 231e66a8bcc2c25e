/*
 * Logs its creation and looks up the platform AudioManager from the application that ContextHolder
 * supplies.
 */
package app.compat.base;

import android.app.Application;
import android.media.AudioManager;

import app.util2.ContextHolder;
import app.util2.ExceptionUtil;
import app.util2.LogUtil2;

public class BaseAudioImpl {

    public BaseAudioImpl() {
        LogUtil2.verbose("VivoAudioImpl", "init");

        Application application = ContextHolder.getApplication();
        // A missing application is reported through ExceptionUtil before any system service is
        // requested.
        if (application == null) {
            ExceptionUtil.logAndThrowIllegalArgument("VivoAudioImpl", "application is null when create VivoAudioImpl");
        }
        AudioManager audioManager = application.getSystemService(AudioManager.class);
    }


}
