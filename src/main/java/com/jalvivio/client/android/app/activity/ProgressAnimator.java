/*
 * Animates a progress bar from a worker thread. It steps the screen's shared vspend by one toward
 * progressStatus every 30 ms and posts each update through the screen's Handler. Only one loop
 * does work for a given start: vspend 3 and progressStatus 7 give four steps over about 120 ms. An
 * interrupt ends it and restores the interrupt flag.
 */
package com.jalvivio.client.android.app.activity;

import android.widget.ProgressBar;

final class ProgressAnimator implements Runnable {

    final DashboardScreen screen;
    final ProgressBar bar;

    ProgressAnimator(final DashboardScreen screen, final ProgressBar bar) {
        this.screen = screen;
        this.bar = bar;
    }

    @Override
    public final void run() {
        while (screen.vspend < screen.progressStatus) {
            screen.vspend++;

            // The posted Runnable reads vspend when it runs, so it can show a later step than the
            // one just made.
            screen.handler.post(new Runnable() {
                @Override
                public final void run() {
                    bar.setProgress( screen.vspend );
                }
            });
            // Sleep for 30 milliseconds.
            // Just to display the progress slowly
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        while (screen.vspend > screen.progressStatus) {
            screen.vspend--;

            screen.handler.post(new Runnable() {

                @Override
                public final void run() {
                    bar.setProgress( screen.vspend );
                }
            });
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
