/*
 * Static helpers that read the default display of the given activity: its size in pixels, an
 * orientation derived from width against height, and whether the device counts as a tablet by
 * screen size class and density. Each method casts the Context to Activity, so a non-activity
 * context causes a ClassCastException.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Utilz {

    /**
     * Returns the display size in pixels, with x as the width and y as the height, as reported by
     * Display.getSize.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getMeasurementDetail(Context context) {

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Reports portrait only when the width is strictly less than the height; a square display,
     * e.g. 1080 by 1080, reports landscape.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getOrientation(Context context) {

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int result;
        if (size.x < size.y) {
            result = Configuration.ORIENTATION_PORTRAIT;
        } else {
            result = Configuration.ORIENTATION_LANDSCAPE;
        }
        return result;
    }

    public static boolean isTableDevice(Context context) {
        // Masking screenLayout gives the size class; a value of 3 or more means the large or
        // extra-large class.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Even in those classes, only the listed densities return true; any other density, such as
        // low, falls through to false.
        if (xlarge) {
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    return true;
                case DisplayMetrics.DENSITY_TV:
                    return true;
                case DisplayMetrics.DENSITY_HIGH:
                    return true;
                case DisplayMetrics.DENSITY_280:
                    return true;
                case DisplayMetrics.DENSITY_XHIGH:
                    return true;
                case DisplayMetrics.DENSITY_400:
                    return true;
                case DisplayMetrics.DENSITY_XXHIGH:
                    return true;
                case DisplayMetrics.DENSITY_560:
                    return true;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    return true;
            }
        }

        return false;
    }
}
