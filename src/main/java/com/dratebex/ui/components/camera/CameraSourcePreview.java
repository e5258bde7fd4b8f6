/*
 * Starts and stops a CameraSource for a scanner screen and lays every child over its full area.
 * stop does nothing before the first start, and release stops the source and then forgets it, so
 * any stop after that is a no-op.
 */
package com.dratebex.ui.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Hosts the camera of a scanner screen; child views (the overlay) fill the preview.
 */
public class CameraSourcePreview extends ViewGroup {

    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mCameraSource.start();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        stop();
        mCameraSource = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Coordinates are relative to this view, so each child spans 0,0 to right-left by
            // bottom-top; for example, left 0 and right 1080 give a width of 1080.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
