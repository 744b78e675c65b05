/*
 * Sends every request through request(), which shows the caller's progress bar, runs the HTTP call
 * on a cached thread pool and parses the answer with one shared Gson. Then, on the main thread, it
 * hides the bar and calls onResponse or onErrorResponse. The public methods only fix the path, the
 * expected type and, for subscriptions, a JSON body; getSchoolsList can answer from stored schools
 * without any request. The base address is read from Common on each request, so a retry goes to
 * whichever district is selected at that time.
 */
package com.welrivio.stayconnected.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.data.SlideShowItem;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.data.UpdateSubscriptionResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * Calls the district's web API at Common.getBaseWebsiteUrl(). Each request runs off the main
 * thread; its callback is called on the main thread.
 */
public class WebService {

    /**
     * One Gson for all answers: DateTime fields go through DotNetDateTimeAdapter, and a
     * NavigationItemType arrives as a JSON number that getById turns into the enum value.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter())
            .registerTypeAdapter(NavigationItem.NavigationItemType.class,
                    (JsonDeserializer<NavigationItem.NavigationItemType>) (json, type, context) ->
                            NavigationItem.NavigationItemType.getById(json.getAsInt()))
            .create();

    /**
     * Reuses idle threads and starts a new one when all are busy, so requests made together run
     * side by side.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void getNavigationMenu(IWebServiceCallback<NavigationItem[]> callback) {
        get("/api/navigation", NavigationItem[].class, callback);
    }

    /**
     * With useCache, answers from the stored school list when there is one.
     */
    public static void getSchoolsList(IWebServiceCallback<School[]> callback, boolean useCache) {
        // With useCache false, the empty list forces a request. Example: with useCache true and
        // three stored schools, onResponse gets those three at once, on the calling thread,
        // without the progress bar.
        List<School> schools = useCache ? Common.getAllSchools() : Collections.<School>emptyList();
        if (!schools.isEmpty()) {
            callback.onResponse(schools.toArray(new School[0]));
        } else {
            get("/api/schools", School[].class, callback);
        }
    }

    public static void getSlideShowById(int id, IWebServiceCallback<SlideShowItem[]> callback) {
        get("/api/slideshows/" + id, SlideShowItem[].class, callback);
    }

    public static void getClosings(IWebServiceCallback<SchoolClosing[]> callback) {
        get("/api/closings", SchoolClosing[].class, callback);
    }

    public static void getAdminDepartments(IWebServiceCallback<AdminDepartment[]> callback) {
        get("/api/admindepartments", AdminDepartment[].class, callback);
    }

    public static void getAdminDepartment(int id, IWebServiceCallback<AdminDepartment> callback) {
        get("/api/admindepartments/" + id, AdminDepartment.class, callback);
    }

    public static void getStaff(IWebServiceCallback<Staff[]> callback) {
        get("/api/staff", Staff[].class, callback);
    }

    /**
     * Sends this install's token, the token it replaces and the selected notification topics.
     */
    public static void updateSubscriptions(IWebServiceCallback<UpdateSubscriptionResponse> callback,
                                           String token, String oldToken, String projectId) {
        // LinkedHashMap writes the keys to the JSON in insertion order.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Token", token);
        body.put("OldToken", oldToken);
        body.put("ProjectId", projectId);
        // The topics are read from GcmSubscriptionService at send time.
        body.put("Topics", GcmSubscriptionService.getSelectedTopics());
        // A non-null body makes this a POST.
        request("/api/subscriptions", gson.toJson(body), UpdateSubscriptionResponse.class, callback);
    }

    private static <T> void get(String path, Type type, IWebServiceCallback<T> callback) {
        request(path, null, type, callback);
    }

    /**
     * GET, or POST of a JSON body when body is not null. No answer, an HTTP error or JSON that
     * does not parse calls onErrorResponse and shows the retry button, which sends the request
     * again.
     */
    private static <T> void request(final String path, final String body, final Type type,
                                    final IWebServiceCallback<T> callback) {
        // The views are read once per call, on the calling thread, and kept for the worker and
        // main-thread steps.
        final ProgressBar progressBar = callback.getProgressbar();
        final Button retryButton = callback.getRetryButton();
        final String url = Common.getBaseWebsiteUrl() + path;
        // Views are touched only on the calling thread here and in the block posted to the main
        // thread, never on the worker.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        executor.execute(() -> {
            T result = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Only a POST writes a body; otherwise the connection uses its default method,
                // GET.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Integer division keeps only the hundreds: 200 and 204 give 2 and are read, while
                // 404 gives 4 and leaves result null, which takes the error path.
                if (connection.getResponseCode() / 100 == 2) {
                    try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        // Gson returns null for an empty body, which also ends as an error.
                        result = gson.fromJson(in, type);
                    }
                }
                connection.disconnect();
            } catch (IOException | JsonParseException e) {
                // Both a network failure and JSON that does not parse are logged with the URL and
                // leave result null.
                Log.e(App.getTag(), url, e);
            }

            // Copied into a final local because the lambda needs an effectively final value.
            final T response = result;
            // Posting to the main looper runs the view changes and the callback on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (response != null) {
                    callback.onResponse(response);
                } else {
                    callback.onErrorResponse();
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                        // Each failure replaces the previous click listener. A tap hides the
                        // button and calls request again with the same path, body, type and
                        // callback, so the progress bar shows again and the base URL is read
                        // again.
                        retryButton.setOnClickListener(v -> {
                            retryButton.setVisibility(View.GONE);
                            request(path, body, type, callback);
                        });
                    }
                }
            });
        });
    }
}
