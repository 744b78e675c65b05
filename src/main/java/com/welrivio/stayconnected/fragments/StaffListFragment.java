/*
 * Shows a staff list with a search box, loads all staff through WebService each time the view is
 * created and lets the adapter's filter narrow them. The arrival of the staff list and every edit
 * of the search text call filter(), which packs the school id and the search text into one
 * constraint string. The school id comes from the arguments set by newInstance, so it survives
 * recreation.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.StaffListAdapter;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

/**
 * The staff directory of one school, searchable by name. The district's own item (school id 0)
 * lists the division staff, who belong to no school.
 */
public class StaffListFragment extends WelriVioFragment implements IWebServiceCallback<Staff[]> {
    private static final String ARG_SCHOOL_ID = "school_id";

    /**
     * Created again in every onCreateView, together with a new staff request.
     */
    private StaffListAdapter mAdapter;
    private EditText mSearch;

    /**
     * Uses arguments rather than a constructor parameter because the platform recreates fragments
     * with the no-argument constructor and keeps only the Bundle.
     */
    public static StaffListFragment newInstance(int schoolId) {
        StaffListFragment fragment = new StaffListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCHOOL_ID, schoolId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Staff Directory";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_list, container, false);
        mAdapter = new StaffListAdapter(getActivity());
        ((ListView) view.findViewById(R.id.staff_list)).setAdapter(mAdapter);
        mSearch = view.findViewById(R.id.staff_search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after each change to the text.
                filter();
            }
        });
        // This fragment is its own callback; its progress bar and retry button come from
        // WelriVioFragment, that is, from MainActivity.
        WebService.getStaff(this);
        return view;
    }

    /**
     * StaffListAdapter reads "schoolId:name"; -2 asks for the division staff only.
     */
    private void filter() {
        int schoolId = getArguments().getInt(ARG_SCHOOL_ID);
        // Example: school id 5 with "smi" typed gives "5:smi"; the district item, id 0, with an
        // empty box gives "-2:". Filtering runs asynchronously, and a newer call replaces one that
        // has not started yet.
        mAdapter.getFilter().filter((schoolId == 0 ? -2 : schoolId) + ":" + mSearch.getText());
    }

    @Override
    public void onResponse(Staff[] staff) {
        // The staff are added first and filtered after, so the first list shown is already
        // narrowed to this school and to any text already typed.
        mAdapter.addAll(staff);
        filter();
    }

    /**
     * Nothing to do here: WebService shows the retry button, which sends the request again.
     */
    @Override
    public void onErrorResponse() {
    }
}
