/*
 * One department as Gson fills it from WebService's department answers; the field names match the
 * JSON keys, so renaming a field stops it from being filled.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

/**
 * One district department. Content is HTML; the list shows the Name.
 */
public class AdminDepartment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * ArrayAdapter shows toString(), so each row of the department list shows the department's
     * name.
     */
    @Override
    public String toString() {
        return Name;
    }

    private int Id;

    public int getId() {
        return Id;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    private String Content;

    public String getContent() {
        return Content;
    }

    private String Photo;

    public String getPhoto() {
        return Photo;
    }

    private Staff DepartmentHead;

    public Staff getDepartmentHead() {
        return DepartmentHead;
    }

    private LinksForms[] Forms;

    public LinksForms[] getForms() {
        return Forms;
    }

    private Links[] Links;

    public Links[] getLinks() {
        return Links;
    }
}
