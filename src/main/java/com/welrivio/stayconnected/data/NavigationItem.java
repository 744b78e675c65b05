/*
 * Describes one navigation entry as a serializable bean, with its type, text, icon name, content,
 * rank, school id and optional parent id. The nested enum pairs each entry type with a numeric id
 * and a drawable resource. getById turns a numeric id into a constant and falls back to the
 * unknown type.
 */
package com.welrivio.stayconnected.data;

import com.welrivio.stayconnected.R;

import java.io.Serializable;

import org.joda.time.DateTime;

public class NavigationItem implements Serializable {
    private static final long serialVersionUID = -9129632239888359512L;

    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * An Integer rather than an int, so it can be null, unlike the other numeric fields, which
     * default to 0.
     */
    private Integer ParentId;

    public Integer getParentId() {
        return ParentId;
    }

    public void setParentId(Integer parentId) {
        ParentId = parentId;
    }

    private String Title;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    private String SubTitle;

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    private String Icon;

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    /**
     * Holds the enum constant itself; getById maps a numeric id onto it.
     */
    private NavigationItemType Type;

    public NavigationItemType getType() {
        return Type;
    }

    public void setType(NavigationItemType type) {
        Type = type;
    }

    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    private boolean IsEnabled;

    public boolean isEnabled() {
        return IsEnabled;
    }

    public void setEnabled(boolean enabled) {
        IsEnabled = enabled;
    }

    private boolean IsSystem;

    public boolean isSystem() {
        return IsSystem;
    }

    public void setSystem(boolean system) {
        IsSystem = system;
    }

    private int Rank;

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        Rank = rank;
    }

    private DateTime DateAdded;

    public DateTime getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(DateTime dateAdded) {
        DateAdded = dateAdded;
    }

    private int SchoolId;

    public int getSchoolId() {
        return SchoolId;
    }

    public void setSchoolId(int schoolId) {
        SchoolId = schoolId;
    }

    /**
     * Each constant carries a numeric Id and a drawable id; NAV_UNKNOWN uses 0, which is never a
     * valid Android resource id.
     */
    public enum NavigationItemType {
        NAV_UNKNOWN(10000, 0),
        NAV_NEWS(10001, R.drawable.ic_flare_black_24dp),
        NAV_EVENTS(10002, R.drawable.ic_event_black_24dp),
        NAV_STAFF(10003, R.drawable.ic_group_black_24dp),
        NAV_SCHOOLS(10004, R.drawable.ic_home_black_24dp),
        NAV_NOTIFICATIONS(10005, R.drawable.ic_error_outline_black_24dp),
        NAV_SETTINGS(10006, R.drawable.ic_settings_black_24dp),
        NAV_PRIVACY(10007, R.drawable.ic_security_black_24dp),
        NAV_WEBLINK(10008, R.drawable.ic_link_black_24dp),
        /**
         * Shares Id 10008 with NAV_WEBLINK. Since getById scans in declaration order, 10008 always
         * yields NAV_WEBLINK and never this constant.
         */
        NAV_WEBLINK2(10008, R.drawable.ic_link_black_24dp),
        NAV_CONTENT(10009, R.drawable.ic_content_copy_black_24dp),
        NAV_CONTENTPAGE(10010, R.drawable.ic_view_headline_black_24dp),
        NAV_FEATUREDPAGE(10018, R.drawable.ic_view_headline_black_24dp),
        NAV_FORM(10011, R.drawable.ic_chat_bubble_outline_black_24dp),
        NAV_DEPARTMENTS(10015, R.drawable.baseline_group_black_24),
        NAV_ADMINDEPARTMENT(10017, R.drawable.baseline_group_black_24),
        NAV_SCHOOLPROFILE(10016, R.drawable.ic_home_black_24dp);

        NavigationItemType(int id, int iconResourceId){
            Id = id;
            IconResourceId = iconResourceId;
        }

        public int Id;
        public int IconResourceId;

        /**
         * Linear scan over values(), which allocates a fresh array copy on each call. An id that
         * matches no constant, such as 10012, returns NAV_UNKNOWN and never null.
         */
        public static NavigationItemType getById(int id) {
            for(NavigationItemType e : values()) {
                if(e.Id == id)
                    return e;
            }
            return NAV_UNKNOWN;
        }
    }

}
