package com.welrivio.stayconnected;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import districtserver.DistrictServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the stand-in district server on its sample data at a free port, and points the selected
 * district at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected DistrictServer server;

    @Before
    public void startServer() throws Exception {
        server = DistrictServer.start(new File("stubs/server/data"), 0);
        selectDistrict("{}");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The bundled district with these settings changed, at the test server's address. */
    protected void selectDistrict(String changes) {
        JsonObject district = JsonParser.parseString(Common.getSelectedDistrict().serialize()).getAsJsonObject();
        JsonParser.parseString(changes).getAsJsonObject().entrySet().forEach(e -> district.add(e.getKey(), e.getValue()));
        district.addProperty("Url", "http://localhost:" + server.getPort());
        Common.savePreference(Common.PreferenceKeys.SelectedDistrict, district.toString());
    }

    /** Lets the main thread run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
