package com.welrivio.stayconnected;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;

/**
 * The Application: gives the code outside activities the app's context, one log tag and one Otto
 * bus for app-wide messages such as "updateNavigation".
 */
public class App extends Application {

    private static Context sContext;
    private static Bus sBus;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sBus = new Bus();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getTag() {
        return "StayConnected";
    }

    public static Bus getBus() {
        return sBus;
    }
}
