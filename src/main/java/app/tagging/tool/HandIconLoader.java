/*
 * Decodes the hand_icon drawable into a Bitmap through the application resources each time invoke
 * runs. INSTANCE is a zero-argument Kotlin function object that HandIconTool wraps in a lazy
 * holder, so each tool decodes it once.
 */
package app.tagging.tool;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util2.ContextHolder;
import com.vivo.remoteplugin.R;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HandIconLoader extends Lambda<Bitmap> implements Function0<Bitmap> {
  public static final HandIconLoader INSTANCE;

  @Override
  public final Bitmap invoke() {
    Application application = ContextHolder.getApplication();
    Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
    // ContextHolder must already hold the application, since the null check above throws
    // otherwise.
    return BitmapFactory.decodeResource(application.getResources(), R.drawable.hand_icon);
  }

  public HandIconLoader() {
    super(0);
  }

  static {
    HandIconLoader loader = new HandIconLoader();
    INSTANCE = loader;
  }
}
