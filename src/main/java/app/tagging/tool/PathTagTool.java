/*
 * Records freehand strokes. A down starts a new Path at the touch and pushes it as a PathShape
 * onto TaggingView's shared shape stack. Each move or up appends a straight segment to the path of
 * the shape on top. draw strokes only PathShape instances with the shared paint.
 */
package app.tagging.tool;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

import com.vivo.remoteplugin.ui.widget.popDrawView.TaggingView;

import kotlin.jvm.internal.Intrinsics;

public final class PathTagTool implements TagTool {

  @Override
  public void draw(Canvas canvas, TagShape info) {
    Intrinsics.checkNotNullParameter(info, "info");
    if (info instanceof PathShape && canvas != null) {
      canvas.drawPath(((PathShape) info).getPath(), paints.getPaint());
    }
  }

  @Override
  public void onTouch(MotionEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    TagTool.TagToolDefaults.checkTouchEvent(this, event);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        Path path = new Path();
        // moveTo sets the start point without drawing; visible segments come only from later
        // lineTo calls.
        path.moveTo(event.getX(), event.getY());
        TaggingView.Companion.getShapes().push(new PathShape(path));
        break;
      }
      // 根据手指移动变换图形
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP: {
        // Each event appends one straight segment to its current coordinates, and only when the
        // top shape is a path.
        TagShape peek = TaggingView.Companion.getShapes().peek();
        if (peek instanceof PathShape) {
          ((PathShape)peek).getPath().lineTo(event.getX(), event.getY());
        }

        break;
      }
      default:
        break;
    }
  }

  public static final class PathShape extends TagShape {
    public final Path path;

    public final Path getPath() {
      return this.path;
    }

    public PathShape(Path path) {
      super();
      Intrinsics.checkNotNullParameter(path, "path");
      this.path = path;
    }
  }
}
