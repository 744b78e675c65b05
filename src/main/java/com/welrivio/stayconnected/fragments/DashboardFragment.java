/*
 * Builds the dashboard grid of navigation items, grouped under a header for each selected school,
 * and responds to bus events that ask for a refresh. onCreateView builds the view once, registers
 * on the event bus, and either replays saved items or requests the navigation menu, whose reply
 * arrives in onResponse. onResponse may first seed the selected schools from the district. It then
 * sorts, filters and groups the items into sections and installs a sectioned adapter around the
 * grid adapter. Taps and the first-run school selection both go to the host activity's selectItem.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.adapters.DashboardAdapter;
import com.welrivio.stayconnected.adapters.SectionedGridRecyclerViewAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardFragment extends WelriVioFragment implements IWebServiceCallback<NavigationItem[]>, DashboardAdapter.OnItemClickedListener {
    private View mSelf = null;
    private RecyclerView mDashboardView = null;
    private DashboardAdapter mDashboardAdapter;
    /**
     * Holds only the items that passed filtering, in display order; it is what gets saved and
     * handed to the grid adapter.
     */
    private ArrayList<NavigationItem> mDashboardData;
    private ViewPager2 viewPager2;

    private static String ARG_DASHBOARD_DATA = "ARG_DASHBOARD";
    /**
     * Keeps the first-run school selection from opening more than once per fragment instance.
     */
    private boolean schoolsShown = false;

    public String getTitle(){
        return "Dashboard";
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so a restore with nothing falls back to a network fetch.
        if(mDashboardData != null && mDashboardData.size() > 0) {
            outState.putSerializable(ARG_DASHBOARD_DATA, mDashboardData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(mDashboardView == null) {
            // Registration happens only on the first view build; onDestroy checks the same
            // mDashboardView field, so unregistering matches registering.
            App.getBus().register(this);
            mSelf = inflater.inflate(R.layout.fragment_dashboard, container, false);
            final ImageView header = mSelf.findViewById(R.id.dashboard_static_header);
            final ImageView background = mSelf.findViewById(R.id.dashboard_static_background);

            header.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
            mSelf.setBackgroundResource(R.drawable.splash_bg);

            mDashboardView = mSelf.findViewById(R.id.dashboard);
            mDashboardView.setHasFixedSize(true);
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

            // One column per 100dp of screen width
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            // For example, 1080 px at density 2.625 is about 411 dp, which gives 4 columns.
            layoutManager.setSpanCount((int)(displayMetrics.widthPixels / displayMetrics.density / 100.0));
            mDashboardView.setLayoutManager(layoutManager);

            mDashboardAdapter = new DashboardAdapter(getActivity(), new ArrayList<>());
            mDashboardAdapter.setOnItemClickedListener(this);
            if (savedInstanceState != null) {
                // A restored list skips the request and runs through onResponse as if freshly
                // received.
                mDashboardData = (ArrayList<NavigationItem>) savedInstanceState.getSerializable(ARG_DASHBOARD_DATA);
            }

            if(mDashboardData != null && mDashboardData.size() > 0) {
                NavigationItem[] items = mDashboardData.toArray(new NavigationItem[0]);
                onResponse(items);
                Log.d(App.getTag(), "got saved data");
            }
            else{
                // Calling the subscriber with the same action string a bus post would carry starts
                // the fetch.
                updateDashboard("updateNavigation");
            }
        }

        return mSelf;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered together with the view in onCreateView.
        if (mDashboardView != null) {
            App.getBus().unregister(this);
        }
    }

    @Subscribe
    public void updateDashboard(String action){
        if(action.equals("updateNavigation")) {
            Log.e(App.getTag(), "updateDashboard post.");
            WebService.getNavigationMenu(this);
        }
    }

    /**
     * Linear search; a null result means the item's school is not selected, and the caller skips
     * the item.
     */
    private School getSchoolForId(List<School> schools, int id){
        for (School school: schools) {
            if(school.getId() == id){
                return school;
            }
        }

        return null;
    }

    @Override
    public void onResponse(NavigationItem[] response) {
        District selectedDistrict = Common.getSelectedDistrict();
        if(response != null) {
            mDashboardData = new ArrayList<NavigationItem>();

            List<School> selectedSchools = Common.getSelectedSchools();

            // With nothing selected yet, a pseudo school with id 0, named after the district, goes
            // first, followed by every known school, and the list is saved through Common.
            if(selectedSchools.size() == 0 && selectedDistrict != null){
                School s = new School();

                s.setName(selectedDistrict.getName());
                s.setId(0);
                selectedSchools.add(s);
                List<School> schools = Common.getAllSchools();

                if(schools != null && schools.size() > 0){
                    selectedSchools.addAll(schools);
                }

                Common.saveSelectedSchools(selectedSchools);

                // The school list is then fetched; its reply saves the full list and runs
                // onResponse again with the same navigation items, while this call carries on with
                // the selection it just built.
                WebService.getSchoolsList(new IWebServiceCallback<School[]>() {
                    @Override
                    public ProgressBar getProgressbar() {
                        return null;
                    }

                    @Override
                    public Button getRetryButton() {
                        return null;
                    }

                    @Override
                    public void onResponse(School[] schoolList) {
                        if(response.length > 0){
                            Common.saveAllSchoolList(new ArrayList<School>(Arrays.asList(schoolList)));
                            DashboardFragment.this.onResponse(response);
                        }
                    }

                    @Override
                    public void onErrorResponse() {

                    }
                }, false);
            }

            // Settings and privacy items go last; otherwise order by school id, then rank
            Arrays.sort(response, (o1, o2) -> {
                int s1 = o1.getSchoolId();
                int s2 = o2.getSchoolId();

                // Settings and privacy items take key 10000 whatever their school id, so items of
                // schools 0 and 5 plus a settings item from school 3 sort by keys 0, 5, 10000, and
                // equal keys fall back to ascending rank.
                int cs1 = o1.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS ||
                        o1.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY ?
                        10000 : s1;

                int cs2 = o2.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS ||
                        o2.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY ?
                        10000 : s2;

                int c = cs1 - cs2; //School id

                if(c == 0) {
                    c = o1.getRank() - o2.getRank();
                }

                return c;
            });

            // Each section records the adapter position where its group starts; currentIndex
            // counts only kept items, so positions line up with mDashboardData.
            ArrayList<SectionedGridRecyclerViewAdapter.Section> sectionList = new ArrayList<>();
            String lastCategory = "";
            int currentIndex = 0;

            for (NavigationItem item : response) {
                final School selectedSchool = getSchoolForId(selectedSchools, item.getSchoolId());

                if(selectedSchool == null) continue;

                // The condition reduces to this: keep the item unless the district shows privacy
                // on settings and the item is a privacy item.
                if(!selectedDistrict.getShowPrivacyOnSettings() ||
                        (selectedDistrict.getShowPrivacyOnSettings() && item.getType() != NavigationItem.NavigationItemType.NAV_PRIVACY)) {
                    mDashboardData.add(item);
                    String category = selectedSchool.getName();
                    String imageUrl = Common.getSchoolImageUrl(selectedSchool.getPhoto());

                    if(item.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS ||
                            item.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY){
                        // Settings and privacy items share an empty category, so they form one
                        // final group after the schools.
                        category = "";
                    }

                    // A new section starts whenever the category changes, so the sorted items give
                    // one section per school; two district items, three for school 5 and then
                    // settings give sections at 0, 2 and 5.
                    if (!lastCategory.equals(category)) {
                        Log.d(App.getTag(), "Section " + currentIndex );


                        // The district pseudo school gets the drawable header instead of a title,
                        // while the settings group takes the titled branch with an empty title.
                        if(selectedSchool.getId() == 0 && category.equals("") == false) {
                            sectionList.add(new SectionedGridRecyclerViewAdapter.Section(currentIndex, null, R.drawable.dashboard_header, null));
                        }else {
                            sectionList.add(new SectionedGridRecyclerViewAdapter.Section(currentIndex, category, -1, imageUrl));
                        }

                        lastCategory = category;
                    }

                    currentIndex++;
                }
            }

            final Activity activity = getActivity();

            // The reply can arrive after the fragment has left its activity; the filtered data
            // stays in mDashboardData, but no views are touched.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                Log.d(App.getTag(), "Activity not attached.");
                return;
            }

            // The grid adapter holds the items, and the sectioned adapter wraps it and inserts
            // headers at the recorded positions before it is attached.
            mDashboardAdapter.update(mDashboardData);
            SectionedGridRecyclerViewAdapter.Section[] sections = new SectionedGridRecyclerViewAdapter.Section[sectionList.size()];
            SectionedGridRecyclerViewAdapter sectionedAdapter = new
                    SectionedGridRecyclerViewAdapter(activity, R.layout.dashboard_section_header,
                    R.id.dashboard_section_header_text, getResources().getColor(R.color.dashboardSectionHeaderTextColor),
                    R.id.dashboard_section_header_image, R.id.dashboard_section_header_school_image, R.id.dashboard_section_header_text_container,
                    mDashboardView, mDashboardAdapter);
            sectionedAdapter.setSections(sectionList.toArray(sections));
            mDashboardView.setAdapter(sectionedAdapter);

            // On first run, with more than one selected school (the district pseudo school counts)
            // and the district flag set, the settings item is opened once as if tapped.
            if (selectedDistrict != null && Common.isFirstRun() &&
                    selectedSchools.size() > 1 &&
                    response.length > 0 &&
                    selectedDistrict.getShowSchoolSelectionOnFirstRun() == true){
                for (final NavigationItem item : response) {
                    if(item.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS){
                        showSchoolsSelection(item);
                        break;
                    }
                }
            }

        }
    }

    private void showSchoolsSelection(NavigationItem item){
        if(schoolsShown == false) {
            itemClicked(item);
            schoolsShown = true;
        }
    }

    @Override
    public void onErrorResponse() {

    }

    @Override
    public void itemClicked(NavigationItem item) {
        // Navigation is handed to the host activity by item id, which requires the host to be
        // MainActivity.
        Log.d(App.getTag(), item.getTitle());
        ((MainActivity) getActivity()).selectItem(item.getId());
    }
}
