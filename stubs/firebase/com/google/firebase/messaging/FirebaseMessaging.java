// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), whose
// push service cannot be reached here. Only the members the app calls: this install's token, made
// once as a random id and kept until deleteToken() forgets it.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    /** As with the push service, the token is gone only when the task completes, later on the main thread. */
    public Task<Void> deleteToken() {
        TaskCompletionSource<Void> deleted = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                token = null;
            }
            deleted.setResult(null);
        });
        return deleted.getTask();
    }
}
