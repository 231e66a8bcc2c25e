package com.vivo.remoteassistance;

import android.widget.ImageView;

/** Stand-in for the VNC viewer's scaling base (the viewer is not in the tree): keeps its id and scale type. */
abstract class AbstractScaling {
    final int id;
    final ImageView.ScaleType scaleType;

    AbstractScaling(int id, ImageView.ScaleType scaleType) {
        this.id = id;
        this.scaleType = scaleType;
    }

    abstract int getDefaultHandlerId();

    abstract boolean isAbleToPan();

    abstract boolean isValidInputMode(int inputModeId);
}
