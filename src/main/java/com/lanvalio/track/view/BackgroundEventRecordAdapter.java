/*
 * Shows a tracker's background events in a RecyclerView, one inflated row per record, where an
 * adapter position is the record's index in the events object. The adapter keeps that object
 * itself, so the list shows changes only after the usual notify calls. Each row's holder looks up
 * its views once, and bind fills them from a record.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.bluetooth.BackgroundEventRecord;
import com.lanvalio.track.bluetooth.BackgroundEvents;

/**
 * Adapter of the background events of a tracker (oldest first): the event, its day and its time,
 * with a phone icon for the application events and a Bluetooth icon for the tracker ones.
 */
public class BackgroundEventRecordAdapter extends RecyclerView.Adapter<BackgroundEventRecordAdapter.Holder> {

    /**
     * Shared with the caller, not copied.
     */
    private final BackgroundEvents mEvents;

    public BackgroundEventRecordAdapter(BackgroundEvents events) {
        mEvents = events;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tracker_background_event_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(mEvents.get(position));
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final TextView mTitle;
        private final TextView mSubtitle;
        private final TextView mTimestamp;

        /**
         * The views are looked up once here, so bind does no lookups when rows are recycled.
         */
        Holder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.tracker_background_event_item_icon);
            mTitle = view.findViewById(R.id.tracker_background_event_item_description_title);
            mSubtitle = view.findViewById(R.id.tracker_background_event_item_description_subtile);
            mTimestamp = view.findViewById(R.id.tracker_background_event_item_timestamp);
        }

        void bind(BackgroundEventRecord record) {
            final Context context = itemView.getContext();
            final long millis = record.getDateTime().getMillis();
            // Application events get the phone icon, and all other events get the Bluetooth one.
            mIcon.setImageResource(record.isAppEvent() ? R.drawable.ic_phone_android_settings_24dp
                    : R.drawable.ic_bluetooth_settings_24dp);
            mTitle.setText(record.toEventString());
            // Day and time go to separate views: withTime false leaves only Today, Yesterday or
            // the date here, and the next line sets the time.
            mSubtitle.setText(TimeUtil.getTimestampAsText(context, millis, false));
            mTimestamp.setText(DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME));
        }
    }
}
