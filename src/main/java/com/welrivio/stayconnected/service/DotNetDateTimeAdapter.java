/*
 * Gson adapter that reads and writes Joda DateTime values as strings of the form /Date(millis)/,
 * taking the millis as UTC epoch milliseconds.
 */
package com.welrivio.stayconnected.service;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DotNetDateTimeAdapter extends TypeAdapter<DateTime> {

    @Override
    public DateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String str = in.nextString();
        // Every non-digit is dropped and the rest is read as millis, so "/Date(1500000000000)/"
        // gives 1500000000000; a string with no digits, or with more digits than a long holds,
        // yields null.
        str = str.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            return new DateTime(Long.parseLong(str), DateTimeZone.UTC);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value("/Date(" + value.getMillis() + ")/");
        }
    }
}
