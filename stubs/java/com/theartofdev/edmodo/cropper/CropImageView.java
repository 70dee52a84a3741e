// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper), which no
// registry serves. Only the members the app calls: it loads an image from a Uri and returns its
// centred square crop scaled to the size asked for.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Throws a RuntimeException when the Uri can't be read as an image. */
    public void setImageUri(Uri uri) {
        Bitmap loaded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            loaded = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            throw new RuntimeException("Failed to load image " + uri, e);
        }
        if (loaded == null) {
            throw new RuntimeException("Not an image: " + uri);
        }
        bitmap = loaded;
        setImageBitmap(loaded);
    }

    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, reqWidth, reqHeight, true);
    }
}
