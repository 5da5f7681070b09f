/*
 * Image-file helpers: reading an image's size without decoding its pixels, decoding scaled down by
 * a power of two, reading its EXIF rotation and rotating a bitmap.
 */
package com.minonix.pudding.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;

/**
 * 图片解码与旋转
 */
public class BitmapUtil {

    /**
     * 只解码尺寸
     */
    public static BitmapFactory.Options decodeFile(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; decodeFile returns no bitmap in this mode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        return opts;
    }

    /**
     * 按 2 的幂采样，使宽度不超过 maxWidth（maxWidth 不大于 0 时原样解码）
     */
    public static Bitmap decodeFile(File file, int maxWidth) {
        BitmapFactory.Options opts = decodeFile(file);
        int sample = 1;
        // Doubles until the sampled width fits. Example: width 3000, maxWidth 1000 gives 1500 at
        // 2, then 750 at 4, so sample is 4.
        while (maxWidth > 0 && opts.outWidth / sample > maxWidth) {
            sample *= 2;
        }
        // New options, because those from the size pass still have inJustDecodeBounds set and
        // would decode no pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    /**
     * EXIF 中记录的旋转角度
     */
    public static int getBitmapRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped or transposed orientations also give 0.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable file or EXIF block counts as no rotation.
            return 0;
        }
    }

    /**
     * 旋转图片；recycle 为 true 时回收原图
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean recycle) {
        // Multiples of 360, negative ones included, return the same bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotates about the center; createBitmap then sizes the result to the rotated bounds, so
        // 90 swaps width and height.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object, and recycling it then would ruin the result.
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
