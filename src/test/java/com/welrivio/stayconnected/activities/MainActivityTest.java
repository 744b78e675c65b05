/*
 * Drives MainActivity against the district server that ServerTestCase starts, and reads the
 * screens as a user would see them. The grid is read by binding every adapter position into a
 * fresh holder, web pages by the HTML last passed to loadDataWithBaseURL, and lists through their
 * adapters. start must run before any helper. dashboard() refills rows so that each row's index
 * matches the returned titles, and a test clicks through those rows. Most checks poll with
 * waitFor, because items, pages and lists arrive only after the server answers.
 */
package com.welrivio.stayconnected.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.ServerTestCase;
import com.welrivio.stayconnected.adapters.DashboardAdapter;
import com.welrivio.stayconnected.adapters.SectionedGridRecyclerViewAdapter;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.AdminDepartmentDetailFragment;
import com.welrivio.stayconnected.fragments.ClosingDetailFragment;
import com.welrivio.stayconnected.fragments.ContentFragment;
import com.welrivio.stayconnected.fragments.DashboardFragment;
import com.welrivio.stayconnected.fragments.SettingsFragment;
import com.welrivio.stayconnected.service.GcmSubscriptionService;
import com.welrivio.stayconnected.service.RegistrationIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerTestCase {

    /**
     * The dashboard expected from the server's data: the district header, then the district's
     * tiles, then each school's header followed by its tiles. After those come a header with an
     * empty title and the Settings and Privacy tiles.
     */
    private static final List<String> DASHBOARD = Arrays.asList("[image]", "About Us", "Closings", "Departments",
            "Transportation", "District Staff", "[Riverbend Elementary]", "Handbook", "Staff",
            "[Riverbend High School]", "Course Guide", "Staff", "[]", "Settings", "Privacy");

    /**
     * Kept so a test can recreate the activity and then read the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Item views from the last dashboard() call, in the same order as its titles, so indexOf on a
     * title finds the row to click.
     */
    private final List<View> rows = new ArrayList<>();

    private void start(boolean firstRun) {
        // The FirstRun preference is written before the activity is built so that the activity
        // reads it at startup; setup() then takes it through create, start and resume.
        Common.savePreference(Common.PreferenceKeys.FirstRun, String.valueOf(firstRun));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Fragment screen() {
        // The fragment now in the content frame is the current screen that the tests compare
        // against.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The dashboard as its grid binds it: a header as "[its title]" or "[image]", a tile as its title. */
    private List<String> dashboard() throws InterruptedException {
        // The grid or its adapter may not exist until the server has answered, so this waits for
        // both.
        waitFor(() -> activity.findViewById(R.id.dashboard) != null
                && ((RecyclerView) activity.findViewById(R.id.dashboard)).getAdapter() != null);
        RecyclerView grid = activity.findViewById(R.id.dashboard);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        List<String> texts = new ArrayList<>();
        rows.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position, so items that are not laid out on
            // screen are read too; these views are never attached to the grid.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            rows.add(row);
            TextView title = row.findViewById(R.id.dashboard_item_title);
            // A view with a tile title is a tile. Otherwise it is a header: "[image]" if its image
            // is visible, else its text in brackets, which gives "[]" for an empty title.
            texts.add(title != null ? title.getText().toString()
                    : row.findViewById(R.id.dashboard_section_header_image).getVisibility() == View.VISIBLE ? "[image]"
                    : "[" + ((TextView) row.findViewById(R.id.dashboard_section_header_text)).getText() + "]");
        }
        return texts;
    }

    private String page() {
        WebView web = activity.findViewById(R.id.webView);
        // Gives "" when there is no web view or nothing has been loaded yet, so a contains check
        // just fails and waitFor keeps polling.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private List<String> listed(int listId) {
        ListView list = activity.findViewById(listId);
        List<String> items = new ArrayList<>();
        // A missing list gives an empty result, and each item is shown by its toString.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void startShowsTheServersItemsBySchoolAndStartsRegistration() throws Exception {
        start(false);
        assertEquals(DASHBOARD, dashboard());
        assertEquals("Dashboard", activity.getTitle());
        // Starting the activity asked for the registration service.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void privacyIsLeftOffWhenTheDistrictShowsItUnderSettings() throws Exception {
        // The change is saved before start so the activity reads it, and only the final Privacy
        // tile drops out: 15 items become the first 14.
        selectDistrict("{\"ShowPrivacyOnSettings\":true}");
        start(false);
        assertEquals(DASHBOARD.subList(0, 14), dashboard());
    }

    @Test
    public void aFirstRunSelectsEverySchoolAndOpensSettings() throws Exception {
        start(true);
        waitFor(() -> screen() instanceof SettingsFragment);
        assertEquals("Settings", activity.getTitle());
        // Three selected entries; in this data those are the district and its two schools.
        assertEquals(3, Common.getSelectedSchools().size());
    }

    @Test
    public void aRecreatedDashboardRestoresItsItemsWithoutTheServer() throws Exception {
        start(false);
        assertEquals(DASHBOARD, dashboard());
        DashboardFragment old = (DashboardFragment) screen();
        // With the server stopped, the recreated dashboard can only get its items from saved
        // state.
        server.stop();
        controller.recreate();
        activity = controller.get();
        assertEquals(DASHBOARD, dashboard());
        // The destroyed dashboard has left the bus.
        assertThrows(IllegalArgumentException.class, () -> App.getBus().unregister(old));
    }

    @Test
    public void aBaseAdapterChangeIsForwardedToItsRowsBelowTheHeaders() {
        // Built without any activity, on a grid with three columns.
        RecyclerView grid = new RecyclerView(App.getAppContext());
        grid.setLayoutManager(new GridLayoutManager(App.getAppContext(), 3));
        DashboardAdapter base = new DashboardAdapter(App.getAppContext(), new ArrayList<>());
        SectionedGridRecyclerViewAdapter sectioned = new SectionedGridRecyclerViewAdapter(App.getAppContext(),
                R.layout.dashboard_section_header, R.id.dashboard_section_header_text, 0, R.id.dashboard_section_header_image,
                R.id.dashboard_section_header_school_image, R.id.dashboard_section_header_text_container, grid, base);
        // Sections start at base positions 0 and 2. Each header takes a position, so base 0 maps
        // to 1, base 1 to 2, and base 2 to 4, with the headers at 0 and 3.
        sectioned.setSections(new SectionedGridRecyclerViewAdapter.Section[]{
                new SectionedGridRecyclerViewAdapter.Section(0, "A", -1, null), new SectionedGridRecyclerViewAdapter.Section(2, "B", -1, null)});
        List<String> rows = new ArrayList<>();
        sectioned.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeChanged(int start, int count) { rows.add("changed " + start + " " + count); }
            public void onItemRangeInserted(int start, int count) { rows.add("inserted " + start + " " + count); }
            public void onItemRangeRemoved(int start, int count) { rows.add("removed " + start + " " + count); }
        });
        // Changing base item 2 is reported at position 4.
        base.notifyItemChanged(2);
        // Base items 1 and 2 map to 2 and 4, so the header at 3 between them is included: start 2,
        // count 3.
        base.notifyItemRangeChanged(1, 2);
        // Inserting at base 3 is reported at 5, and removing base 0 is reported at 1.
        base.notifyItemRangeInserted(3, 1);
        base.notifyItemRangeRemoved(0, 1);
        assertEquals(Arrays.asList("changed 4 1", "changed 2 3", "inserted 5 1", "removed 1 1"), rows);
    }

    @Test
    public void aTileOpensItsContentPageAndBackGoesBackInThePageFirst() throws Exception {
        start(false);
        // dashboard() runs first in this statement and fills rows, so the index points at the
        // Course Guide tile.
        rows.get(dashboard().indexOf("Course Guide")).performClick();
        waitFor(() -> screen() instanceof ContentFragment);
        assertEquals("Course Guide", activity.getTitle());
        // The generated page gets a base href of the server, so relative links in it resolve
        // there.
        assertTrue(page().contains("<base href=\"http://localhost:" + server.getPort() + "/\"></head><body><div><h1>Course Guide</h1>"));

        // The page's link was followed: back in the page rebuilds the generated page.
        WebView web = activity.findViewById(R.id.webView);
        // History now holds the generated page followed by the page its link opened.
        shadowOf(web).pushEntryToHistory("data:text/html;charset=utf-8,page");
        shadowOf(web).pushEntryToHistory("http://localhost:" + server.getPort() + "/courses.html");
        // With page history, Back stays on the content screen, clears the history and rebuilds the
        // generated page.
        activity.onBackPressed();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertTrue(screen() instanceof ContentFragment);
        // With no page history left, Back returns to the dashboard and restores its title.
        activity.onBackPressed();
        assertTrue(screen() instanceof DashboardFragment);
        assertEquals("Dashboard", activity.getTitle());
    }

    @Test
    public void closingsListOpensTheDetailOfARow() throws Exception {
        start(false);
        activity.selectItem(2);
        // Waits for the two closings from the server.
        waitFor(() -> listed(R.id.closings_list).size() == 2);
        ListView list = activity.findViewById(R.id.closings_list);
        // The row is built straight from the adapter, so the test does not depend on layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("All Buildings Affected", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, 0);
        waitFor(() -> screen() instanceof ClosingDetailFragment);
        // The detail page shows the row's text followed by its date in italics.
        assertTrue(page().contains("All Buildings Affected<br/><i class='notification-date'>Friday, December 18, 2026</i>"));
    }

    @Test
    public void departmentsListOpensADetailWithItsDocumentsAndLinksInOrderAndAnItemOpensOneById() throws Exception {
        start(false);
        activity.selectItem(3);
        // The departments arrive in the server's order.
        waitFor(() -> listed(R.id.departments_list).equals(Arrays.asList("Human Resources", "Transportation")));
        ((ListView) activity.findViewById(R.id.departments_list)).performItemClick(null, 0, 0);
        waitFor(() -> screen() instanceof AdminDepartmentDetailFragment);
        // Documents come before links, each kept in the server's order, with relative hrefs.
        assertTrue(page().contains("<div class='forms'><h2>Documents</h2><p><a href='/forms/application.pdf'>Job Application</a></p>"
                + "<p><a href='/forms/leave.pdf'>Leave Request</a></p></div><div class='links'><h2>Links</h2><p><a href='/jobs'>Open Positions</a></p></div>"));
        WebView web = activity.findViewById(R.id.webView);
        // True means the client sent the link out instead of loading it, and the started intent
        // carries the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/jobs"));
        assertEquals("http://localhost/jobs", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.selectItem(4);
        // Item 4 opens one department by its id, without going through the list.
        waitFor(() -> page().contains("<h1>Transportation</h1>"));
    }

    @Test
    public void staffListFiltersBySchoolByTypedNameAndToDistrictStaff() throws Exception {
        start(false);
        activity.selectItem(11);
        // Item 11 opens one school's staff, which here is one person.
        waitFor(() -> listed(R.id.staff_list).equals(Collections.singletonList("Ann Smith")));
        EditText search = activity.findViewById(R.id.staff_search);
        search.setText("zz");
        // A search with no match empties the list.
        waitFor(() -> listed(R.id.staff_list).isEmpty());
        search.setText("SMI");
        // Matching ignores case and is not limited to the start of the full name.
        waitFor(() -> listed(R.id.staff_list).equals(Collections.singletonList("Ann Smith")));

        activity.selectItem(5);
        // Item 5 switches to the district's own staff.
        waitFor(() -> listed(R.id.staff_list).equals(Collections.singletonList("Dana Okafor")));
    }

    @Test
    public void settingsSaveTopicsAndSchoolsAndTheDashboardReloads() throws Exception {
        start(false);
        // The dashboard is loaded first so that its reload after Back can be seen.
        dashboard();
        activity.selectItem(6);
        waitFor(() -> screen() instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) screen();

        ListView preferences = settings.getView().findViewById(android.R.id.list);
        // The first preference opens the topics dialog, where the first topic is unchecked and OK
        // is pressed.
        preferences.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.topics)).setItemChecked(0, false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The two remaining topics are saved, which may not have happened yet when OK returns, so
        // this waits for them.
        waitFor(() -> GcmSubscriptionService.getSelectedTopics().equals(new HashSet<>(Arrays.asList("District News", "Events"))));

        MultiSelectListPreference schools = (MultiSelectListPreference) settings.findPreference("schools");
        // The listener accepts the change and saves the district, id 0, ahead of school 2.
        assertTrue(schools.getOnPreferenceChangeListener().onPreferenceChange(schools, new HashSet<>(Collections.singletonList("2"))));
        List<String> selected = new ArrayList<>();
        for (School school : Common.getSelectedSchools()) selected.add(school.getId() + " " + school.getName());
        assertEquals(Arrays.asList("0 Riverbend School District", "2 Riverbend High School"), selected);

        activity.onBackPressed();
        // Back returns to the dashboard, which reloads without the deselected school's header.
        waitFor(() -> {
            try {
                return !dashboard().contains("[Riverbend Elementary]");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // That school's tiles go with its header.
        assertFalse(dashboard().contains("Handbook"));
    }

    @Test
    public void theDistrictHeaderFillsItsSlideshowAndASlideWithALinkOpensIt() throws Exception {
        start(false);
        dashboard();
        RecyclerView grid = activity.findViewById(R.id.dashboard);
        // The slideshow is in the first laid-out child of the grid, the district header, so the
        // test waits for layout.
        waitFor(() -> grid.getChildCount() > 0);
        ViewPager2 slideshow = grid.getChildAt(0).findViewById(R.id.viewPagerImageSlider);
        RecyclerView slides = (RecyclerView) slideshow.getChildAt(0);
        // Two slides come from the server.
        waitFor(() -> slideshow.getAdapter() != null && slideshow.getAdapter().getItemCount() == 2 && slides.getChildCount() > 0);
        slideshow.setCurrentItem(1, false);
        waitFor(() -> slides.findViewHolderForAdapterPosition(1) != null);
        slides.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second slide starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        slideshow.setCurrentItem(0, false);
        waitFor(() -> slides.findViewHolderForAdapterPosition(0) != null);
        ImageView shown = slides.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageSlide);
        // The first slide is clicked only after its image has loaded.
        waitFor(() -> shown.getDrawable() != null);
        slides.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The first slide's link is opened as an intent carrying its URL.
        assertEquals("https://example.org/welcome", opened.getDataString());
    }
}
