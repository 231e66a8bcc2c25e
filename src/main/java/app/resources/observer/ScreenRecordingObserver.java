package app.resources.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Watches the ROM's screen-recording switch (system setting vivo_screen_record_switch_setting)
 * and hands its value to the listener on each change; 0 or a missing setting means off.
 */
public final class ScreenRecordingObserver extends ContentObserver {
    public static final String SETTING = "vivo_screen_record_switch_setting";

    private final Context context;
    private final Function1<Integer, Unit> onChange;

    public ScreenRecordingObserver(Context context, Function1<Integer, Unit> onChange) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.onChange = onChange;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onChange.invoke(Settings.System.getInt(context.getContentResolver(), SETTING, 0));
    }
}
