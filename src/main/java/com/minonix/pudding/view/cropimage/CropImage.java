/*
 * Places a crop frame on a CropImageView, cuts the bitmap to that frame and writes bitmaps as JPEG
 * files. crop must run before cropAndSave, because it creates mCropHighlight, which cropAndSave
 * reads. saveToLocal is independent and stores whatever bitmap it is given.
 */
package com.minonix.pudding.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：在CropImageView上放裁剪框，按框裁出图片并存成JPEG
 */
public class CropImage {
    /**
     * 裁剪框，getCropRect()为图片像素坐标
     */
    public CropImageView.HighlightView mCropHighlight;

    private final Context context;
    private final CropImageView imageView;
    private final int minSize;
    private final boolean grid;
    private final boolean freeAspect;

    /**
     * @param minSize    裁剪框最小边长(图片像素)
     * @param grid       框内画三等分线
     * @param freeAspect 框可自由改变宽高比，否则为正方形
     */
    public CropImage(Context context, CropImageView imageView, int minSize, boolean grid, boolean freeAspect) {
        this.context = context;
        this.imageView = imageView;
        this.minSize = minSize;
        this.grid = grid;
        this.freeAspect = freeAspect;
    }

    /**
     * 放上初始裁剪框：图片宽高的4/5(不自由比例时取较小者成正方形)，居中
     */
    public void crop(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Start at 4/5 of the width, raised to minSize but never past the width. Example: width
        // 1000, minSize 200 gives 800; width 150 gives max(120, 150) = 150.
        int cropWidth = Math.max(width * 4 / 5, Math.min(minSize, width));
        int cropHeight = Math.max(height * 4 / 5, Math.min(minSize, height));
        if (!freeAspect) {
            // A fixed aspect takes the smaller side; a 1000x750 image gives 800x600, which becomes
            // 600x600.
            cropWidth = cropHeight = Math.min(cropWidth, cropHeight);
        }
        // Integer halves center the frame; width 1000 with frame width 600 gives left 200 and
        // right 800.
        RectF rect = new RectF((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width + cropWidth) / 2, (height + cropHeight) / 2);
        mCropHighlight = new CropImageView.HighlightView(rect, width, height, minSize, grid, freeAspect);
        imageView.setHighlight(mCropHighlight);
    }

    /**
     * @return 裁剪框内的那部分图片
     */
    public Bitmap cropAndSave(Bitmap bitmap) {
        Rect rect = mCropHighlight.getCropRect();
        // The frame is in pixels of the bitmap given to crop, so that bitmap should be passed here
        // too.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * 存成应用文件目录下的JPEG
     *
     * @return 文件路径，失败为null
     */
    public String saveToLocal(Bitmap bitmap) {
        // Named by the current time in milliseconds, inside the app's private files directory.
        File file = new File(context.getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90; an IOException while opening, writing or closing returns null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
