package com.vivo.remoteassistance;

import android.view.MotionEvent;

/**
 * Stand-in for the VNC viewer's input handler interface (the viewer is not in the tree): ControlActivity's touch,
 * finger and pen modes implement it.
 */
public interface InputHandler {
    boolean onTouch(MotionEvent event);

    boolean onGenericMotion(MotionEvent event);
}
