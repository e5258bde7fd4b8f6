// Stand-in for the Mobile Vision detector base: finds items in a picture and hands them to its processor.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void receiveDetections(SparseArray<T> detections);
    }

    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Bitmap picture);

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void receiveFrame(Bitmap picture) {
        mProcessor.receiveDetections(detect(picture));
    }
}
