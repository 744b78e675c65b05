/*
 * Shows one department as an HTML page in a WebView. The department comes either as a serialized
 * object in the arguments or, when only an id is given, through an asynchronous WebService request
 * whose onResponse stores and renders it. show() builds the page from the department's name,
 * photo, head, content, forms and links, and needs both the department and the WebView that
 * onCreateView creates. Back presses step through the WebView's history before the host handles
 * them.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.data.Links;
import com.welrivio.stayconnected.data.LinksForms;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.welrivio.stayconnected.views.WebViewFixed;

public class AdminDepartmentDetailFragment extends WelriVioFragment implements OnBackPressedListener , IWebServiceCallback<AdminDepartment> {

    private static final String ARG_DEPARTMENT_ID = "department_id";
    private static final String ARG_DEPARTMENT = "department";
    private AdminDepartment mAdminDepartment;
    private WebViewFixed mWebView;

    /**
     * Passes the whole object, so onCreate can render without a network call.
     */
    public static AdminDepartmentDetailFragment newInstance(AdminDepartment department) {

        AdminDepartmentDetailFragment fragment = new AdminDepartmentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEPARTMENT, department);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the id as a boxed Integer, which onCreate reads back with getInt.
     */
    public static AdminDepartmentDetailFragment newInstance (int departmentId){
        AdminDepartmentDetailFragment fragment = new AdminDepartmentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEPARTMENT_ID, departmentId);
        fragment.setArguments(args);

        return fragment;
    }

    public AdminDepartmentDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The object argument wins, and the id path is used only when no object was stored. A
        // missing id reads as 0, and an id of 0 or less sends no request, which leaves the page
        // blank.
        if (getArguments() != null) {
            Object o = getArguments().getSerializable(ARG_DEPARTMENT);
            if (o != null)
                mAdminDepartment = (AdminDepartment) o;
            else
            {
                int departmentId = getArguments().getInt(ARG_DEPARTMENT_ID);
                if (departmentId > 0) {
                    WebService.getAdminDepartment(departmentId, this);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admindepartment, container, false);

        mWebView = view.findViewById(R.id.webView);
        mWebView.setWebViewClient(mWebView.getWebViewClient(this.getProgressbar()));
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setOpenLinksInNewWindow(true);

        // While the department is still being fetched, rendering waits for onResponse instead.
        if (mAdminDepartment != null)
            this.show();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void show() {
        String content = mAdminDepartment.getContent();

        String header = "";
        // The header block, including the head's name and title, is built only when the department
        // has a non-empty photo. The head line also needs the head to have a non-null photo.
        if (mAdminDepartment.getPhoto() != null && !mAdminDepartment.getPhoto().isEmpty())
        {
            header += "<img style='display:block; margin-left: auto; margin-right: auto; margin-top: 10px; margin-bottom: 10px;' src='" + htmlText(mAdminDepartment.getPhoto()) + "' /><div style='text-align: center; '>";
            if (mAdminDepartment.getDepartmentHead() != null && mAdminDepartment.getDepartmentHead().getPhoto() != null)
            {
                Staff head = mAdminDepartment.getDepartmentHead();
                String url = Common.getStaffImageUrl(head.getPhoto());
                Log.e(App.getTag(), url);
                // Name and title are HTML-encoded; because htmlText goes through String.valueOf, a
                // null part shows as the text null.
                header += "<div style='text-align: center; '>" + htmlText(head.getFirstName()) + " " + htmlText(head.getLastName()) + "<br/>" + htmlText(head.getTitle()) + "</div>";
            }
            header += "</div><br /><br />";
        }

        String forms = "";
        // Each section heading is added only when its array is non-null and non-empty, and each
        // item renders itself through toHtml.
        if (mAdminDepartment.getForms() != null && mAdminDepartment.getForms().length > 0) {
            forms += "<h2>Documents</h2>";

            for (LinksForms item : mAdminDepartment.getForms()) {
                forms += item.toHtml();
            }
        }
        String links = "";
        if (mAdminDepartment.getLinks() != null && mAdminDepartment.getLinks().length > 0) {
            links += "<h2>Links</h2>";

            for (Links item : mAdminDepartment.getLinks()) {
                links += item.toHtml();
            }
        }

        // The content string goes in without encoding, so its markup renders as HTML. The base tag
        // resolves relative URLs in the page against the website, while the stylesheet uses an
        // absolute asset path.
        String html = "<html><head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' /><meta name='viewport' content='width=device-width, user-scalable=yes' /><base href='" + Common.getBaseWebsiteUrl() + "'></head><body><h1>" + htmlText(mAdminDepartment.getName()) + "</h1>" + header + "<div>" + content + "</div><br/><br/><div class='forms'>" + forms + "</div><div class='links'>" + links + "</div><br/><br/><br/><br/></body></html>";

        try {
            // The asset folder is the base URL and department/<id> is the history URL, e.g.
            // department/42.
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "department/" + mAdminDepartment.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Returns true after stepping back in the WebView's history. Returns false when there is no
     * earlier page, so the host can handle the press.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Runs when the id-based request completes; show() needs onCreateView to have set mWebView by
     * then.
     */
    @Override
    public void onResponse(AdminDepartment department) {
        mAdminDepartment = department;
        show();
    }

    @Override
    public void onErrorResponse() {

    }

    @Override
    public String getTitle() {
        return "District Department";
    }
}
