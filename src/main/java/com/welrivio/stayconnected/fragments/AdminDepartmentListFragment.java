/*
 * Lists departments fetched from WebService and opens a detail fragment for the one tapped. The
 * data is kept both in mAdminDepartmentsData, which is saved into the instance state as an array,
 * and in the adapter, and onResponse fills both. On view creation the saved array is fed back
 * through onResponse, so only a missing array triggers a new request.
 */
package com.welrivio.stayconnected.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.adapters.AdminDepartmentsListAdapter;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminDepartmentListFragment extends WelriVioFragment implements IWebServiceCallback<AdminDepartment[]> {

    private AdminDepartmentsListAdapter mAdapter;
    private List<AdminDepartment> mAdminDepartmentsData;
    private ListView mAdminDepartmentsList;
    private View mSelf;
    private static String ARG_ADMINDEPARTMENTS_ARRAY = "ARG_ADMINDEPARTMENTS_ARRAY";

    public static AdminDepartmentListFragment newInstance() {

        AdminDepartmentListFragment fragment = new AdminDepartmentListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public AdminDepartmentListFragment() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before the first response, so a recreated fragment fetches again.
        if (mAdminDepartmentsData != null)
            outState.putSerializable(ARG_ADMINDEPARTMENTS_ARRAY, mAdminDepartmentsData.toArray(new AdminDepartment[mAdminDepartmentsData.size()]));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host activity is a MainActivity.
        MainActivity activity = (MainActivity)getActivity();
        activity.setTitle(getTitle());

        // The view is built only on the first call. Later calls return the same mSelf, which keeps
        // the adapter and its rows without reloading.
        if (mAdminDepartmentsList == null)
        {
            mSelf = inflater.inflate(R.layout.fragment_admindepartments_list, container, false);
            mAdminDepartmentsList = mSelf.findViewById(R.id.departments_list);
            mAdapter = new AdminDepartmentsListAdapter(getActivity());
            mAdminDepartmentsList.setAdapter(mAdapter);

            AdminDepartment[] data = null;
            if (savedInstanceState != null) {
                data = (AdminDepartment[]) savedInstanceState.getSerializable(ARG_ADMINDEPARTMENTS_ARRAY);
                Log.d(App.getTag(), "got saved data");
            }

            if (data != null)
                onResponse(data);
            else
                loadAdminDepartments();

            // Opens the tapped department by object, so the detail screen renders without a fetch.
            // The swap goes onto the back stack so Back returns to this list.
            mAdminDepartmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AdminDepartmentDetailFragment detail = AdminDepartmentDetailFragment.newInstance((AdminDepartment)parent.getAdapter().getItem(position));

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The detail's title serves as the fragment tag.
                    fragmentTransaction.replace(R.id.content_frame, detail, detail.getTitle());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        return mSelf;
    }

    /**
     * Starts the asynchronous request; the result comes back through onResponse.
     */
    private void loadAdminDepartments() {
        WebService.getAdminDepartments(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResponse(AdminDepartment[] departmentsList) {
        // A null array is ignored. Items are appended, not replaced, so a second response with the
        // same data would list each department twice.
        if (departmentsList != null) {
            if (mAdminDepartmentsData == null)
                mAdminDepartmentsData = new ArrayList<AdminDepartment>();

            Collections.addAll(mAdminDepartmentsData, departmentsList);
            mAdapter.addAll(departmentsList);
        }
    }

    @Override
    public void onErrorResponse() {

    }

    @Override
    public String getTitle() {
        return "District Departments";
    }
}
