/*
 * Exercises push messaging against the district server from ServerTestCase. The listener service
 * turns incoming messages into notifications, and the registration service sends a token, the
 * previous token and the chosen topics to the server, then announces completion by local
 * broadcast. The topic preference defaults to every topic, and unsubscribeAll replaces the stored
 * token. The registration checks count broadcasts with waitFor, because delivery is not done when
 * handleIntent returns.
 */
package com.welrivio.stayconnected.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.ServerTestCase;
import com.welrivio.stayconnected.activities.MainActivity;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends ServerTestCase {

    @Test
    public void aDataMessageWithANotificationIdPostsANotificationThatOpensMainActivity() {
        // setupService creates the service as the system would, so it can post notifications.
        SpGcmListenerService service = Robolectric.setupService(SpGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage("district", Collections.singletonMap("notificationId", "042"),
                new RemoteMessage.Notification("Snow day", "Schools are closed")));
        service.onMessageReceived(new RemoteMessage("district", Collections.emptyMap(),
                new RemoteMessage.Notification("No id", "Not shown")));
        service.onMessageReceived(new RemoteMessage("district", Collections.singletonMap("notificationId", "7"), null));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Three messages arrive but only two become notifications. The one checked below is found
        // by the id 42, so the leading zero of "042" is dropped.
        assertEquals(2, notifications.size());
        Notification notification = notifications.getNotification(42);
        assertEquals("Snow day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Schools are closed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void registrationSendsANewTokenOrTheStoredOneAndBroadcastsCompletion() throws Exception {
        // A one-element array, so the anonymous receiver can change the captured count.
        int[] completed = {0};
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0]++;
            }
        }, new IntentFilter(Common.PreferenceKeys.GCMRegistrationComplete));

        // The old token is passed as an intent extra and sent to the server along with the new
        // token.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent().putExtra("old-token", "previous")).create().handleIntent();
        // LocalBroadcastManager delivers through the main looper, so the count is polled rather
        // than read at once.
        waitFor(() -> completed[0] == 1);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, GcmSubscriptionService.getGcmRegistrationId());
        JsonObject subscription = server.getSubscription(token);
        assertEquals("previous", subscription.get("OldToken").getAsString());
        // The subscription is keyed by the new token and lists all three default topics.
        assertEquals(3, subscription.getAsJsonArray("Topics").size());

        // With a stored id, registration sends that id, and with no old-token extra the old token
        // is sent as an empty string.
        GcmSubscriptionService.setGcmRegistrationId("stored");
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        waitFor(() -> completed[0] == 2);
        assertEquals("", server.getSubscription("stored").get("OldToken").getAsString());
    }

    @Test
    public void topicsDefaultToAllAndAreSavedOnFirstReadWhileASavedEmptySetStaysEmpty() {
        // With nothing saved, every topic is selected, and that first read also writes the
        // preference.
        assertEquals(3, GcmSubscriptionService.getSelectedTopics().size());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .contains(GcmSubscriptionService.TOPICS_PREF_KEY));
        // An explicitly saved empty set stays empty instead of going back to every topic.
        GcmSubscriptionService.saveSelectedTopics(new HashSet<>());
        assertTrue(GcmSubscriptionService.getSelectedTopics().isEmpty());
    }

    @Test
    public void unsubscribeAllStoresANewToken() throws Exception {
        String old = FirebaseMessaging.getInstance().getToken().getResult();
        GcmSubscriptionService.setGcmRegistrationId(old);
        GcmSubscriptionService.unsubscribeAll();
        // unsubscribeAll replaces the token later, so the test waits for the stored id to change,
        // then checks that it matches the current Firebase token.
        waitFor(() -> !old.equals(GcmSubscriptionService.getGcmRegistrationId()));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), GcmSubscriptionService.getGcmRegistrationId());
    }
}
