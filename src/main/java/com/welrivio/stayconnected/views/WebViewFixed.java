/*
 * Extends WebView with a client that shows a progress bar while a page loads and hides it when
 * loading ends. When the flag is set, the client also sends each URL the page navigates to out as
 * a view intent instead of loading it here.
 */
package com.welrivio.stayconnected.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The app's web view: its client shows a progress bar while a page loads and, when asked, sends
 * the links a page opens to the browser.
 */
public class WebViewFixed extends WebView {

    /**
     * Read by the client at each navigation, so setting it after the client was made still takes
     * effect.
     */
    private boolean mOpenLinksInNewWindow = false;

    public WebViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenLinksInNewWindow(boolean openLinksInNewWindow) {
        mOpenLinksInNewWindow = openLinksInNewWindow;
    }

    /**
     * A null progress bar is allowed; the client then only decides how links are handled.
     */
    public WebViewClient getWebViewClient(final ProgressBar progressBar) {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!mOpenLinksInNewWindow) {
                    // Returning false lets this WebView load the URL itself.
                    return false;
                }
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true stops this WebView from loading the URL that the started activity
                // now shows.
                return true;
            }
        };
    }
}
