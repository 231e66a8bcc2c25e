/*
 * Lets the user drag out an oval. A down pushes an OvalShape with a zero-size rectangle at the
 * touch onto TaggingView's shared shape stack. Each move or up then stretches the bottom-right
 * corner of the shape on top of that stack to the finger. draw renders only OvalShape instances,
 * inside their rectangle, with the shared paint.
 */
package app.tagging.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.remoteplugin.ui.widget.popDrawView.TaggingView;

import kotlin.jvm.internal.Intrinsics;

public final class OvalTool implements TagTool {
  @Override
  public void draw(Canvas canvas, TagShape info) {
    Intrinsics.checkNotNullParameter(info, "info");
    if (info instanceof OvalShape && canvas != null) {
      canvas.drawOval(((OvalShape) info).getRect(), TagTool.paints.getPaint());
    }
  }

  @Override
  public void onTouch(MotionEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    TagTool.TagToolDefaults.checkTouchEvent(this, event);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // top and left stay at the down point while bottom and right follow the finger, so a drag
        // up or left gives bottom < top or right < left.
        RectF rect = new RectF();
        rect.top = event.getY();
        rect.left = event.getX();
        rect.bottom = event.getY();
        rect.right = event.getX();
        TaggingView.Companion.getShapes().push(new OvalShape(rect));
        break;
      }
      // 根据手指移动变换图形
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP: {
        // Only the top shape is edited, and only if it is an oval, so a move after another tool's
        // down changes nothing.
        TagShape peek = TaggingView.Companion.getShapes().peek();
        if (peek instanceof OvalShape) {
          ((OvalShape)peek).getRect().bottom = event.getY();
          ((OvalShape)peek).getRect().right = event.getX();
        }
        break;
      }
      default:
        break;
    }
  }

  public static final class OvalShape extends TagShape {
    public final RectF rect;

    public final RectF getRect() {
      return this.rect;
    }

    public OvalShape(RectF rect) {
      super();
      Intrinsics.checkNotNullParameter(rect, "rect");
      this.rect = rect;
    }
  }
}
