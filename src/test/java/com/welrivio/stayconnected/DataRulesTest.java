/*
 * Checks data rules that the app's screens depend on. It covers the District flags read from JSON
 * when keys are absent or given, lookup of navigation types and principal type names by id, and
 * the .NET date adapter in both directions. It also covers the school lists and first-run flag
 * kept through Common, and how image URLs are built from photo names.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavigationItem.NavigationItemType;
import com.welrivio.stayconnected.data.Principal;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.DotNetDateTimeAdapter;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner gives these tests an Android environment, which the tests that use Common
 * run in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void districtFlagsDefaultWhenAbsentAndKeepAGivenFalse() {
        // JSON with only a name, so every flag below takes its default: two default to true and
        // four to false.
        District district = District.create("{\"Name\":\"D\"}");
        assertTrue(district.getShowSchoolsOnNews());
        assertTrue(district.getShowSchoolsOnEvents());
        assertFalse(district.getShowSchoolSelectionOnFirstRun());
        assertFalse(district.getShowPrivacyOnSettings());
        assertFalse(district.getShowSlideShow());
        assertFalse(district.getDashboardDistrictLast());
        // An explicit false overrides the true default, so the default applies only when the key
        // is absent.
        assertFalse(District.create("{\"ShowSchoolsOnNews\":false}").getShowSchoolsOnNews());
    }

    @Test
    public void navigationTypeByIdTakesTheFirstOfASharedIdAndUnknownOtherwise() {
        assertEquals(NavigationItemType.NAV_WEBLINK, NavigationItemType.getById(10008));
        // An id with no match gives NAV_UNKNOWN, not null.
        assertEquals(NavigationItemType.NAV_UNKNOWN, NavigationItemType.getById(42));
    }

    @Test
    public void principalTypeNamesAreEmptyOutsideTheTable() {
        Principal principal = new Principal();
        principal.setPrincipalTypeID(2);
        assertEquals("Asst. Principal", principal.getPrincipalTypeName());
        principal.setPrincipalTypeID(11);
        // An id outside the known types gives an empty string, not null.
        assertEquals("", principal.getPrincipalTypeName());
    }

    @Test
    public void dotNetDatesReadAndWriteMillisAndReadNoDigitsAsNull() {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();
        DateTime date = gson.fromJson("\"/Date(1797552000000)/\"", DateTime.class);
        assertEquals(1797552000000L, date.getMillis());
        // The millis inside /Date(...)/ are read exactly, and writing the value back gives the
        // same text.
        assertEquals("\"/Date(1797552000000)/\"", gson.toJson(date, DateTime.class));
        // Empty digits read as null rather than failing, just as a JSON null does.
        assertNull(gson.fromJson("\"/Date()/\"", DateTime.class));
        assertNull(gson.fromJson("null", DateTime.class));
    }

    @Test
    public void schoolListsRoundTripAndStartEmpty() {
        List<School> selected = Common.getSelectedSchools();
        // The selected list starts empty, and the returned list can be changed and then saved.
        assertTrue(selected.isEmpty());
        School school = new School();
        school.setId(7);
        school.setName("North");
        selected.add(school);
        Common.saveSelectedSchools(selected);
        // The all-schools list keeps duplicates: the same school saved twice counts as two.
        Common.saveAllSchoolList(Arrays.asList(school, school));
        assertEquals("North", Common.getSelectedSchools().get(0).getName());
        assertEquals(2, Common.getAllSchools().size());
    }

    @Test
    public void firstRunIsTrueOnce() {
        assertTrue(Common.isFirstRun());
        // Reading the flag changes it, so only the first call returns true.
        assertFalse(Common.isFirstRun());
    }

    @Test
    public void imageUrlsAreNullForABlankPhoto() {
        // A whitespace-only name and a null name both give null rather than a URL.
        assertNull(Common.getSchoolImageUrl(" "));
        assertNull(Common.getStaffImageUrl(null));
        assertEquals("http://localhost:8080/images/staff/a.png", Common.getStaffImageUrl("a.png"));
    }
}
