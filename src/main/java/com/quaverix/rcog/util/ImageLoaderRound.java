/*
 * Reuses all of ImageLoader's loading and caching and changes only the prepare step, so each
 * bitmap is redrawn as a circle before it is cached and shown. The memory keys carry this class's
 * name, so round copies sit beside the plain ones.
 */
package com.quaverix.rcog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * An ImageLoader that shows each image cropped to a circle, as for profile photos.
 */
public class ImageLoaderRound extends ImageLoader {

    public ImageLoaderRound(Context context) {
        super(context);
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize) {
        // Context is unused on this path, so null is passed.
        DisplayImage(url, imageView, requiredSize, null);
    }

    @Override
    protected Bitmap prepare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader is not shifted, so for a 200×100 image the circle has diameter 100 and covers
        // the left 100×100 square.
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }
}
