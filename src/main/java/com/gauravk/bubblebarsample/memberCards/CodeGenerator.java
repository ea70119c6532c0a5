/*
 * Encodes a text as a black-and-white QR code bitmap on AsyncTask's background thread and passes
 * the bitmap to a ResultListener. doInBackground reads the text stored by generateQRFor, so that
 * call must come before execute. onPostExecute reads the listener field, and if it is still null
 * the result is dropped. Like any AsyncTask, an instance can be executed only once.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a QR code bitmap off the main thread. Call generateQRFor(text), setResultListener(...)
 * and execute(); the listener gets the bitmap on the main thread, or null for an empty text or
 * a text that cannot be encoded.
 */
public class CodeGenerator extends AsyncTask<Void, Void, Bitmap> {

    /**
     * This is the requested edge length in pixels. The pixel loop takes the real size from the
     * matrix's getWidth and getHeight instead of assuming this value.
     */
    private static final int QR_SIZE = 500;

    private String text;
    private ResultListener listener;

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

    public CodeGenerator() {
    }

    public void generateQRFor(String text) {
        this.text = text;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text be encoded. MARGIN 1 keeps a one-module quiet zone instead
            // of the writer's default of 4.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row: with width 500, row y = 2 starts at index 1000,
                // and setPixels reads them back with the same stride.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // This runs on the main thread; with no listener set, the bitmap is discarded.
        if (listener != null) {
            listener.onResult(bitmap);
        }
    }
}
