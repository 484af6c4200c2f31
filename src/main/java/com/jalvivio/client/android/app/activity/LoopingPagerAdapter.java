package com.jalvivio.client.android.app.activity;

/**
 * An endless pager adapter: its count is virtual and positions fold back onto getRealCount pages.
 */
public interface LoopingPagerAdapter {
    int getRealCount();
}
