/*
 * Wraps the Universal Image Loader singleton with shared display options and helper calls for
 * plain, rounded and avatar images. The avatar path checks for an empty url or a "default:" number
 * first. It then turns non-http strings into file URIs, rewrites "/large/" to "/thumb/" and hands
 * the result to the loader. A static default-avatar id is shared by all callers. The option sets
 * read it once when the class loads, while displayAvatar reads it at each call for empty urls.
 * toLarge and toSmall swap the path segment used for large and thumbnail images.
 */
package com.minonix.pudding.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.xiaocan.R;

import java.io.File;

/**
 * 对ImageLoader简单封装
 */
public class ImageLoaderUtils {
    /**
     * Static and mutable. The static options below copy this value when the class loads, so
     * changing it later affects only the empty-url fallback in displayAvatar, not their
     * placeholders.
     */
    private static int defaultAvatar = R.drawable.avatar_default;

    public static ImageSize Size_Guild_Grid = new ImageSize(60, 60);

    // 头像专用 options
    public static DisplayImageOptions Options_Circle_Avatar = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).showImageOnLoading(defaultAvatar).showImageOnFail(
                    defaultAvatar).showImageForEmptyUri(defaultAvatar).cacheInMemory(true)
            .cacheOnDisk(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 5.0F)).build();

    // 圆角
    public static DisplayImageOptions Options_Round_Memory = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).showImageOnLoading(defaultAvatar).showImageOnFail(
                    defaultAvatar).showImageForEmptyUri(defaultAvatar).cacheInMemory(true)
            .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(Util.dip2pxInt(5.0F))).build();

    // 内存缓存
    public static DisplayImageOptions Options_Memory = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).showImageOnLoading(defaultAvatar).showImageOnFail(
                    defaultAvatar).showImageForEmptyUri(defaultAvatar).cacheInMemory(true)
            .cacheOnDisk(true).build();

    /**
     * Resource id 0 gives no loading, failure or empty-uri placeholder; with
     * resetViewBeforeLoading the view shows nothing until the bitmap arrives.
     */
    public static DisplayImageOptions OPTIONS_MEMORY_NO_DEFAULT = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).showImageOnLoading(0).showImageOnFail(0)
            .showImageForEmptyUri(0).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Same as OPTIONS_MEMORY_NO_DEFAULT except cacheInMemory(false): bitmaps come from the disk
     * cache and are decoded again on each display.
     */
    public static DisplayImageOptions OPTIONS_DISC_NO_DEFAULT = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).showImageOnLoading(0).showImageOnFail(0)
            .showImageForEmptyUri(0).cacheInMemory(false).cacheOnDisk(true).build();

    /**
     * Creating an instance overwrites the static default for every caller of displayAvatar, though
     * the options already built keep the old placeholder.
     */
    public ImageLoaderUtils(int defaultAvatar) {
        setDefaultAvatar(defaultAvatar);
    }

    /**
     * Passes the url unchanged, with default-avatar placeholders and memory and disk caching;
     * unlike displayAvatar it adds no file or thumbnail rewriting.
     */
    public static void display(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, Options_Memory);
    }

    /**
     * Uses the disk-only, no-placeholder options, so a failed or empty load leaves the view blank.
     */
    public static void displayForNoDefault(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS_DISC_NO_DEFAULT);
    }

    /**
     * Shows a circular avatar with the white-bordered avatar options; a null imageView makes the
     * call do nothing.
     */
    public static void displayAvatar(String url, ImageView imageView, ImageLoadingListener listener) {
        if (imageView != null) {
            // A null or empty url sets the default resource directly and does not call the
            // listener.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(defaultAvatar);
            } else {
                try {
                    // Handles "default:<number>" urls: the number is only checked by parsing.
                    if (url.startsWith("default:")) {
                        String drawable = url.replaceFirst("default:", "");
                        // The parsed value is discarded. "default:12" notifies the listener with a
                        // null bitmap and returns, leaving the image view untouched. "default:x"
                        // throws NumberFormatException, which is caught, and the url falls through
                        // to be loaded as a path.
                        Integer.parseInt(drawable);
                        if (listener != null) {
                            listener.onLoadingComplete(url, imageView, null);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uri = url;
                try {
                    if (!uri.toLowerCase().startsWith("http")) {
                        uri = Uri.fromFile(new File(uri)).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    uri = toSmall(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Options_Circle_Avatar crops to a circle with a white stroke of width 5 and uses
                // the default avatar while loading, on failure and for an empty uri.
                ImageLoader.getInstance().displayImage(uri, imageView, Options_Circle_Avatar,
                        listener);
            }
        }
    }

    /**
     * Same steps as the three-argument overload, but the caller picks the display options.
     */
    public static void displayAvatar(String url, ImageView imageView, ImageLoadingListener listener,
            DisplayImageOptions options) {
        if (imageView != null) {
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(defaultAvatar);
            } else {
                try {
                    if (url.startsWith("default:")) {
                        String drawable = url.replaceFirst("default:", "");
                        Integer.parseInt(drawable);
                        if (listener != null) {
                            listener.onLoadingComplete(url, imageView, null);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String uri = url;
                try {
                    if (!uri.toLowerCase().startsWith("http")) {
                        uri = Uri.fromFile(new File(uri)).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    uri = toSmall(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With null options the loader falls back to its own configured default options
                // rather than the circle avatar options.
                if (options != null) {
                    ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
                } else {
                    ImageLoader.getInstance().displayImage(uri, imageView, listener);
                }
            }
        }
    }

    /**
     * Loads a circle avatar without a listener.
     */
    public static void displayAvatar(String url, ImageView imageView) {
        displayAvatar(url, imageView, null);
    }

    /**
     * Uses caller options without a listener; null options fall back to the loader's defaults.
     */
    public static void displayAvatarOptions(String url, ImageView imageView,
            DisplayImageOptions options) {
        displayAvatar(url, imageView, null, options);
    }

    /**
     * 圆角显示.
     */
    public static void displayRound(String url, ImageView imageView) {
        // Options_Round_Memory rounds corners by Util.dip2pxInt(5) and samples in powers of two,
        // where the other static options use integer sampling.
        ImageLoader.getInstance().displayImage(url, imageView, Options_Round_Memory);
    }

    // 获取ImageOptions.
    public static DisplayImageOptions getImageOptions(int resId) {
        // Uses a corner radius of 5, passed on as dip.
        return getImageOptions(resId, 5);
    }

    /**
     * resId serves as the loading, failure and empty placeholder. cacheInMemory is not set, so the
     * builder's default (off) applies and only the disk cache is used.
     */
    public static DisplayImageOptions getImageOptions(int resId, int roundPix) {
        return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
                Bitmap.Config.RGB_565).resetViewBeforeLoading(true).showImageOnLoading(resId)
                .showImageOnFail(resId).showImageForEmptyUri(resId).cacheOnDisk(true).displayer(
                        new RoundedBitmapDisplayer(Util.dip2pxInt(roundPix))).build();
    }

    /**
     * Same as getImageOptions but with no rounded displayer, so images show unclipped.
     */
    public static DisplayImageOptions getFamilyDynamicsImageOptions(int resId) {
        return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
                Bitmap.Config.RGB_565).resetViewBeforeLoading(true).showImageOnLoading(resId)
                .showImageOnFail(resId).showImageForEmptyUri(resId).cacheOnDisk(true)
                .build();
    }

    /**
     * 小图转大图.
     *
     * @return 大图.
     */
    public static String toLarge(String scr) {
        // Returns null, not an empty string, for null or empty input.
        if (TextUtils.isEmpty(scr)) {
            return null;
        }
        // Only the first match is replaced: "a/thumb/b/thumb/c.jpg" gives "a/large/b/thumb/c.jpg";
        // the pattern has no regex metacharacters.
        return scr.replaceFirst("/thumb/", "/large/");
    }

    /**
     * 大图转小图.
     *
     * @return 小图.
     */
    public static String toSmall(String scr) {
        if (TextUtils.isEmpty(scr)) {
            return null;
        }
        // Inverse of toLarge, also replacing only the first "/large/".
        return scr.replaceFirst("/large/", "/thumb/");
    }

    /**
     * Private; the constructor is the only route to change the default.
     */
    private static void setDefaultAvatar(int defaultAvatar) {
        ImageLoaderUtils.defaultAvatar = defaultAvatar;
    }
}
