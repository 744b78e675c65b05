/*
 * Keeps the app's settings as strings in the default SharedPreferences and turns them into model
 * objects: school lists go in and out as Gson JSON arrays, and the district comes from its stored
 * JSON or else from the bundled raw resource. Screens and WebService get the base website address
 * here, so image addresses and request URLs follow whichever district is selected. Every helper
 * reaches the preferences through App.getAppContext(), so each one relies on App.onCreate having
 * set that context first.
 */
package com.welrivio.stayconnected;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.School;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The app's settings, kept in the default SharedPreferences, and small helpers the screens share.
 */
public class Common {

    /**
     * SelectedSchools and AllSchools hold JSON arrays of School, SelectedDistrict holds district
     * JSON, and FirstRun holds the text "true" or "false".
     */
    public static class PreferenceKeys {
        public static final String GCMRegistrationId = "GCMRegistrationId";
        /** Also the action of the broadcast sent when the subscription update succeeded. */
        public static final String GCMRegistrationComplete = "GCMRegistrationComplete";
        public static final String SelectedDistrict = "SelectedDistrict";
        public static final String SelectedSchools = "SelectedSchools";
        public static final String AllSchools = "AllSchools";
        public static final String FirstRun = "FirstRun";
    }

    /**
     * Looked up on each call rather than kept in a field; the framework hands back the same
     * SharedPreferences instance for the same file.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * readPreference right after already sees the new value.
     */
    public static void savePreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String readPreference(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * The district stored under SelectedDistrict, or else the bundled district settings.
     */
    public static District getSelectedDistrict() {
        // Null, not an empty string, marks a district that was never stored, and that sends the
        // read to the bundled resource.
        String json = readPreference(PreferenceKeys.SelectedDistrict, null);
        if (json == null) {
            // try-with-resources closes the raw stream; a read failure returns null rather than
            // any default district.
            try (InputStream in = App.getAppContext().getResources().openRawResource(R.raw.district)) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
        return District.create(json);
    }

    public static String getBaseWebsiteUrl() {
        // Read afresh on every call, so a newly saved district changes every later URL.
        return getSelectedDistrict().getUrl();
    }

    public static List<School> getSelectedSchools() {
        return readSchools(PreferenceKeys.SelectedSchools);
    }

    public static void saveSelectedSchools(List<School> schools) {
        savePreference(PreferenceKeys.SelectedSchools, new Gson().toJson(schools));
    }

    public static List<School> getAllSchools() {
        return readSchools(PreferenceKeys.AllSchools);
    }

    public static void saveAllSchoolList(List<School> schools) {
        savePreference(PreferenceKeys.AllSchools, new Gson().toJson(schools));
    }

    /**
     * A key never written gives a new, empty, mutable list instead of null, so callers can test
     * isEmpty() directly, as WebService.getSchoolsList does.
     */
    private static List<School> readSchools(String key) {
        String json = readPreference(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic type ArrayList<School>, which Gson
        // needs to build School objects rather than plain maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<School>>() {}.getType());
    }

    /**
     * True on the first call only; the answer is stored, so later calls give false.
     */
    public static boolean isFirstRun() {
        // The text defaults to "true" when the key is absent; parseBoolean gives false for "false"
        // and for any text other than "true", ignoring case.
        boolean firstRun = Boolean.parseBoolean(readPreference(PreferenceKeys.FirstRun, "true"));
        if (firstRun) {
            savePreference(PreferenceKeys.FirstRun, "false");
        }
        return firstRun;
    }

    /**
     * Example: null, "" and "   " all count as blank; " a " does not.
     */
    public static boolean isNullOrWhitespace(CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static String formatDate(DateTime date) {
        // Prints the full weekday name, the full month name, the day without a leading zero and a
        // four-digit year; a null date gives an empty string instead of throwing.
        return date == null ? "" : DateTimeFormat.forPattern("EEEE, MMMM d, yyyy").print(date);
    }

    public static String getSchoolImageUrl(String photo) {
        return imageUrl("/images/schools/", photo);
    }

    public static String getStaffImageUrl(String photo) {
        return imageUrl("/images/staff/", photo);
    }

    private static String imageUrl(String folder, String photo) {
        // Example: photo "p.jpg" gives the base website URL followed by "/images/schools/p.jpg"; a
        // blank photo gives null, so callers must handle a missing image.
        return isNullOrWhitespace(photo) ? null : getBaseWebsiteUrl() + folder + photo;
    }
}
