/*
 * Runs ZXing QR decoding on a background thread. run copies the bitmap's pixels into an int array,
 * binarizes them with HybridBinarizer and decodes with TRY_HARDER. A result is posted to the main
 * looper and handed to options.resultHandler. options must be set before start, and nothing is
 * reported when the bitmap is null or no code is found.
 */
package com.prirarix.whistle.module.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prirarix.whistle.module.browser.view.QrDecodeOptions;

import java.util.EnumMap;
import java.util.Map;

/**
 * Looks for a QR code in a bitmap off the main thread; a found result goes to the options'
 * handler on the main thread.
 */
public class QrDecodeThread extends Thread {

    /**
     * Set by the caller. It is read on this thread and again on the main thread when the result is
     * delivered.
     */
    public QrDecodeOptions options;
    private final Bitmap bitmap;

    public QrDecodeThread(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One int per pixel, row by row with stride width, so a 200 x 100 bitmap needs 20000
        // entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            // Without options or a handler, a decoded result is dropped.
            if (options != null && options.resultHandler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        options.resultHandler.handleResult(result);
                    }
                });
            }
        } catch (ReaderException e) {
            // no code in this image
        }
    }
}
