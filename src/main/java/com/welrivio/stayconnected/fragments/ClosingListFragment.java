/*
 * Lists school closings fetched from the web service and opens a detail fragment for the tapped
 * one. onCreateView builds the list once per fragment instance. It fills the list either from the
 * array saved in the instance state or by requesting closings with this fragment as the callback.
 * onResponse appends each result to both mClosingsData and the adapter. onSaveInstanceState writes
 * mClosingsData back out, so the saved state matches what has been shown.
 */
package com.welrivio.stayconnected.fragments;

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
import com.welrivio.stayconnected.adapters.ClosingsListAdapter;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClosingListFragment extends WelriVioFragment implements IWebServiceCallback<SchoolClosing[]> {

    private static String ARG_CLOSINGS_ARRAY = "ARG_CLOSINGS_ARRAY";

    private View mSelf = null;
    private ListView mClosingsList = null;
    private ClosingsListAdapter mAdapter;
    private List<SchoolClosing> mClosingsData;

    @Override
    public String getTitle(){
        return "School Closings";
    }
    public ClosingListFragment() {
        // Required empty public constructor
    }

    public static ClosingListFragment newInstance() {
        ClosingListFragment fragment = new ClosingListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mClosingsData != null) {
            // Stored as an array to match the cast in onCreateView; nothing is saved until a first
            // response has arrived.
            outState.putSerializable(ARG_CLOSINGS_ARRAY, mClosingsData.toArray(new SchoolClosing[mClosingsData.size()]));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getTitle());

        // When the fragment returns from the back stack its view fields survive, so the same view
        // is returned without fetching again.
        if(mClosingsList == null) {
            mSelf = inflater.inflate(R.layout.fragment_closings_list, container, false);
            mClosingsList = mSelf.findViewById(R.id.closings_list);

            mAdapter = new ClosingsListAdapter(getActivity());

            mClosingsList.setAdapter(mAdapter);

            SchoolClosing[] closings = null;

            if(savedInstanceState != null) {
                closings = (SchoolClosing[])savedInstanceState.getSerializable(ARG_CLOSINGS_ARRAY);
                Log.d(App.getTag(), "got saved data");
            }

            // A restored array goes through onResponse like a network reply; otherwise a request
            // is sent and the list fills when it answers.
            if(closings != null) {
                onResponse(closings);
            }
            else {
                loadSchoolClosings();
            }

            mClosingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The detail fragment replaces the content frame with its title as tag, and
                    // the back stack entry brings this list back when back is pressed.
                    ClosingDetailFragment f = ClosingDetailFragment.newInstance((SchoolClosing) (parent.getAdapter().getItem(position)));
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, f, f.getTitle());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            }

        return mSelf;

    }

    private void loadSchoolClosings(){
        WebService.getClosings(this);
    }


    @Override
    public void onDetach() {
       super.onDetach();
    }

    @Override
    public void onResponse(SchoolClosing[] closings) {
        // A null reply is ignored; rows from a reply are appended to what is already there and
        // never replace it.
        if(closings != null){
            if(mClosingsData == null)
                mClosingsData = new ArrayList<>();

            Collections.addAll(mClosingsData, closings);
            mAdapter.addAll(closings);
        }
    }

    @Override
    public void onErrorResponse() {

    }

}
