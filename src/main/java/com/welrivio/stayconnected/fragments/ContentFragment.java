/*
 * Displays a navigation item's HTML content in a web view, wrapped in a page that uses the shared
 * stylesheet, and handles back presses for pages opened from it. The item arrives through
 * newInstance and is kept both in the arguments and in the saved state. onCreateView configures
 * the web view, and loadContent then builds and loads the page. onBackPressed reads the web view's
 * history so that going back to the start rebuilds the item page instead of stepping back onto it.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.views.WebViewFixed;

public class ContentFragment extends WelriVioFragment implements OnBackPressedListener{
    private static final String ARG_CONTENT = "content";

    public NavigationItem mItem;
    private WebViewFixed mWebView;

    @Override
    public String getTitle(){
        Log.d(App.getTag(), "======== Content Title: " + mItem.getTitle());
        return mItem.getTitle();
    }
    public ContentFragment() {
        // Required empty public constructor
    }


    /**
     * Setting mItem directly as well as in the arguments lets getTitle work before onCreate runs;
     * after recreation, onCreate restores it from the arguments.
     */
    public static ContentFragment newInstance(NavigationItem item) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, item);
        fragment.setArguments(args);
        fragment.mItem = item;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mItem = (NavigationItem) getArguments().getSerializable(ARG_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mItem != null){
            outState.putSerializable(ARG_CONTENT, mItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_content, container, false);
        mWebView = v.findViewById(R.id.webView);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        loadContent();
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

    public void loadContent() {
        // The client is built by the web view class from the progress bar that the base fragment
        // supplies.
        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));

        String content = mItem.getContent();
        // Content goes in as raw HTML; the base tag resolves its relative links against the
        // website root, while the stylesheet uses an absolute asset URL.
        String html = String.format("<html>" +
                "<head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                "<base href=\"%s\"></head><body><div>%s</div></body></html>", Common.getBaseWebsiteUrl()+"/", content);

        try {
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "news/" + mItem.getId());

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        if(mWebView.canGoBack()){
            WebBackForwardList history = mWebView.copyBackForwardList();

            if(history == null){
                Log.d(App.getTag(), "History is null!");
            }

            if(history != null){
                int index = history.getCurrentIndex();
                WebHistoryItem item = history.getCurrentItem();

                // If the current entry is the data page built by loadContent, the press is not
                // consumed, so the host can leave the fragment.
                if(item.getUrl().startsWith("data:text/html")) return false;

                // Looks at the entry one step back, which may be null.
                item = history.getItemAtIndex(index - 1);

                if(item != null) {
                    Log.d(App.getTag(), item.getUrl());

                    // When going back would land on the data page, the history is cleared and the
                    // page is rebuilt from mItem; from index 2 to index 1 on a linked site the
                    // code just calls goBack, but from index 1 to index 0 it reloads.
                    if (item.getUrl().startsWith("data:text/html")) {
                        mWebView.clearHistory();
                        loadContent();
                        return true;
                    }
                }
            }

            // In every other case the view steps back one entry and the press is consumed.
            mWebView.goBack();
            return true;
        }

        return false;
    }

}
