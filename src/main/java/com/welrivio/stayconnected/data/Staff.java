package com.welrivio.stayconnected.data;

import java.io.Serializable;

/**
 * One staff member. Schools holds the ids of the schools they work at; an empty list means
 * district (division) staff.
 */
public class Staff implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return FirstName + " " + LastName;
    }

    private String FirstName;

    public String getFirstName() {
        return FirstName;
    }

    private String LastName;

    public String getLastName() {
        return LastName;
    }

    private String Title;

    public String getTitle() {
        return Title;
    }

    private String Email;

    public String getEmail() {
        return Email;
    }

    private String Photo;

    public String getPhoto() {
        return Photo;
    }

    private int[] Schools;

    public int[] getSchools() {
        return Schools;
    }
}
