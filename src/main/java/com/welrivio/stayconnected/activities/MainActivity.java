/*
 * Hosts every screen in content_frame. On first creation it gets the school list, from storage
 * when one is stored and from the server otherwise, saves it and puts the dashboard in place
 * without a back-stack entry. selectItem fetches the navigation menu again and finds the item by
 * id; open() then either starts an outside viewer for web links or puts that item's fragment on
 * the back stack. A back-stack listener keeps the title in step with the WelriVioFragment shown,
 * and Back is offered to that fragment before the stack is popped.
 */
package com.welrivio.stayconnected.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.AdminDepartmentDetailFragment;
import com.welrivio.stayconnected.fragments.AdminDepartmentListFragment;
import com.welrivio.stayconnected.fragments.ClosingListFragment;
import com.welrivio.stayconnected.fragments.ContentFragment;
import com.welrivio.stayconnected.fragments.DashboardFragment;
import com.welrivio.stayconnected.fragments.OnBackPressedListener;
import com.welrivio.stayconnected.fragments.SettingsFragment;
import com.welrivio.stayconnected.fragments.StaffListFragment;
import com.welrivio.stayconnected.fragments.WelriVioFragment;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.RegistrationIntentService;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: loads the school list, shows the dashboard in content_frame and opens the screen
 * of each navigation item that is selected.
 */
public class MainActivity extends Activity {

    /**
     * Shared by this activity's own requests and, through the getters and WelriVioFragment, by the
     * requests its fragments make.
     */
    private ProgressBar mProgressBar;
    private Button mRetryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgressBar = findViewById(R.id.progressbar);
        mRetryButton = findViewById(R.id.retry_button);
        // Runs after every push and pop, so after Back the title returns to that of the fragment
        // now shown; a fragment that is not a WelriVioFragment leaves the title as it was.
        getFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
            if (current instanceof WelriVioFragment) setTitle(((WelriVioFragment) current).getTitle());
        });

        // Only on first creation: after recreation the FragmentManager restores content_frame
        // itself, so the dashboard is not built again.
        if (savedInstanceState == null) {
            // With useCache true, a stored list answers at once, on this thread and without the
            // progress bar; only an empty store goes to the server.
            WebService.getSchoolsList(new Callback<School[]>() {
                @Override
                public void onResponse(School[] schools) {
                    // Rewrites the stored list even when it came from storage, so an answer from
                    // the server is kept for SettingsFragment and for later starts.
                    Common.saveAllSchoolList(new ArrayList<>(Arrays.asList(schools)));
                    DashboardFragment dashboard = DashboardFragment.newInstance();
                    setTitle(dashboard.getTitle());
                    // No addToBackStack here: the dashboard is the bottom screen, so Back on it
                    // finds nothing to pop and leaves the activity.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, dashboard, dashboard.getTitle())
                            .commit();
                }
            }, true);
        }

        // Started on every creation, recreation included.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    public ProgressBar getProgressbar() {
        return mProgressBar;
    }

    public Button getRetryButton() {
        return mRetryButton;
    }

    /**
     * Opens the screen of the navigation item with this id, on the back stack.
     */
    public void selectItem(final int id) {
        // The menu is requested again on every selection; an id missing from the answer opens
        // nothing, and a failed request only shows the retry button.
        WebService.getNavigationMenu(new Callback<NavigationItem[]>() {
            @Override
            public void onResponse(NavigationItem[] items) {
                for (NavigationItem item : items) {
                    if (item.getId() == id) {
                        open(item);
                        return;
                    }
                }
            }
        });
    }

    private void open(NavigationItem item) {
        Fragment fragment;
        switch (item.getType()) {
            case NAV_CONTENT:
            case NAV_CONTENTPAGE:
            case NAV_PRIVACY:
                fragment = ContentFragment.newInstance(item);
                break;
            case NAV_NOTIFICATIONS:
                fragment = ClosingListFragment.newInstance();
                break;
            case NAV_DEPARTMENTS:
                fragment = AdminDepartmentListFragment.newInstance();
                break;
            case NAV_ADMINDEPARTMENT:
                // The item's content holds the department id as text, so "12" opens department 12;
                // content that is not a number throws NumberFormatException here.
                fragment = AdminDepartmentDetailFragment.newInstance(Integer.parseInt(item.getContent()));
                break;
            case NAV_STAFF:
                // School id 0 is the district's own item, which StaffListFragment turns into a
                // search for division staff.
                fragment = StaffListFragment.newInstance(item.getSchoolId());
                break;
            case NAV_SETTINGS:
                fragment = new SettingsFragment();
                break;
            case NAV_WEBLINK:
            case NAV_WEBLINK2:
                // Web links open in whichever app handles ACTION_VIEW for the address and add
                // nothing to the back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContent())));
                return;
            default:
                // News, events, schools, forms, featured pages and school profiles have no screen
                // here.
                return;
        }

        // A WelriVioFragment's own title follows when the back stack changes.
        setTitle(item.getTitle());
        // replace takes the current fragment out of content_frame, and addToBackStack lets Back
        // bring it back. The tag is the item's title.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, item.getTitle())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back goes to the screen in content_frame first, then back through the opened screens.
     */
    @Override
    public void onBackPressed() {
        // A fragment that returns true has dealt with Back itself, and nothing is popped.
        Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof OnBackPressedListener && ((OnBackPressedListener) current).onBackPressed()) {
            return;
        }
        // popBackStackImmediate returns false when the stack is empty, as on the dashboard, and
        // then the default Back finishes the activity.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * A request made for this screen: it shows the activity's progress bar and retry button.
     */
    private abstract class Callback<T> implements IWebServiceCallback<T> {
        /**
         * Does nothing: the retry button that WebService shows is the only reaction to a failure.
         */
        @Override
        public void onErrorResponse() {
        }

        /**
         * An inner, non-static class, so it reads the activity's fields whenever WebService asks,
         * both at request time and on each retry.
         */
        @Override
        public ProgressBar getProgressbar() {
            return mProgressBar;
        }

        @Override
        public Button getRetryButton() {
            return mRetryButton;
        }
    }
}
