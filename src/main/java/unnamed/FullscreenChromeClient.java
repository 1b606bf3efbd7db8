/*
 * Shows a WebView's full-screen custom view, such as an embedded video, over the whole window.
 * onShowCustomView wraps the view in a black FrameLayout, adds it to the window's decor view and
 * sets the fullscreen flag. onHideCustomView undoes both steps and tells WebView the view is gone.
 * The context and window fields must be set before the first show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows the page's video full screen: the video view goes over the whole window until the page
 * leaves full screen.
 */
public class FullscreenChromeClient extends WebChromeClient {

    /**
     * Set by the owner. Used to build the frame and to reach the decor view.
     */
    public Context context;
    public Window window;

    /**
     * Non-null exactly while a custom view is shown; both methods check it.
     */
    private FrameLayout fullscreenView;
    private CustomViewCallback customViewCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while one is up is refused at once, by reporting that view as hidden.
        if (fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreenView = new FrameLayout(context);
        fullscreenView.setBackgroundColor(Color.BLACK);
        fullscreenView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept so the hide path can report back to WebView.
        customViewCallback = callback;
        ((ViewGroup) window.getDecorView()).addView(fullscreenView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown is ignored.
        if (fullscreenView == null) {
            return;
        }
        ((ViewGroup) window.getDecorView()).removeView(fullscreenView);
        fullscreenView = null;
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called only after the frame is removed and the flag cleared, so WebView resumes with the
        // window restored.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
