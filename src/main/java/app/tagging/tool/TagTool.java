/*
 * Sets the contract each tagging tool follows: onTouch turns touch events into shape state, and
 * draw paints a TagShape on a canvas. Every tool shares one Paint from TagPaints, a red
 * anti-aliased stroke whose width comes from the tag_path_width dimension. TagShape is the empty
 * base type that each tool's shape extends.
 */
package app.tagging.tool;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.util2.ContextHolder;
import com.vivo.remoteplugin.R;

import kotlin.jvm.internal.Intrinsics;

public interface TagTool {
  /**
   * Interface fields are implicitly static and final; the first read loads TagPaints and builds
   * the paint.
   */
  static TagTool.TagPaints paints = TagTool.TagPaints.instance;

   void draw(Canvas canvas, TagShape info);

   void onTouch(MotionEvent event);

  public static final class TagPaints {
    public static final TagTool.TagPaints instance = new TagTool.TagPaints();
    /**
     * Read only while the static block builds the paint; changing it later does not recolor the
     * shared paint.
     */
    public static int paintColor = Color.RED;
    public static final Paint paint;

    public final Paint getPaint() {
      return paint;
    }

    static {
      Paint newPaint = new Paint();
      newPaint.setColor(paintColor);
      newPaint.setStyle(Paint.Style.STROKE);
      // ContextHolder must hold the application when TagPaints first loads, or the null check
      // throws and class initialization fails.
      Application application = ContextHolder.getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
      newPaint.setStrokeWidth(application.getResources().getDimension(R.dimen.tag_path_width));
      newPaint.setAntiAlias(true);
      paint = newPaint;
    }
  }

  public static final class TagToolDefaults {

    /**
     * Only checks that the event is not null; the instance argument is not used.
     */
    public static void checkTouchEvent(TagTool instance, MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
    }

    public TagToolDefaults() {

    }
  }

   class TagShape {
  }
}
