/*
 * Lets the user drag out a rectangle. A down pushes a RectShape with a zero-size rectangle at the
 * touch onto TaggingView's shared shape stack. Each move or up then moves the bottom-right corner
 * of the shape on top of that stack to the finger. draw strokes only RectShape instances with the
 * shared paint.
 */
package app.tagging.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.remoteplugin.ui.widget.popDrawView.TaggingView;

import kotlin.jvm.internal.Intrinsics;

public final class RectTagTool implements TagTool {

  @Override
  public void draw(Canvas canvas, TagShape info) {
    Intrinsics.checkNotNullParameter(info, "info");
    if (info instanceof RectShape && canvas != null) {
      canvas.drawRect(((RectShape) info).getRect(), paints.getPaint());
    }

  }

  @Override
  public void onTouch(MotionEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    TagToolDefaults.checkTouchEvent(this, event);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // top and left stay at the down point and bottom and right follow the finger, so a drag up
        // or left gives bottom < top or right < left.
        RectF rect = new RectF();
        rect.top = event.getY();
        rect.left = event.getX();
        rect.bottom = event.getY();
        rect.right = event.getX();
        TaggingView.Companion.getShapes().push(new RectShape(rect));
        break;
      }
      // 根据手指移动变换图形
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP: {
        // Only the top shape is edited, and only if it is a rectangle; a move after another tool's
        // down changes nothing.
        TagShape peek = TaggingView.Companion.getShapes().peek();
        if (peek instanceof RectShape) {
          ((RectShape)peek).getRect().bottom = event.getY();
          ((RectShape)peek).getRect().right = event.getX();
        }
        break;
      }
      default:
        break;
    }

  }

  public static final class RectShape extends TagShape {
    public final RectF rect;

    public final RectF getRect() {
      return this.rect;
    }

    public RectShape(RectF rect) {
      super();
      Intrinsics.checkNotNullParameter(rect, "rect");
      this.rect = rect;
    }
  }
}
