package com.welrivio.stayconnected.fragments;

import android.app.Fragment;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.activities.MainActivity;

/**
 * Base of the app's screens: a title for the action bar, and MainActivity's progress bar and retry
 * button for the web requests the screen makes.
 */
public abstract class WelriVioFragment extends Fragment {

    public abstract String getTitle();

    public ProgressBar getProgressbar() {
        return ((MainActivity) getActivity()).getProgressbar();
    }

    public Button getRetryButton() {
        return ((MainActivity) getActivity()).getRetryButton();
    }
}
