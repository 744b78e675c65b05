package com.welrivio.stayconnected.data;

/**
 * The server's answer to a subscription update. Reaching onResponse is the success; the app reads
 * no field of it.
 */
public class UpdateSubscriptionResponse {

    private boolean Success;
}
