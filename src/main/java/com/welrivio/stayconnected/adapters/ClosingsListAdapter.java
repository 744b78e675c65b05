/*
 * Lays out each SchoolClosing in the platform's two-line row, with the school in text1 and the
 * formatted affected date in text2.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.data.SchoolClosing;

/**
 * A closing per row: the school, or "All Buildings Affected", over its date.
 */
public class ClosingsListAdapter extends ArrayAdapter<SchoolClosing> {

    public ClosingsListAdapter(Context context) {
        // The text1 id is needed because simple_list_item_2 is not itself a TextView; ArrayAdapter
        // fills text1 with toString() before getView overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates a row or reuses an old one, and both texts are then set on every
        // call, so a reused row never keeps another closing's text.
        View view = super.getView(position, convertView, parent);
        SchoolClosing closing = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                closing.getSchoolName() == null ? "All Buildings Affected" : closing.getSchoolName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(Common.formatDate(closing.getAffectedDate()));
        return view;
    }
}
