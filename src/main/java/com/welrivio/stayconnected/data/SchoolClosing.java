/*
 * One closing or delay as Gson reads it from the closings answer; the field names must match the
 * JSON keys.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One closing or delay. A null SchoolName means all buildings are affected.
 */
public class SchoolClosing implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ClosingId;

    public int getClosingId() {
        return ClosingId;
    }

    private String SchoolName;

    public String getSchoolName() {
        return SchoolName;
    }

    /**
     * Parsed by the DateTime adapter registered in WebService; Common.formatDate shows a null date
     * as empty text.
     */
    private DateTime AffectedDate;

    public DateTime getAffectedDate() {
        return AffectedDate;
    }

    private String Details;

    public String getDetails() {
        return Details;
    }
}
