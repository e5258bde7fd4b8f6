// Stand-in for the Mobile Vision camera: while started, reads the image file named by system property "camera.picture".
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraSource {

    private static final long FRAME_INTERVAL_MILLIS = 200;

    private final Detector<?> mDetector;
    private Thread mThread;

    public CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    /**
     * Unlike Mobile Vision's start, this one throws no IOException and needs no camera permission;
     * each frame is the picture file read again every 200 ms.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    String path = System.getProperty("camera.picture");
                    Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
                    if (picture != null) {
                        mDetector.receiveFrame(picture);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraSource");
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
