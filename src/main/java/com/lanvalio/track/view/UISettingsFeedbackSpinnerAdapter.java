/*
 * Spinner adapter that shows any list of objects through a text label that subclasses choose. The
 * items are copied once into an immutable list, and getCount and getItem read from that copy, not
 * from ArrayAdapter's own storage. The closed spinner and its dropdown both go through
 * getCustomView, which inflates the item layout and sets its text view from getDisplayName.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.track.R;

/**
 * UISettingsFeedbackSpinnerAdapter
 *
 * Custom adapter for spinner.
 * The layout can be customized to support custom features
 */

public abstract class UISettingsFeedbackSpinnerAdapter<T> extends ArrayAdapter<T> {
    /**
     * A snapshot of the iterable taken at construction; later changes to the source, or
     * ArrayAdapter add and remove calls, do not change what the spinner shows.
     */
    private final ImmutableList<T> mList;
    private final int mItemLayout;

    public UISettingsFeedbackSpinnerAdapter(@NonNull Context context, @NonNull Iterable<T> iterable, int resource) {
        // Only the layout goes to the parent, so ArrayAdapter's own item list stays empty and the
        // overrides below supply the data.
        super(context, resource);

        // Guava's ImmutableList rejects null elements, so a null item in the iterable throws
        // NullPointerException here.
        mList = FluentIterable.from(iterable).toList();
        mItemLayout = resource;
    }

    public UISettingsFeedbackSpinnerAdapter(@NonNull Context context, @NonNull Iterable<T> iterable) {
        // The default layout must hold a TextView with id custom_spinner_item_text, as
        // getCustomView requires.
        this(context, iterable, R.layout.settings_feedback_spinner_item);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /////////////////////////////////////////////////
    // IMPLEMENTS: BaseAdapter
    /////////////////////////////////////////////////

    @Override
    public T getItem(int position) { return mList.get(position); }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public abstract String getDisplayName(T object);

    protected int getItemLayout() {
        return mItemLayout;
    }

    // This view will show the current (selected value) and the full dropdown
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflating the layout for the custom Spinner
        View layout = LayoutInflater.from(getContext()).inflate(mItemLayout, parent, false);

        // Get the sub elements
        TextView tv = layout.findViewById(R.id.custom_spinner_item_text);

        // A new view is inflated on every call, so its label is always set from getDisplayName for
        // the current position.
        tv.setText(getDisplayName(mList.get(position)));

        return layout;
    }
}
