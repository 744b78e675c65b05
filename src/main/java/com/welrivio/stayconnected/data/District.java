/*
 * Holds one district's settings as a plain bean that converts to and from JSON with Gson and can
 * also go through Java serialization. Gson maps fields by name, so the JSON keys match the
 * capitalized field names. Flags kept as Boolean objects stay null when their key is absent. Their
 * getters pass them through defaultValue, so callers get a fixed default instead of null.
 */
package com.welrivio.stayconnected.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class District implements Serializable
{
    private static final long serialVersionUID = 8749138493204680892L;

    /**
     * Puts the state before the name, separated by a space, so State "XY" and Name "Town" give "XY
     * Town"; a null part prints as "null".
     */
    @Override
    public String toString()
    {
        return String.format("%s %s", getState(), getName());
    }

    private String Id;

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    private String Name;

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    private String State;

    public String getState()
    {
        return State;
    }

    public void setState(String state)
    {
        State = state;
    }

    private String Url;

    public String getUrl()
    {
        return Url;
    }

    public void setUrl(String url)
    {
        Url = url;
    }

    private String LogoUrl;

    public String getLogoUrl()
    {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl)
    {
        LogoUrl = logoUrl;
    }

    private String PrimaryColor;

    public String getPrimaryColor()
    {
        return PrimaryColor;
    }

    public void setPrimaryColor(String primaryColor)
    {
        PrimaryColor = primaryColor;
    }

    /**
     * A primitive, so a JSON document without this key leaves it false; the same holds for the
     * other primitive flags.
     */
    private boolean IsCustom;

    public boolean isCustom()
    {
        return IsCustom;
    }

    public void setCustom(boolean custom)
    {
        IsCustom = custom;
    }

    private boolean UseDashboard;

    public boolean isUseDashboard()
    {
        return UseDashboard;
    }

    public void setUseDashboard(boolean useDashboard)
    {
        UseDashboard = useDashboard;
    }

    /**
     * Writes every non-static field under its own name; null fields are left out, which is Gson's
     * default.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Builds a new instance through Gson's reflection, so keys must match the field names exactly,
     * e.g. "Name" and not "name". Unknown keys are ignored and missing ones keep Java defaults.
     */
    public static District create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, District.class);
    }

    private boolean UseStaticHeader;

    public boolean isUseStaticHeader() {
        return UseStaticHeader;
    }

    public void setUseStaticHeader(boolean useStaticHeader) {
        UseStaticHeader = useStaticHeader;
    }

    private String UniqueName;

    public String getUniqueName() {
        return UniqueName;
    }

    public void setUniqueName(String uniqueName) {
        UniqueName = uniqueName;
    }

    /**
     * Null until set or read from JSON; the getter then reports false.
     */
    private Boolean ShowSchoolSelectionOnFirstRun;

    public Boolean getShowSchoolSelectionOnFirstRun() {
        return defaultValue(ShowSchoolSelectionOnFirstRun, false);
    }

    public void setShowSchoolSelectionOnFirstRun(Boolean showSchoolSelectionOnFirstRun) {
        ShowSchoolSelectionOnFirstRun = showSchoolSelectionOnFirstRun;
    }

    /**
     * Defaults to true when unset, as does ShowSchoolsOnEvents; the other Boolean flags default to
     * false.
     */
    private Boolean ShowSchoolsOnNews;

    public Boolean getShowSchoolsOnNews() {
        return defaultValue(ShowSchoolsOnNews, true);
    }

    public void setShowSchoolsOnNews(Boolean showSchoolsOnNews) {
        ShowSchoolsOnNews = showSchoolsOnNews;
    }

    private Boolean ShowShareThisOnNews;

    public Boolean getShowShareThisOnNews() {
        return defaultValue(ShowShareThisOnNews, false);
    }

    public void setShowShareThisOnNews(Boolean showShareThisOnNews) {
        ShowShareThisOnNews = showShareThisOnNews;
    }

    private Boolean ShowSchoolDirectoryOnProfile;

    public Boolean getShowSchoolDirectoryOnProfile() {
        return defaultValue(ShowSchoolDirectoryOnProfile, false);
    }

    public void setShowSchoolDirectoryOnProfile(Boolean showSchoolDirectoryOnProfile) {
        ShowSchoolDirectoryOnProfile = showSchoolDirectoryOnProfile;
    }

    private Boolean ShowPrivacyOnSettings;

    public Boolean getShowPrivacyOnSettings() {
        return defaultValue(ShowPrivacyOnSettings, false);
    }

    public void setShowPrivacyOnSettings(Boolean showPrivacyOnSettings) {
        ShowPrivacyOnSettings = showPrivacyOnSettings;
    }

    private Boolean ShowSlideShow;
    public Boolean getShowSlideShow() {
        return defaultValue(ShowSlideShow, false);
    }

    /**
     * Being a primitive it is never null, so the getter returns the field itself, which is 0 when
     * the JSON lacks the key.
     */
    private int SlideShowId;
    public int getSlideShowId(){ return defaultValue(SlideShowId, 0);}

    private Boolean ShowSchoolsOnEvents;

    public Boolean getShowSchoolsOnEvents() {
        return defaultValue(ShowSchoolsOnEvents, true);
    }

    public void setShowSchoolsOnEvents(Boolean showSchoolsOnEvents) {
        ShowSchoolsOnEvents = showSchoolsOnEvents;
    }

    private Boolean DashboardDistrictLast;

    public Boolean getDashboardDistrictLast() {
        return defaultValue(DashboardDistrictLast, false);
    }

    public void setDashboardDistrictLast(Boolean dashboardDistrictLast) {
        DashboardDistrictLast = dashboardDistrictLast;
    }

    /**
     * Null fallback shared by the flag getters: returns input unless it is null, so a null input
     * with default true gives true.
     */
    private static <T> T defaultValue(T input, T defaultValue) {
        return input == null ? defaultValue : input;
    }
}
