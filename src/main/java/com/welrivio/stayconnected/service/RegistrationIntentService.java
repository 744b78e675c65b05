/*
 * IntentService that makes sure a Firebase registration token is stored and then sends it,
 * together with any old token from the intent's "old-token" extra and the project_id string, to
 * WebService.updateSubscriptions. If no token is stored yet, one is fetched asynchronously and
 * stored before updateSubs runs; otherwise the stored token is sent straight away. A successful
 * server reply is announced with a local broadcast whose action is
 * Common.PreferenceKeys.GCMRegistrationComplete, for receivers inside the app.
 */
package com.welrivio.stayconnected.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.UpdateSubscriptionResponse;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService(){
        super(App.getTag());
    }


    /**
     * Handle IntentService event.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(App.getTag(), "RegistrationIntentService.onHandleIntent");

        try {
            // Locking on the shared TAG constant makes concurrent runs take turns reading the
            // stored token and starting a request; the lock does not extend into the token
            // callback.
            synchronized (TAG) {
                final SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();

                String oldToken = "";
                final String gcmRegistrationId = GcmSubscriptionService.getGcmRegistrationId();

                if (intent.getExtras() != null) {
                    // A missing extra leaves oldToken as the empty string rather than null, so
                    // updateSubs never receives null for it.
                    oldToken = intent.getExtras().getString("old-token", "");

                    Log.e(App.getTag(), "Old Token " + oldToken);
                }
                // The anonymous listener can only capture an effectively final variable, hence
                // this copy of oldToken.
                final String oldTokenCopy = oldToken;
                if (gcmRegistrationId == null) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // No token: nothing is stored, so the next run asks again.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            String token = task.getResult();
                            GcmSubscriptionService.setGcmRegistrationId(token);
                            editor.apply();
                            updateSubs(token, oldTokenCopy);
                        }
                    });
                } else {
                    updateSubs(gcmRegistrationId, oldTokenCopy);
                }
            }
        } catch (Exception e) {
            // Any exception while reading or requesting clears the stored token, so the next run
            // fetches a new one.
            GcmSubscriptionService.setGcmRegistrationId(null);
            e.printStackTrace();
        }
    }

    private void updateSubs(String projectToken, String oldToken) {
        String projectId = getResources().getString(R.string.project_id);
        WebService.updateSubscriptions(new IWebServiceCallback<UpdateSubscriptionResponse>() {
            @Override
            public void onResponse(UpdateSubscriptionResponse response) {
                // Only a successful reply sends the broadcast; an error is just logged, with no
                // retry.
                Intent intent = new Intent(Common.PreferenceKeys.GCMRegistrationComplete);
                LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(intent);
            }

            @Override
            public void onErrorResponse() {
                Log.d(App.getTag(), "onErrorResponse()");
            }

            @Override
            public ProgressBar getProgressbar() {
                // The service has no UI, so the callback supplies no progress bar or retry button.
                return null;
            }

            @Override
            public Button getRetryButton() {
                return null;
            }
        }, projectToken, oldToken, projectId);
    }
}
