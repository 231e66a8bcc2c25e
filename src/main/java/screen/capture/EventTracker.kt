package screen.capture

import android.app.Application
import com.vivo.vcode.Tracker
import com.vivo.vcode.TrackerConfig
import com.vivo.vcode.bean.ModuleInfo
import com.vivo.vcode.bean.TraceEvent

/**
 * The app's own events, reported through the tracker SDK under the app's module (the "A676" of its
 * notification events) with the source the app was opened from.
 */
object EventTracker {
    private const val MODULE_ID = "A676"
    @Volatile
    private var source: String = ""

    fun init(application: Application) {
        TrackerConfig.initByComponent(
            application, false,
            ModuleInfo(MODULE_ID, "3020000", "3.0.2.0", application.packageName, ModuleInfo.TYPE_NET)
        )
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun getSource(): String = source

    fun trackEvent(eventId: String) {
        Tracker.onTraceEvent(TraceEvent(MODULE_ID, eventId, System.currentTimeMillis(), mapOf("source" to source)))
    }
}
