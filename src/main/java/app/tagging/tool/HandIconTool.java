/*
 * Draws a hand bitmap at the latest touch position instead of adding a shape. onTouch copies the
 * event coordinates into the single PointF held by pointHolder. draw ignores its info argument and
 * paints the bitmap with its top-left corner at that point, using the shared paint. The bitmap is
 * decoded on the first draw through HandIconLoader.
 */
package app.tagging.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import vivo.util.VLog;

public final class HandIconTool implements TagTool {

  // 手的图标跟随手指接触的位置
  public final PointShape pointHolder = new PointShape(new PointF());

  /**
   * Computed on the first getBitmap call, then reused by this tool.
   */
  public final Lazy bitmapLazy = LazyKt.lazy(HandIconLoader.INSTANCE);

  public static final class PointShape extends TagShape {
    public final PointF point;

    public final PointF getPoint() {
      return this.point;
    }

    public PointShape(PointF point) {
      super();
      Intrinsics.checkNotNullParameter(point, "point");
      this.point = point;
    }
  }

  @Override
  public void draw(Canvas canvas, TagShape info) {
    Intrinsics.checkNotNullParameter(info, "info");
    PointF pointf = pointHolder.getPoint();

    VLog.e("xxxxx", "onDraw x = "+pointf.x + "  y = "+pointf.y);

    // The point starts at (0, 0), so nothing is drawn before the first touch; a touch with x or y
    // exactly 0 is also not drawn.
    if (pointf.x != 0f && pointf.y != 0f&&  canvas != null) {
      canvas.drawBitmap(getBitmap(), pointf.x, pointf.y, TagTool.paints.getPaint());
    }
  }

  @Override
  public void onTouch(MotionEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    TagTool.TagToolDefaults.checkTouchEvent(this, event);
    VLog.e("xxxxx", "onDrawEvent x = "+event.getX() + "  y = "+event.getY() + "  "+event.getAction());
    switch (event.getAction()) {
      // Down, move and up all just move the same point; nothing is pushed onto the shared shape
      // stack.
      case MotionEvent.ACTION_DOWN: {
        PointShape p = pointHolder;
        p.getPoint().x = event.getX();
        p.getPoint().y = event.getY();
        break;
      }
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP: {
        PointShape p = pointHolder;
        p.getPoint().x = event.getX();
        p.getPoint().y = event.getY();
        break;
      }
      default:
        break;
    }
  }

  public final Bitmap getBitmap() {
    return (Bitmap)this.bitmapLazy.getValue();
  }

}
