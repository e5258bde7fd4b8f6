package com.dratebex.ui.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay view laid over the camera preview of the scanner screens.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
