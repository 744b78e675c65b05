package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welrivio.stayconnected.data.AdminDepartment;

/**
 * A department per row, shown by its name.
 */
public class AdminDepartmentsListAdapter extends ArrayAdapter<AdminDepartment> {

    public AdminDepartmentsListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
