package com.welrivio.stayconnected.data;

import java.io.Serializable;

/**
 * One school of the district. Id 0 stands for the district itself in the selected schools.
 */
public class School implements Serializable {
    private static final long serialVersionUID = 1L;

    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    private String Photo;

    public String getPhoto() {
        return Photo;
    }
}
