package com.welrivio.stayconnected.service;

import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Receives one WebService answer on the main thread. The progress bar shows while the request runs
 * and the retry button after a failure; either may be null.
 */
public interface IWebServiceCallback<T> {
    void onResponse(T response);

    void onErrorResponse();

    ProgressBar getProgressbar();

    Button getRetryButton();
}
