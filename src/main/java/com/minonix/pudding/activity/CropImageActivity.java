/*
 * Lets the user crop the image file named by the EXTRA_IMAGE extra, and returns the saved crop's
 * path in the same extra with RESULT_OK. onCreate builds the header and container, then loadImage
 * checks the file's reported dimensions, decodes it scaled to the window width, reads its EXIF
 * rotation and passes control to showCropImage, which builds a fresh CropImageView and CropImage.
 * Confirming reads the highlight rectangle back from CropImage, applies the same 100-pixel minimum
 * again and saves the result. Either size check closes the activity on failure, and the decoded
 * bitmaps are recycled in onDestroy.
 */
package com.minonix.pudding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.util.BitmapUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.cropimage.CropImage;
import com.minonix.pudding.view.cropimage.CropImageView;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 裁剪图片
 */
@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity {

    private CropImageView cropImageView;
    private CropImage cropImage;
    private LinearLayout imageContainer;
    private File     imageFile;
    private Bitmap   croppedBitmap;
    private Bitmap   sourceBitmap;
    private String   savedImagePath;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Passed into CropImage together with freeAspect each time the crop view is rebuilt.
     */
    private boolean gridEnabled    = true;
    private boolean freeAspect     = false;
    private int     maxSize        = 0;
    /**
     * Added to userRotation in showCropImage to get the total rotation applied to sourceBitmap.
     */
    private int     exifRotation   = 0;
    private int     userRotation   = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_crop_image);

            Intent theIntent = this.getIntent();
            if ( theIntent != null ) {
                // A missing extra makes new File(null) throw NullPointerException, which the catch
                // below turns into an error report and finish.
                imageFile = new File(theIntent.getStringExtra("EXTRA_IMAGE"));
            }

            // maxSize is passed to every size check.
            maxSize = 480;
            initHeader();
            initContainer();
            loadImage();
        } catch (Exception e) {
            // Any setup failure is reported to analytics and closes the screen instead of leaving
            // a half-built crop view.
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            finish();
        }
    }

    private void initContainer() {
        imageContainer = (LinearLayout) findViewById(jc.sky.R.id.image);
    }

    /**
     * 加载需要裁剪的图片 并判断图片是否符合裁剪的大小
     */
    private void loadImage() {
        croppedBitmap = null;
        cropImageView = null;
        cropImage = null;
        // Only outWidth and outHeight of these options are used, so the size check runs before the
        // bitmap itself is decoded below.
        BitmapFactory.Options opts = BitmapUtil.decodeFile(imageFile);

        // Example: a 90×2000 image fails because its width is under 100, so the screen closes
        // without decoding it.
        if(checkImageSize(opts.outWidth, opts.outHeight, maxSize)) {
            sourceBitmap = BitmapUtil.decodeFile(imageFile, AppConfig.WINDOW_WIDTH);
            exifRotation = BitmapUtil.getBitmapRotation(imageFile);
            showCropImage();
        }
    }

    /**
     * 显示需要裁剪的图片
     */
    private void showCropImage() {

        // Example: an EXIF rotation of 90 plus a userRotation of 0 rotates the decoded bitmap by
        // 90.
        Bitmap bitmap = BitmapUtil.rotate(sourceBitmap, (userRotation + exifRotation), false);
        // A failed rotation shows a toast and returns before any view is built, so cropImage stays
        // null.
        if (bitmap == null) {
            Toaster.show(R.string.crop_decode_failed_2);
            finish();
            return;
        }
        cropImageView = new CropImageView(this, null);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            cropImageView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        }
        cropImageView.setImageBitmap( null );

        // An earlier cropped bitmap is recycled only when it is neither the source nor the new
        // result, since recycling either would destroy a bitmap still in use.
        if ( croppedBitmap != null && croppedBitmap != sourceBitmap && croppedBitmap != bitmap ) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        croppedBitmap = bitmap;
        cropImageView.setImageBitmap( croppedBitmap );
        cropImageView.setImageBitmapResetBase(croppedBitmap, true);

        // The 100 given here is the same figure checkImageSize uses as its minimum side length.
        cropImage = new CropImage( this, cropImageView, 100, gridEnabled, freeAspect );

        layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        // Clears the container first so that rebuilding the crop view replaces the old one instead
        // of stacking views.
        imageContainer.removeAllViews();
        imageContainer.addView( cropImageView, layoutParams );

        if ( croppedBitmap != null ) {
            cropImage.crop( croppedBitmap );
        }
    }

    /**
     * Recycle bitmap if it is not null
     */
    public void releaseBitmap() {
        // Called from onDestroy; each field is set to null after recycling so a second call does
        // nothing.
        if ( sourceBitmap != null ) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if ( croppedBitmap != null ) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBitmap();
    }

    /**
     * 确认裁剪图片
     * 将裁剪过的图片保存到指定的路径
     */
    private void confirmCrop() {

        // The highlight rectangle is read straight from CropImage; example: a 120×80 selection
        // fails the check because its height is under 100.
        Rect cropRect = cropImage.mCropHighlight.getCropRect();
        if(checkImageSize(cropRect.width(), cropRect.height(), maxSize)) {
            Bitmap cropBitmap = cropImage.cropAndSave(croppedBitmap);
            // The path returned by saveToLocal becomes the result extra for the calling screen.
            savedImagePath = cropImage.saveToLocal(cropBitmap);

            Intent theIntent = new Intent();
            theIntent.putExtra("EXTRA_IMAGE", savedImagePath);
            setResult(RESULT_OK, theIntent);
            finish();
        }
    }

    /**
     * 检测图片是否符合裁剪的大小（宽高均不小于100）
     *
     * @return true表示符合 否则反之
     */
    private boolean checkImageSize(int width, int height, int max) {
        boolean ok = true;
        // Each side must be at least 100; a failure also calls finish, so any failure here ends
        // the screen as well as returning false.
        if ( width < 100 || height < 100 ) {
            Toaster.show( getString(R.string.crop_image_toosmall, 100, 100));
            finish();
            ok = false;
        }
        return ok;
    }

    private void initHeader() {
        ImageView ivBack = (ImageView) this.findViewById(R.id.butn_left);
        ivBack.setImageResource(R.drawable.sel_butn_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) this.findViewById(jc.sky.R.id.title);
        tvTitle.setText(R.string.title_crop);

        TextView tvConfirm = (TextView) this.findViewById(R.id.butn_right);
        tvConfirm.setText(R.string.butn_confirm);
        tvConfirm.setBackgroundResource(R.drawable.sel_butn_header);
        // Converts 10 dp horizontal and 5 dp vertical padding to pixels through Util.dip2pxInt.
        tvConfirm.setPadding(Util.dip2pxInt(10), Util.dip2pxInt(5), Util.dip2pxInt(10), Util.dip2pxInt(5));
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCrop();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
