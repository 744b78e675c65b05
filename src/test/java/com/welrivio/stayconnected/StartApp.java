package com.welrivio.stayconnected;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.picasso.PicassoProvider;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.service.RegistrationIntentService;

import districtserver.DistrictServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test (surefire's default includes leave it out): Robolectric hosts the
 * app as a phone would. It starts the stand-in district server on its sample data at the address
 * of the bundled district settings, launches MainActivity, waits for the dashboard and the image of
 * its first slide, prints the action-bar title and the texts on screen and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        DistrictServer server = DistrictServer.start(new File("stubs/server/data"), new URL(Common.getBaseWebsiteUrl()).getPort());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The host starts the service that the app asked for.
            Intent service = shadowOf(activity).getNextStartedService();
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();

            // Lets the app load the schools, the dashboard and what a first run opens.
            run(Duration.ofSeconds(3));
            if (activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PreferenceFragment) {
                // A first run opens the settings to choose schools; the user's Back returns to the dashboard.
                System.out.println("First run opened: " + activity.getActionBar().getTitle());
                activity.onBackPressed();
                run(Duration.ofSeconds(1));
            }
            RecyclerView dashboard = activity.findViewById(R.id.dashboard);
            if (dashboard == null || dashboard.getAdapter() == null || dashboard.getAdapter().getItemCount() == 0) {
                throw new AssertionError("The dashboard did not load");
            }

            // Lets the first slide of the district's header load its image from the server.
            ViewPager2 slideshow = dashboard.getChildAt(0).findViewById(R.id.viewPagerImageSlider);
            RecyclerView slides = (RecyclerView) slideshow.getChildAt(0);
            ServerTestCase.waitFor(() -> slides.findViewHolderForAdapterPosition(0) != null
                    && ((ImageView) slides.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);
            run(Duration.ofMillis(500));

            View screen = activity.getWindow().getDecorView();
            System.out.println("Action bar: " + activity.getActionBar().getTitle());
            System.out.println("Dashboard items: " + dashboard.getAdapter().getItemCount());
            printTexts(screen);

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the app's main thread run while the server answers. */
    private static void run(Duration duration) throws InterruptedException {
        for (long waited = 0; waited < duration.toMillis(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
