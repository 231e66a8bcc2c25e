/*
 * Shows the remote screen at one local pixel per remote pixel, centred and pannable. It defaults
 * to the pan/trackball touch handler and accepts every input mode except fit-to-screen.
 */
package com.vivo.remoteassistance;

import android.widget.ImageView;

/**
 * Scaling: One 1:1 pixel for 1 remote pixel, panning active
 */
class OneToOneScaling extends AbstractScaling {
    public OneToOneScaling() {
        super(R.id.itemOneToOne, ImageView.ScaleType.CENTER);
    }

    @Override
    int getDefaultHandlerId() {
        return R.id.itemInputTouchPanTrackballMouse;
    }

    @Override
    boolean isAbleToPan() {
        return true;
    }

    @Override
    boolean isValidInputMode(int inputModeId) {
        return (inputModeId != R.id.itemInputFitToScreen);
    }
}
