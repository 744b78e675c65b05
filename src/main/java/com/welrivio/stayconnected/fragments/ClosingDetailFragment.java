/*
 * Shows one school closing as a small HTML page in a web view, and lets the back key step through
 * pages opened from links inside it. newInstance puts the closing into the arguments bundle, and
 * onCreate reads it back into mClosing. onCreateView then configures the web view and calls show,
 * which needs both mClosing and mWebView to be set. After each page finishes loading, a script
 * scales the body to fit the screen width.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.views.WebViewFixed;

import java.io.Serializable;

public class ClosingDetailFragment extends WelriVioFragment implements OnBackPressedListener {
    private static final String ARG_CLOSING = "closing";

    private SchoolClosing mClosing;
    private WebViewFixed mWebView;

    public ClosingDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Putting the closing in the arguments lets the fragment rebuild mClosing after the system
     * recreates it through the empty constructor.
     */
    public static ClosingDetailFragment newInstance(SchoolClosing closing) {
        ClosingDetailFragment fragment = new ClosingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLOSING, closing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            Serializable closing = getArguments().getSerializable(ARG_CLOSING);

            if(closing != null){
                mClosing = (SchoolClosing)closing;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_closing, container, false);
        mWebView = v.findViewById(R.id.webView);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        show();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) mWebView.onResume();
    }

    public void show() {
        // The client is replaced on every call to show, and its onPageFinished runs after each
        // load, including pages reached through links.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(displayMetrics);

                    float pixelWidth = displayMetrics.widthPixels;

                    // Converts physical pixels to density-independent width: 1080 px at density
                    // 2.625 gives about 411.4 dp, which the script receives truncated to 411.
                    float dpWidth = pixelWidth / displayMetrics.density;

                    mWebView.setBackgroundColor(Color.TRANSPARENT);

                    // The script zooms the body by the screen width over the content's scroll
                    // width, so content 822 wide on a 411 dp screen gets scale 0.5 and fits
                    // without sideways scrolling.
                    view.loadUrl("javascript:var scale = " + (int)dpWidth + " / document.body.scrollWidth; " +
                            "document.body.style.zoom = scale;");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        String details = mClosing.getDetails();
        // A null school name means the closing covers every building; the details text is inserted
        // as raw HTML.
        String body = String.format("%s<br/><i class='notification-date'>%s</i><br />%s",
                mClosing.getSchoolName() == null ? "All Buildings Affected" : mClosing.getSchoolName(),
                Common.formatDate(mClosing.getAffectedDate()),
                details);
        // The stylesheet uses an absolute asset URL, while the base tag makes relative links
        // inside the details resolve against the website root.
        String html = String.format("<html>" +
                "<head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" +
                "<meta name='viewport' content='width=device-width, user-scalable=yes' />" +
                "<base href='%s'></head><body><div>%s</div><br/><br/><br/><br/></body></html>",
                Common.getBaseWebsiteUrl() + "/", body);

        try {
            // The last argument is the history URL recorded for this page, keyed by closing id.
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "closing/" + mClosing.getClosingId());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // The press is consumed only while the web view has its own history; returning false lets
        // the host handle it.
        if(mWebView.canGoBack()){
            mWebView.goBack();

            return true;
        }

        return false;
    }

    @Override
    public String getTitle() {
        return "Closing/Delay";
    }
}
