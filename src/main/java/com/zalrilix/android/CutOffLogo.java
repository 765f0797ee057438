/*
 * A Glide bitmap transformation that crops a fixed number of rows off the bottom of an image, and
 * that number keys it in Glide's caches.
 */
package com.zalrilix.android;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that cuts the given number of pixels (a logo strip) off the bottom of an
 * image.
 */
public class CutOffLogo extends BitmapTransformation {

    private static final String ID = "com.zalrilix.android.CutOffLogo";
    private final int pixelsToCut;

    public CutOffLogo(int pixelsToCut) {
        this.pixelsToCut = pixelsToCut;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The height floors at 1 because a bitmap needs a positive height: a 300-pixel image with
        // 40 cut gives 260, and with 500 cut gives 1; outWidth and outHeight are not used.
        int height = Math.max(1, toTransform.getHeight() - pixelsToCut);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), height);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The cut goes into the disk key as four bytes, so images cropped by different amounts are
        // cached apart.
        messageDigest.update(ByteBuffer.allocate(4).putInt(pixelsToCut).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CutOffLogo && ((CutOffLogo) o).pixelsToCut == pixelsToCut;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + pixelsToCut;
    }
}
