/*
 * Legacy drag variant that inherits BaseDragImpl unchanged.
 */
package app.compat.legacy;

import app.compat.base.BaseDragImpl;

public class LegacyDragImpl extends BaseDragImpl {

}
