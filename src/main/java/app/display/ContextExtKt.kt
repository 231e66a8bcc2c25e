/*
 * Returns a context bound to the default display for overlay-type windows, got by calling
 * createWindowContext through reflection. If any exception is thrown, it logs the failure and
 * returns the receiver itself.
 */
package app.display

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.WindowManager
import app.util.Logger
import org.joor.Reflect

fun Context.createDefaultDisplayContext(): Context {
  val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
  val defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
  // Fallback result, kept when the reflective call fails.
  var context: Context = this
  try {
    val build =
      Reflect
        .on(this)
        .call("createWindowContext", defaultDisplay, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
    context = build.get<Context>()
  } catch (e: Exception) {
    Logger.logFailureWithCause("ContextExt", "createWindowContext failed: ", e)
  }
  return context
}
