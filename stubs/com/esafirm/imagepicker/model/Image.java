// Stand-in for the image picker's picked image: a readable local file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
