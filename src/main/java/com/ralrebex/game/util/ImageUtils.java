/*
 * Loads network images into ImageViews through the Universal-Image-Loader singleton, and draws or
 * clips local bitmaps. Both downloadImage overloads and downloadRoundImage go through display.
 * display handles an empty url or a missing view itself, and otherwise maps the loader's callbacks
 * to NetworkListener onSuccess or onFail, skipping a null or cancelled listener. The default
 * options are built on first use and shared; the round variant copies them and changes only the
 * displayer. dp2px, getBitmapFromResource and clipRightBottom are standalone bitmap helpers.
 */
package com.ralrebex.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralrebex.game.network.NetworkListener;

/**
 * 图片加载与处理工具，网络图片交给Universal-Image-Loader（在MyApplicationLike中初始化）
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * 内存和磁盘都缓存，列表翻回来时不用重新下载
     */
    private static DisplayImageOptions sDefaultOptions;

    /**
     * Built on the first call and the same instance is returned afterwards.
     */
    private static DisplayImageOptions getDefaultOptions() {
        if (sDefaultOptions == null) {
            sDefaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return sDefaultOptions;
    }

    /**
     * 下载图片并显示到imageView
     */
    public static void downloadImage(String url, ImageView imageView) {
        downloadImage(url, imageView, null);
    }

    /**
     * 下载图片并显示到imageView，结果在主线程回调给listener（listener可为null，已取消的不再回调）。
     * 地址为空时保留imageView上原有的图片（调用方先放的默认图），直接回调失败。
     */
    public static void downloadImage(String url, ImageView imageView, NetworkListener<Bitmap> listener) {
        display(url, imageView, getDefaultOptions(), listener);
    }

    /**
     * 下载图片并以圆角显示到imageView
     *
     * @param radius 圆角半径，单位px
     */
    public static void downloadRoundImage(String url, int radius, ImageView imageView) {
        // cloneFrom keeps the default memory and disk caching and EXIF handling. A new options
        // object is built on every call and is not cached.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getDefaultOptions())
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        display(url, imageView, options, null);
    }

    private static void display(final String url, ImageView imageView, DisplayImageOptions options,
                                final NetworkListener<Bitmap> listener) {
        // In this case the loader is never asked to load anything, so no loader callback follows.
        if (TextUtils.isEmpty(url) || imageView == null) {
            LogUtils.d(TAG, "display, url is empty or no image view, url = " + url);
            // 复用的view上可能还有上一张图的任务，取消掉，免得旧图片晚到后覆盖
            if (imageView != null) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
            if (listener != null && !listener.isCancel()) {
                listener.onFail("url is empty");
            }
            return;
        }
        // The loader reports back later, so each callback checks isCancel again; a cancel that
        // happens while the image is loading suppresses the result.
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener == null || listener.isCancel()) {
                    return;
                }
                // A completed load can still hand back a null bitmap; this is reported through
                // onFail, so onSuccess never receives null.
                if (loadedImage == null) {
                    listener.onFail("decode image failed");
                } else {
                    listener.onSuccess(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // FailReason may be null; otherwise the name of its type enum becomes the reason
                // string passed to onFail.
                String reason = failReason == null ? "unknown" : String.valueOf(failReason.getType());
                LogUtils.d(TAG, "load image failed, url = " + imageUri + ", reason = " + reason);
                if (listener != null && !listener.isCancel()) {
                    listener.onFail(reason);
                }
            }
        });
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values, for example
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 把资源图片画成指定大小的Bitmap；宽或高不大于0时（如view尚未布局）用图片自身的尺寸
     */
    public static Bitmap getBitmapFromResource(Context context, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            LogUtils.e(TAG, "getBitmapFromResource, no drawable for id " + resId);
            return null;
        }
        // getIntrinsicWidth and getIntrinsicHeight can return -1 for drawables without a size,
        // such as a plain color; the Math.max below then turns that into 1.
        if (width <= 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (height <= 0) {
            height = drawable.getIntrinsicHeight();
        }
        // 纯色等没有固有尺寸的图，至少画1个像素
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        // ARGB_8888 keeps any transparency in the drawable, and the drawable is stretched to fill
        // the full bounds set below.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片右下角裁成圆角，其余三个角不变
     *
     * @param radius 圆角半径，单位px
     */
    public static Bitmap clipRightBottom(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius is limited to the shorter side, for example radius 50 on an 80x30 bitmap
        // gives r = 30.
        float r = Math.min(radius, Math.min(width, height));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        // 顺序：左上、右上、右下、左下，各一对x/y半径
        float[] radii = {0, 0, 0, 0, r, r, 0, 0};
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        // The rounded rectangle is drawn with the paint's default opaque color as a mask. The
        // xfermode is set only afterwards, so the mask itself is drawn normally.
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the cut-away corner stays
        // transparent in the output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Returns a new bitmap; the source bitmap is left unchanged and is not recycled.
        return output;
    }
}
