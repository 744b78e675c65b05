/*
 * Shows a multi-choice dialog of the topics in the notification_topics array, pre-checked from the
 * set GcmSubscriptionService returns, and on the positive button writes the checked topics back
 * through GcmSubscriptionService. onBindDialogView creates the list adapter and sets the checks
 * when the dialog view is bound, and onClick reads both fields, so it relies on the dialog having
 * been bound first.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.service.GcmSubscriptionService;

import java.util.HashSet;
import java.util.Set;

public class TopicNotificationsDialogPreference extends DialogPreference
        implements DialogInterface.OnClickListener {

    private ListView mTopicsListView;
    private ArrayAdapter<String> mTopicsAdapter;

    public TopicNotificationsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preference keeps no value of its own; the chosen topics live only in the set
        // GcmSubscriptionService stores.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_select_topics);
    }

    @Override protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mTopicsListView = view.findViewById(R.id.topics);
        mTopicsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mTopicsAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_multiple_choice,
                getContext().getResources().getStringArray(R.array.notification_topics));

        mTopicsListView.setAdapter(mTopicsAdapter);

        Set<String> selectedTopics = GcmSubscriptionService.getSelectedTopics();
        for (int i = 0; i < mTopicsAdapter.getCount(); i++){
            String topic = mTopicsAdapter.getItem(i);
            // Each row is checked by matching its text against the stored set, so a stored topic
            // that is not in the array is never shown.
            mTopicsListView.setItemChecked(i, selectedTopics.contains(topic));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE){
            SparseBooleanArray check = mTopicsListView.getCheckedItemPositions();
            Set<String> selections = new HashSet<>();

            if (check != null) {
                for (int i=0; i<check.size(); i++){
                    // The array can hold positions whose value is false after a row was unchecked,
                    // so only true entries are collected.
                    if (check.valueAt(i)){
                        String topic = mTopicsAdapter.getItem(check.keyAt(i));
                        selections.add(topic);
                    }
                }
            }

            // When nothing is checked an empty set is saved, and getSelectedTopics returns it as
            // is rather than refilling it with every topic.
            GcmSubscriptionService.saveSelectedTopics(selections);
        } else if (which == DialogInterface.BUTTON_NEGATIVE){
            Log.d(App.getTag(), "Cancel");
        }
    }
}
