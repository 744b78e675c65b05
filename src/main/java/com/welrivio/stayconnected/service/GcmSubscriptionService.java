/*
 * Static helpers that keep the user's notification topics in default shared preferences under
 * TOPICS, store and read the Firebase registration token through Common, and replace that token
 * with a fresh one. getSelectedTopics seeds the stored set with every topic from the
 * notification_topics array the first time it finds nothing saved, so callers always get a
 * non-null set. unsubscribeAll returns before the old token is deleted, and the stored token
 * changes only later, in the completion callback.
 */
package com.welrivio.stayconnected.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility for storing GCM topic and instance tokens.
 */
public class GcmSubscriptionService {

    public static String TAG = "GcmSubscriptionService";
    public static String TOPICS_PREF_KEY = "TOPICS";

    public static Set<String> getSelectedTopics(){
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        Set<String> selections = preferences.getStringSet(TOPICS_PREF_KEY, null);
        // Null means nothing was ever saved; a saved empty set is returned as is and is not
        // refilled.
        if (selections == null){
            selections = new HashSet<>();
            String[] defaultSelections =
                    App.getAppContext().getResources().getStringArray(R.array.notification_topics);
            for (String defaultSelection : defaultSelections) {
                selections.add(defaultSelection);
            }

            saveSelectedTopics(selections);
        }

        return selections;
    }

    public static void saveSelectedTopics(Set<String> topics){
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();

        editor.putStringSet(TOPICS_PREF_KEY, topics);
        // apply writes to disk asynchronously, but later reads through the preferences see the new
        // set at once.
        editor.apply();
    }

    public static void setGcmRegistrationId(String registrationId){
        Common.savePreference(Common.PreferenceKeys.GCMRegistrationId, registrationId);
    }

    public static String getGcmRegistrationId(){
        // Null is returned when no token has been stored.
        return Common.readPreference(Common.PreferenceKeys.GCMRegistrationId, null);
    }


    public static void unsubscribeAll() {
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        Log.d(App.getTag(), "instanceId : " + (fm == null ? " is null " : " is not null "));
        // Without an instance nothing is deleted and the stored token is kept.
        if (fm != null){
            Log.d(App.getTag(), "old instanceId : " + fm.getToken());
            // The new token is asked for only once the old one is deleted, and stored only when
            // that task succeeds.
            FirebaseMessaging.getInstance().deleteToken()
                    .continueWithTask(deleted -> FirebaseMessaging.getInstance().getToken())
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // If either the delete or the new request fails, the previously stored token
                    // stays in place.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String newToken = task.getResult();
                    setGcmRegistrationId(newToken);
                    Log.d(App.getTag(), "new instanceId : " + newToken);
                    Log.d(App.getTag(), "Deleted instanceId");
                }
            });
        }
    }
}
