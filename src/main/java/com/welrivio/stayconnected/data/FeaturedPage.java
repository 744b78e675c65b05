/*
 * Serializable bean for a page with a numeric id, a title, a text body and a visibility flag; it
 * holds only field accessors and no logic.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class FeaturedPage implements Serializable {
    private static final long serialVersionUID = -5640611790517826514L;

    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    private String Text;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    private String Title;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * A primitive, so it is false unless set.
     */
    private boolean IsVisible;

    public boolean isVisible() {
        return IsVisible;
    }

    public void setVisible(boolean visible) {
        IsVisible = visible;
    }
}
