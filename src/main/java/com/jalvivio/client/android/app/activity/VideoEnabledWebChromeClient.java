/*
 * Lets a WebView play HTML5 video full screen by moving the custom view the WebView supplies into
 * a separate container. onShowCustomView hides the normal content, adds the supplied FrameLayout
 * to activityVideoView and, when its focused child is a VideoView, listens to that player.
 * onHideCustomView reverses these steps, tells the WebView through the saved callback and clears
 * the full-screen state. Playback completion, a back press while full screen and player errors all
 * lead to onHideCustomView, and the optional ToggledFullscreenCallback is told each time the state
 * changes.
 */
package com.jalvivio.client.android.app.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


    /**
     * Content that is hidden while video is full screen and shown again on exit.
     */
    private View activityNonVideoView;
    /**
     * Container that receives the full-screen view and is visible only while it holds it.
     */
    private ViewGroup activityVideoView;
    /**
     * Optional view shown while a video loads and hidden once the player is prepared.
     */
    private View loadingVideoView;
    private WebView webView;

    /**
     * True from onShowCustomView until onHideCustomView; the container and callback fields below
     * are set only during that span.
     */
    private boolean isVideoFullscreen;
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;

    private VideoEnabledWebChromeClient.ToggledFullscreenCallback toggledFullscreenCallback;


    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }


    public VideoEnabledWebChromeClient() {
    }


    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingVideoView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }


    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingVideoView = loadingVideoView;
        this.webView = null;
        this.isVideoFullscreen = false;
    }


    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingVideoView, WebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingVideoView = loadingVideoView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }


    /**
     * Returns the caller's loading view after making it visible, or the framework default when
     * none was given.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (loadingVideoView != null) {
            loadingVideoView.setVisibility(View.VISIBLE);
            return loadingVideoView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }


    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    /**
     * Returns true when the press was used to leave full screen, so the activity should not handle
     * it further, and false otherwise.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which leaves full screen.
        return false;
    }


    @Override
    public void onHideCustomView() {
        // Has no effect unless full screen, so a second call, e.g. from completion after a back
        // press, does nothing.
        if (isVideoFullscreen) {

            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoViewContainer);


            activityNonVideoView.setVisibility(View.VISIBLE);

            // Tells the WebView that its custom view has been hidden.
            if (videoViewCallback != null) {
                videoViewCallback.onCustomViewHidden();
            }

            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;


            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(false);
            }

        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hides the loading view once the player is ready to play.
        if (loadingVideoView != null) {
            loadingVideoView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only a FrameLayout is accepted; any other view is ignored and full screen is not
        // entered.
        if (view instanceof FrameLayout) {

            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();


            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;


            activityNonVideoView.setVisibility(View.INVISIBLE);

            activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);


            // Player listeners are attached only when the focused child is a VideoView; otherwise
            // prepare, completion and error events are not seen here.
            if (focusedChild instanceof VideoView) {

                VideoView videoView = (VideoView) focusedChild;


                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }

            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }


    /**
     * Registers the listener that receives true on entering full screen and false on leaving it; a
     * null callback stops the notifications.
     */
    public void setOnToggledFullscreen(VideoEnabledWebChromeClient.ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

}
