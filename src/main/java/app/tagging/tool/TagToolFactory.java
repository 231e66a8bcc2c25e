/*
 * Maps a shape key to a new tool instance on every call, so tools share no state except what they
 * keep in TaggingView's shape stack.
 */
package app.tagging.tool;

/**
 * 用于控制不同的工具类，从而在点击时和滑动时触发不同动作
 * @see TagTool
 */
public final class TagToolFactory {

  /**
   * 10 gives the rectangle tool, 8 the oval, 14 the freehand path; 12 and every other key give the
   * hand icon tool.
   */
  public final TagTool createTool(int shapeKey) {
    switch (shapeKey) {
      case 10: {
        return new RectTagTool();
      }
      case 8: {
        return new OvalTool();
      }
      case 14: {
        return new PathTagTool();
      }
      case 12:
        return new HandIconTool();

      default: {
        return new HandIconTool();
      }
    }
  }

}
