package com.welrivio.stayconnected.fragments;

/**
 * A screen that handles Back itself first. Returning false leaves Back to the activity.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
