// Stand-in for the image picker: asks the system for one image and copies the picked one into the cache dir.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    private static final int REQUEST_CODE = 553;

    private static Context sContext;

    private final Activity mActivity;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /**
     * The real picker applies the return mode, toolbar title and single-pick settings; this stub
     * ignores all three and opens the system content chooser.
     */
    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker single() {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        try {
            // Unlike the library, which hands back images from its own gallery screen, this stub
            // copies the chosen content into a new temporary file in the cache directory and
            // returns that file's path.
            File file = File.createTempFile("picked", ".img", sContext.getCacheDir());
            InputStream in = sContext.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return new Image(file.getPath());
        } catch (IOException e) {
            return null;
        }
    }
}
