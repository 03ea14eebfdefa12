package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {

    /** The image at the path, or null when it can't be read. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Box blur: each pixel becomes the mean of the square of side 2 * radius + 1 around it, the
     * edge pixels repeated past the border. Null stays null.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int n = (2 * radius + 1) * (2 * radius + 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] sum = new int[4];
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int c = in[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        for (int k = 0; k < 4; k++) sum[k] += (c >>> (24 - 8 * k)) & 0xff;
                    }
                }
                out[y * w + x] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the text into a bitmap of its own size. A width of -1 fits the bitmap to the text.
     */
    public static Bitmap renderText(Context context, String text, int color, int textSizePx, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSizePx);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int w = width > 0 ? width : (int) Math.ceil(paint.measureText(text));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
