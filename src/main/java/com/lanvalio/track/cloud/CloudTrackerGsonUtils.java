/*
 * Builds one shared Gson instance that sends the tracker cloud types, plus the profile, device and
 * user-option types, through their custom JSON adapters. Callers serialize and deserialize with
 * this field so each registered type is converted by its adapter.
 */
package com.lanvalio.track.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvalio.cloud.CloudDevice;
import com.lanvalio.cloud.CloudGsonAdapters;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudUserOptions;

/**
 * Utility class intended to apply consistent Gson settings to JSON data exchanged with the
 * tracker cloud, including conversions of data timestamps from ISO8601 strings to regular
 * longs, and registers custom adapters for private data members.
 *
 */
public final class CloudTrackerGsonUtils {

    /**
     * Each registerTypeAdapter call binds an adapter to that exact class only, so subclasses fall
     * back to default field mapping. When parsing starts here, nested calls such as the tracker
     * adapter's context.deserialize for tracker_config and tracker_status run back through this
     * instance, which is how they reach the config and status adapters registered below. Removing
     * either registration would make those nested objects parse with plain field mapping.
     */
    public static final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(CloudProfile.class,
                    new CloudGsonAdapters.CloudProfileGsonAdapter())
            .registerTypeAdapter(CloudDevice.class,
                    new CloudGsonAdapters.CloudDeviceGsonAdapter())
            .registerTypeAdapter(CloudTracker.class,
                    new CloudTrackerGsonAdapters.CloudTrackerAdapter())
            .registerTypeAdapter(CloudTrackerPoint.class,
                    new CloudTrackerGsonAdapters.CloudTrackerPointAdapter())
            .registerTypeAdapter(CloudTrackerStatus.class,
                    new CloudTrackerGsonAdapters.CloudTrackerStatusAdapter())
            .registerTypeAdapter(CloudTrackerConfig.class,
                    new CloudTrackerGsonAdapters.CloudTrackerConfigAdapter())
            .registerTypeAdapter(CloudTrackerZone.class,
                    new CloudTrackerGsonAdapters.CloudTrackerZoneAdapter())
            .registerTypeAdapter(CloudTrackerKeys.class,
                    new CloudTrackerGsonAdapters.CloudTrackerKeysAdapter())
            .registerTypeAdapter(CloudTrackerSign.class,
                    new CloudTrackerGsonAdapters.CloudTrackerSignAdapter())
            .registerTypeAdapter(CloudTrackerActivity.class,
                    new CloudTrackerGsonAdapters.CloudTrackerActivityAdapter())
            .registerTypeAdapter(CloudTrackerTimelineItem.class,
                    new CloudTrackerGsonAdapters.CloudTrackerTimelineItemAdapter())
            .registerTypeAdapter(CloudTrackerActivityStreamTime.class,
                    new CloudTrackerGsonAdapters.CloudTrackerActivityStreamTimeAdapter())
            .registerTypeAdapter(CloudUserOptions.class,
                    new CloudGsonAdapters.CloudUserOptionsAdapter())
            .create();

}
