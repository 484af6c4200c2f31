package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the served library's native decoder cannot
 * load off a device, see README). It reads the GIF's blocks for the frame delays and the loop
 * count, so the duration and the playing state are the file's own; it draws the first frame only.
 * A resource that is not a GIF throws IOException, as the library does.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap firstFrame;
    private int duration;
    private int loopCount;
    private boolean running;
    private long startTime;

    public GifDrawable(Resources res, int id) throws IOException {
        InputStream input = res.openRawResource(id);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
        }
        byte[] data = output.toByteArray();
        try {
            readBlocks(data);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("GIF file is cut short");
        }
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private void readBlocks(byte[] data) throws IOException {
        String header = data.length < 13 ? "" : new String(data, 0, 6, "US-ASCII");
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            throw new IOException("not a GIF file");
        }
        int position = 13 + colorTableSize(data[10]);
        int delay = 0;
        while (position < data.length) {
            int block = data[position] & 0xff;
            if (block == 0x3b) {
                return;
            } else if (block == 0x21) {
                int label = data[position + 1] & 0xff;
                if (label == 0xf9) {
                    delay = ((data[position + 4] & 0xff) | (data[position + 5] & 0xff) << 8) * 10;
                } else if (label == 0xff && new String(data, position + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    loopCount = (data[position + 16] & 0xff) | (data[position + 17] & 0xff) << 8;
                }
                position = skipSubBlocks(data, position + 2);
            } else if (block == 0x2c) {
                duration += delay;
                delay = 0;
                position = skipSubBlocks(data, position + 10 + colorTableSize(data[position + 9]) + 1);
            } else {
                throw new IOException("corrupt GIF block at " + position);
            }
        }
        throw new IOException("GIF file ends without a trailer");
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) == 0 ? 0 : 3 * (1 << ((packed & 0x07) + 1));
    }

    private static int skipSubBlocks(byte[] data, int position) {
        while (position < data.length && data[position] != 0) {
            position += (data[position] & 0xff) + 1;
        }
        return position + 1;
    }

    /** How many times the animation plays; 0 plays it forever. */
    public void setLoopCount(int loopCount) {
        // In this stub any int is stored. The library accepts only 0 to 65535 and throws
        // IllegalArgumentException outside that range.
        this.loopCount = loopCount;
    }

    /** One pass through all frames, in milliseconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public void start() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running && (loopCount == 0 || SystemClock.uptimeMillis() - startTime < (long) duration * loopCount);
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame == null ? -1 : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame == null ? -1 : firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
