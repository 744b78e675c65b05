/*
 * Serializable bean for a person with first and last name, email and a numeric type id.
 * getPrincipalTypeName turns the type id into a display label through a static table built once
 * when the class loads.
 */
package com.welrivio.stayconnected.data;

import android.util.SparseArray;

import java.io.Serializable;

public class Principal implements Serializable {
    private static final long serialVersionUID = -2724974111460284274L;

    /**
     * Static, so every instance shares it and it is not written during serialization.
     */
    private static final SparseArray<String> TypeNames;

    static {
        TypeNames = new SparseArray<>();

        TypeNames.put(0, "");
        TypeNames.put(1, "Principal");
        TypeNames.put(2, "Asst. Principal");
        TypeNames.put(3, "Vice-Principal");
        TypeNames.put(4, "Interim Principal");
        TypeNames.put(5, "Associate Principal");
        TypeNames.put(6, "Other");
        TypeNames.put(7, "Administrator");
        TypeNames.put(8, "Interim Asst. Principal");
        TypeNames.put(9, "Dean of Students");
        TypeNames.put(10, "Superintendent");
    }

    /**
     * Looks up the label for PrincipalTypeID. Id 0 maps to an empty string, and an id outside 0 to
     * 10, such as 11, also returns the empty default.
     */
    public String getPrincipalTypeName() {
        return TypeNames.get(PrincipalTypeID, "");
    }

    private String FirstName;

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    private String LastName;

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    private String Email;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    private int PrincipalTypeID;

    public int getPrincipalTypeID() {
        return PrincipalTypeID;
    }

    public void setPrincipalTypeID(int principalTypeID) {
        PrincipalTypeID = principalTypeID;
    }
}
