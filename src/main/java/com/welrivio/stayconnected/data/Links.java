/*
 * A title and an address filled in by Gson, turned into one HTML paragraph that holds a link.
 */
package com.welrivio.stayconnected.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A titled web address, shown as one HTML link.
 */
public class Links implements Serializable {
    private static final long serialVersionUID = 1L;

    private String Title;

    private String Url;

    public String toHtml() {
        // htmlEncode escapes quotes and ampersands, so the title "A & B" prints as "A &amp; B" and
        // no value can close the single-quoted href; String.valueOf turns a null field into the
        // text "null".
        return "<p><a href='" + TextUtils.htmlEncode(String.valueOf(Url)) + "'>"
                + TextUtils.htmlEncode(String.valueOf(Title)) + "</a></p>";
    }
}
