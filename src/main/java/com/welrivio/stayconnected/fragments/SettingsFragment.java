/*
 * Fills the "schools" multi-select from the stored full school list and ticks the ids in the
 * stored selection. On a change it rebuilds and saves the selection and posts "updateNavigation"
 * on the bus so that subscribers refresh.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.School;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The notification topics and the choice of schools whose items the dashboard shows.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        final List<School> allSchools = Common.getAllSchools();
        // Parallel arrays: entry i shows names[i] and stores ids[i], because
        // MultiSelectListPreference keeps string values only.
        String[] names = new String[allSchools.size()];
        String[] ids = new String[allSchools.size()];
        for (int i = 0; i < allSchools.size(); i++) {
            names[i] = allSchools.get(i).getName();
            ids[i] = String.valueOf(allSchools.get(i).getId());
        }
        Set<String> selectedIds = new HashSet<>();
        for (School school : Common.getSelectedSchools()) {
            selectedIds.add(String.valueOf(school.getId()));
        }

        // The key must match a preference in R.xml.settings; otherwise findPreference returns
        // null.
        MultiSelectListPreference schools = (MultiSelectListPreference) findPreference("schools");
        schools.setEntries(names);
        schools.setEntryValues(ids);
        schools.setValues(selectedIds);
        schools.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new set of ticked id strings.
            Set<?> chosenIds = (Set<?>) newValue;
            School district = new School();
            district.setId(0);
            district.setName(Common.getSelectedDistrict().getName());
            List<School> chosen = new ArrayList<>();
            // The district always comes first, with id 0, followed by the ticked schools in the
            // order of the full list; ticking 7 and then 3 saves the district, then whichever of 3
            // and 7 comes first in allSchools.
            chosen.add(district);
            for (School school : allSchools) {
                if (chosenIds.contains(String.valueOf(school.getId()))) chosen.add(school);
            }
            Common.saveSelectedSchools(chosen);
            // Posted only after saving, so a subscriber that reads Common.getSelectedSchools()
            // sees the new list.
            App.getBus().post("updateNavigation");
            // Returning true lets the preference store the new value as well.
            return true;
        });
    }
}
