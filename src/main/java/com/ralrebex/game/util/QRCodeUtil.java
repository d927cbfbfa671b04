/*
 * Encodes a string into a black-and-white QR bitmap with ZXing, can overlay a centred logo, and
 * can write a PNG copy. createQRImage checks its input and picks error correction level M, or H
 * when a logo is given. It turns the BitMatrix into an ARGB pixel array and then hands the bitmap
 * to addLogo and save. Empty content, a non-positive size or an encode failure returns null; a
 * failed save is only logged and the bitmap is still returned.
 */
package com.ralrebex.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具（ZXing）
 */
public class QRCodeUtil {

    private static final String TAG = "QRCodeUtil";

    /**
     * logo边长占二维码边长的比例
     */
    private static final int LOGO_SCALE = 5;

    /**
     * 生成二维码图片
     *
     * @param content  二维码内容
     * @param width    宽，单位px
     * @param height   高，单位px
     * @param logo     画在中间的logo，可为null
     * @param savePath 同时保存成png的路径，可为null
     * @return 二维码，内容为空或生成失败时为null
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo, String savePath) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            LogUtils.e(TAG, "createQRImage, bad params, content = " + content + ", size = " + width + "x" + height);
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 中间盖了logo时用最高纠错等级，保证仍能扫出
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        // A quiet zone of one module on each side; the matrix is produced at the requested width
        // and height.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix;
        try {
            // Both the checked WriterException and an IllegalArgumentException thrown by encode
            // lead to a null return.
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.e(TAG, "createQRImage, encode failed: " + e);
            return null;
        }
        // The array is row-major, with index y * width + x, which matches the stride of width
        // passed to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // BitMatrix.get takes the column first, then the row.
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            bitmap = addLogo(bitmap, logo);
        }
        if (!TextUtils.isEmpty(savePath)) {
            save(bitmap, savePath);
        }
        return bitmap;
    }

    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logo) {
        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (logoWidth <= 0 || logoHeight <= 0) {
            // A logo with no size is skipped, and the plain QR bitmap is returned unchanged.
            return qrBitmap;
        }
        // The scale comes from width only and is applied to both axes, which keeps the logo's
        // aspect ratio. Example: a 500 px QR and a 200 px wide logo give 500 / 5 / 200 = 0.5, so
        // the logo is drawn 100 px wide.
        float scale = qrWidth * 1.0f / LOGO_SCALE / logoWidth;
        Bitmap result = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        canvas.save();
        // Scaling around the QR centre, with the logo placed at centred coordinates in unscaled
        // space, keeps the scaled logo centred.
        canvas.scale(scale, scale, qrWidth / 2f, qrHeight / 2f);
        canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2f, (qrHeight - logoHeight) / 2f, null);
        canvas.restore();
        return result;
    }

    private static void save(Bitmap bitmap, String savePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            // PNG is lossless, so the quality value 100 has no effect; the boolean that compress
            // returns is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "save qr image failed: " + e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
