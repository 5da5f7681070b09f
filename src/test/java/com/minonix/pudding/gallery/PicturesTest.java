/*
 * Exercises the picture viewer and the crop screen. The gallery test starts GalleryActivity from
 * the intent IntentUtil builds for three server URLs at index 1, then checks the index label,
 * saving through the long-press dialog (a download the first time, only a media scan once the file
 * exists) and a tap that closes the last page. The crop tests write JPEGs with ImageIO into the
 * cache dir, optionally add an EXIF orientation, launch CropImageActivity from IntentUtil's
 * for-result intent and read the shown bitmap and the result file. touch spaces each down a second
 * after what came before, which the long press and the tap both rely on.
 */
package com.minonix.pudding.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.CropImageActivity;
import com.minonix.pudding.activity.GalleryActivity;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends ServerTest {

    @Test
    public void galleryPagesSavesAndCloses() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            urls.add(AppConfig.URL_HOST + "img/" + name + ".png");
        }
        // A bare Activity only serves as the starter; its shadow captures the intent IntentUtil
        // starts, which then builds the gallery.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showGalleryActivity(from, urls, 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        TextView index = (TextView) gallery.findViewById(R.id.show_item);
        // Index 1 of three is shown one-based, as 2/3.
        TestEnv.waitFor(() -> "2/3".equals(index.getText().toString()));
        ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.viewer);
        // The pages load their pictures asynchronously, so the test waits for all three before
        // pressing.
        TestEnv.waitFor(() -> pagesLoaded(pager));

        // a long press offers saving; saving downloads the picture and hands it to the media scanner
        String saved = FileUtil.getDownloadImageFile(urls.get(1));
        longPressAndSave(gallery);
        TestEnv.waitForToast("图片已保存");
        byte[] png = Files.readAllBytes(new File(saved).toPath());
        // Bytes 1 to 3 of the PNG signature are the letters PNG, so this proves the downloaded
        // picture was written and not some other content.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
        assertEquals(1, scanned(saved));

        // saved before: only scanned again, not downloaded
        Files.write(new File(saved).toPath(), "old".getBytes());
        longPressAndSave(gallery);
        TestEnv.waitForToast("图片已保存");
        assertEquals("old", new String(Files.readAllBytes(new File(saved).toPath())));
        assertEquals(2, scanned(saved));

        ((ViewPager) pager).setCurrentItem(2);
        TestEnv.waitFor(() -> "3/3".equals(index.getText().toString()));
        // A down and an up with no long wait make a tap, and on the last page the gallery must be
        // finishing after one second.
        touch(gallery, MotionEvent.ACTION_DOWN);
        touch(gallery, MotionEvent.ACTION_UP);
        TestEnv.idle(1000);
        assertTrue(gallery.isFinishing());

        // An intent without the URL extras makes the gallery finish at once.
        GalleryActivity none = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(from, GalleryActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    /**
     * The w240dp qualifier narrows the screen, so the 600-pixel-wide picture must be scaled down
     * to fit its width.
     */
    @Test
    @Config(qualifiers = "w240dp")
    public void cropReturnsTheFrameAsJpegAndRefusesSmallPictures() throws Exception {
        CropImageActivity crop = crop(picture(600, 1200, 0));
        assertFalse(crop.isFinishing());
        Bitmap shown = shown(crop);
        assertTrue(shown.getWidth() <= crop.getResources().getDisplayMetrics().widthPixels);
        // The expected crop side is four fifths of the shown bitmap's shorter side; a bitmap shown
        // at 240 by 480 gives 240 * 4 / 5 = 192.
        int side = Math.min(shown.getWidth(), shown.getHeight()) * 4 / 5;
        crop.findViewById(R.id.butn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result extra holds a file path; reading it with ImageIO checks that it is an image
        // of side by side pixels.
        BufferedImage result = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("EXTRA_IMAGE")));
        assertEquals(Arrays.asList(side, side), Arrays.asList(result.getWidth(), result.getHeight()));

        // 80 pixels wide is below the 100-pixel minimum, so the picture is refused with a toast
        // and no result intent is set.
        CropImageActivity small = crop(picture(80, 300, 0));
        assertEquals("图片太小，不能小于100×100", ShadowToast.getTextOfLatestToast());
        assertTrue(small.isFinishing());
        assertNull(shadowOf(small).getResultIntent());
    }

    @Test
    public void exifRotationTurnsThePicture() throws Exception {
        // A 300 by 200 JPEG tagged as rotated 90 degrees must be shown 200 by 300, with width and
        // height swapped.
        Bitmap shown = shown(crop(picture(300, 200, ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(Arrays.asList(200, 300), Arrays.asList(shown.getWidth(), shown.getHeight()));
    }

    /** a JPEG of that size, with that EXIF orientation unless 0 */
    private static File picture(int width, int height, int orientation) throws Exception {
        File file = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        // An all-black RGB image; only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != 0) {
            // ImageIO writes no EXIF orientation, so the tag is added afterwards and
            // saveAttributes rewrites the file.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static CropImageActivity crop(File picture) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showCropImageActivity(from, picture.getPath());
        return Robolectric.buildActivity(CropImageActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    private static Bitmap shown(CropImageActivity crop) {
        // The crop view sits as the first child of the container with id jc.sky.R.id.image.
        ImageView view = (ImageView) ((ViewGroup) crop.findViewById(jc.sky.R.id.image)).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** the three pages show the stand-in's 64-pixel pictures */
    private static boolean pagesLoaded(ViewGroup pager) {
        // The pager keeps one page on each side of the current page by default, so at index 1 all
        // three children are attached; each must be an ImageView holding a 64-pixel-wide bitmap.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object d = ((ImageView) pager.getChildAt(i)).getDrawable();
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 64) {
                return false;
            }
        }
        // Fewer than three children means not every page is attached yet, so the wait goes on.
        return pager.getChildCount() == 3;
    }

    private static void longPressAndSave(GalleryActivity gallery) {
        touch(gallery, MotionEvent.ACTION_DOWN);
        // Holding 100 ms past the system long-press timeout turns the touch into a long press.
        TestEnv.idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(gallery, MotionEvent.ACTION_UP);
        // The save dialog must be showing before TestEnv.confirm accepts it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestEnv.confirm();
    }

    /** a finger at the middle of the pager, a second after anything before */
    private static void touch(GalleryActivity gallery, int action) {
        ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.viewer);
        // Only a down waits; an up follows its own down at once, so a plain down-up pair stays a
        // tap.
        if (action == MotionEvent.ACTION_DOWN) {
            TestEnv.idle(1000);
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point is the pager's centre, with no meta
        // state.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
    }

    private static int scanned(String path) {
        int n = 0;
        // Counts every scanner broadcast for this exact path over the whole test, which is why the
        // counts go 1 and then 2.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction()) && path.equals(i.getData().getPath())) {
                n++;
            }
        }
        return n;
    }
}
