/*
 * WebViewClient for the sign-in task. On the first page finish, it waits 2.5 seconds, closes the
 * progress or alert dialog, saves loadUrl through stateSaver and, unless the home screen is
 * enabled, opens Balance with that URL. The pageFinished flag on the adapter makes later page
 * finishes do nothing.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.Balance;

final class CustomSwitch$SignInWithExistingCardTask$1 extends WebViewClient {
    final CustomSwitch.SignInWithExistingCardTask task;

    CustomSwitch$SignInWithExistingCardTask$1(CustomSwitch.SignInWithExistingCardTask task) {
      this.task = task;
    }
    public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Redirects and reloads fire onPageFinished again; this flag lets only the first one
      // schedule the follow-up.
      if(!task.customSwitch.pageFinished) {
        task.customSwitch.pageFinished = true;
        // The Handler is created on the thread that delivers WebView callbacks, so run executes
        // there after 2500 ms.
        new Handler().postDelayed(new Runnable() {
            public final void run()
            {
              // The progress dialog is closed only if it was shown and the web view had finished.
              // Otherwise the alert dialog is closed and set to null so it is not dismissed twice.
              if((task.customSwitch.progressShown) && (task.customSwitch.webViewFinished))
              {
                task.customSwitch.progressDialog.dismiss();
              }
              else if(task.alertDialog != null)
              {
                task.alertDialog.dismiss();
                task.alertDialog = null;
              }
              
              task.customSwitch.stateSaver.saveState(task.customSwitch.loadUrl);
              // When the home screen is enabled, only the state is saved and no activity is
              // started.
              if(!task.customSwitch.context.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                task.customSwitch.context.startActivity(new Intent(task.customSwitch.context, Balance.class)
                    .putExtra("loadWebview", task.customSwitch.loadUrl).addFlags(0x8000).addFlags(268435456));
              }
            }
          },2500L);
      }
    }
    
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }
}
