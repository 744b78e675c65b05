/*
 * Keeps two lists: mAllItems, the master list that only addAll(T...) fills, and ArrayAdapter's own
 * list, which is what the view shows. The platform Filter runs performFiltering on a worker thread
 * to collect the passing items from the master list, then runs publishResults on the main thread
 * to swap them into the shown list. prepareFilter parses the constraint once per run, and
 * passesFilter tests each item against that result.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ArrayAdapter that keeps every item added and shows those that pass its filter. Subclasses
 * turn the constraint into a search (S) once and test each item against it.
 */
public abstract class FilterableAdapter<T, S> extends ArrayAdapter<T> {

    /**
     * Synchronized because performFiltering reads it on a worker thread while addAll may add to it
     * on the main thread.
     */
    private final List<T> mAllItems = Collections.synchronizedList(new ArrayList<>());
    private Filter mFilter;

    public FilterableAdapter(Context context, int resource) {
        super(context, resource);
    }

    protected abstract S prepareFilter(CharSequence constraint);

    protected abstract boolean passesFilter(T item, S search);

    @SafeVarargs
    @Override
    public final void addAll(T... items) {
        // Final, so no subclass can add to the shown list without also adding here.
        Collections.addAll(mAllItems, items);
        super.addAll(items);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    S search = prepareFilter(constraint);
                    List<T> passed = new ArrayList<>();
                    // Iterating a synchronized list still needs a lock on the list itself;
                    // otherwise an add during the loop could throw
                    // ConcurrentModificationException.
                    synchronized (mAllItems) {
                        for (T item : mAllItems) {
                            if (passesFilter(item, search)) passed.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = passed;
                    results.count = passed.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Stops clear and addAll from each redrawing the list; ArrayAdapter's
                    // notifyDataSetChanged turns notify-on-change back on.
                    setNotifyOnChange(false);
                    clear();
                    // This is ArrayAdapter's addAll(Collection), not the final varargs override,
                    // so the filtered items are not added to the master list again.
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
