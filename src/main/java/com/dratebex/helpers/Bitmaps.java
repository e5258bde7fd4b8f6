/*
 * Converts between photo files, raw bytes and Bitmaps for pictures kept in Firestore blobs.
 * getBytes reads a picked image file whole, compress shrinks and re-encodes those bytes as JPEG
 * for storing, and fromBlob decodes stored bytes back into a Bitmap.
 */
package com.dratebex.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esafirm.imagepicker.model.Image;
import com.google.firebase.firestore.Blob;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap helpers for photos stored as Firestore blobs.
 */

public final class Bitmaps {

    private static final int MAX_SIDE = 800;
    private static final int JPEG_QUALITY = 80;

    public static Bitmap fromBlob(Blob blob) {
        byte[] bytes = blob.toBytes();
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] getBytes(Image image) throws IOException {
        File file = new File(image.getPath());
        // The whole file is read into memory. Its length is cast to int, so the size must fit in
        // an int.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            // Closed in finally, so the file handle is released even when readFully throws.
            in.close();
        }
        return bytes;
    }

    /**
     * Scales the picture down to at most MAX_SIDE pixels on its longer side and encodes it as JPEG,
     * so it fits well inside a Firestore document (1 MiB).
     */
    public static byte[] compress(byte[] imageBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        // For 1600x1200 the scale is min(1, 800/1600) = 0.5, giving 800x600. For 400x300 the scale
        // is min(1, 2) = 1, so smaller pictures are never enlarged, only re-encoded.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private Bitmaps() {
    }
}
