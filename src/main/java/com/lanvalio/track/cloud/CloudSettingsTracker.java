/*
 * Builds the cloud endpoint URLs for tracker devices, profiles, zones, keys and network operators,
 * as one process-wide settings object layered on CloudSettings. Each getter fills a path template
 * with the base from mSettings.getCloudUrl() and the ids of the tracker, profile, zone or country
 * it is given. A few getters then reopen the result with OkHttp's HttpUrl builder to append
 * optional query parameters. The flag getters and setters cast mSettings to APPSettings, so the
 * inherited settings must be that type. The tracker Gson is taken from CloudTrackerGsonUtils.
 */
package com.lanvalio.track.cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.security.CryptoManager;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudSettings;
import com.lanvalio.track.APPSettings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

public final class CloudSettingsTracker extends CloudSettings {

  /**
   * Every template takes the cloud base URL as its first %s, followed by the ids or values its
   * getter passes; those with %d are formatted with Locale.US so the digits stay ASCII whatever
   * the device locale.
   */
  private static final String TRACKERS_URL_FMT = "%s/devices/?type=tracker";
  private static final String TRACKER_DELETE_URL_FMT = "%s/profiles/%d/devices/%d/";
  private static final String TRACKER_MODE_PARAMS_URL_FMT = "%s/devices/%d/tracker_config/mode_param/";
  private static final String TRACKER_STATUS_URL_FMT = "%s/devices/%d/tracker_status/";
  private static final String TRACKER_MODES_URL_FMT = "%s/devices/%d/modes/";
  private static final String TRACKER_CONFIG_URL_FMT = "%s/devices/%d/tracker_config/";
  private static final String TRACKER_CONFIG_DOWNLINK_URL_FMT = "%s/devices/%d/tracker_config/?remote=True";
  private static final String TRACKER_SUBSCRIPTION_URL_FMT = "%s/devices/%d/service_info/";
  private static final String TRACKER_POINTS_URL_FMT = "%s/devices/%d/tracker_data/";
  /**
   * This template and the next both carry a time in seconds; getTrackerPointsUrl uses
   * timestamp_max and getTrackerPointsAfterUrl uses timestamp.
   */
  private static final String TRACKER_POINTS_TS_URL_FMT = "%s/devices/%d/tracker_data/?timestamp_max=%d";
  private static final String TRACKER_POINTS_AFTER_TS_URL_FMT = "%s/devices/%d/tracker_data/?timestamp=%d";
  private static final String TRACKER_ACTIVITY_STREAM_URL_FMT = "%s/devices/%d/nn_result/";
  private static final String TRACKER_ACTIVITY_STREAM_LAST_URL_FMT = "%s/devices/%d/nn_result/last/";
  private static final String TRACKER_ACTIVITIES_URL_FMT = "%s/devices/%d/tracker_activities/";
  private static final String TRACKER_ACTIVITIES_TS_URL_FMT = "%s/devices/%d/tracker_activities/?timestamp_max=%d";
  private static final String TRACKER_ACTIVITY_TIMELINE_URL_FMT = "%s/devices/%d/activity_timeline/?timestamp=%d&days=%d";
  private static final String TRACKER_ALL_ZONES_URL_FMT = "%s/tracker_zones/";
  private static final String TRACKER_ZONES_URL_FMT = "%s/devices/%d/tracker_zones/";
  private static final String TRACKER_ZONE_URL_FMT = "%s/tracker_zones/%d/";
  private static final String TRACKER_OWN_ZONES_URL_FMT = "%s/devices/%d/tracker_zones/%d/"; // zone activation
  private static final String TRACKER_KEYS_URL_FMT = "%s/devices/%d/key_pair/";
  private static final String TRACKER_SIGN_URL_FMT = "%s/devices/trackers/sign_request/";
  /**
   * Takes the country id as %d and the device type as the serial value, as
   * getTrackerProvisioningUrl passes them.
   */
  private static final String TRACKER_PROVISIONING_URL_FMT = "%s/network_operator/%d/credential/?serial=%s";
  private static final String TRACKER_COUNTRIES_URL_FMT = "%s/network_operator/?serial=%s";
  private static final String TRACKER_BLE_DATE_URL_FMT = "%s/devices/network_raw_data/";
  private static final String BSSID_URL_FMT = "%s/bssid/geoloc/";
  private static final String BANNER_URL_FMT = "%s/api/v1/tracker/banner/";

  /**
   * Appended to the inherited profiles URL, so that URL must not already hold a query string, or a
   * second '?' would result.
   */
  private static final String PROFILES_URL_FMT = "%s?type=tracker";

  /**
   * Built lazily by getInstance from the Context of the first caller; Contexts passed by later
   * callers are ignored.
   */
  private static CloudSettingsTracker instance;
  private final CryptoManager mCryptoManager;

  private CloudSettingsTracker(Context context, String tag) {
    super(context, tag);
    mCryptoManager = CryptoManager.getInstance(context);
  }

  /**
   * Synchronized on the class so concurrent first calls still create a single instance.
   */
  public synchronized static CloudSettingsTracker getInstance(Context context) {

    if (instance == null) {
      instance = new CloudSettingsTracker(context, Log.getCaller());
    }

    return instance;
  }

  CryptoManager getCryptoManager() {
    return mCryptoManager;
  }

  boolean isBetaVersion() {
    return ((APPSettings) mSettings).isBetaVersion();
  }

  boolean isReleaseVersion() {
    return ((APPSettings) mSettings).isReleaseVersion();
  }

  /**
   * Hands out the shared Gson from CloudTrackerGsonUtils in place of the base class's.
   */
  @Override
  public Gson getGson() {
    return CloudTrackerGsonUtils.mGson;
  }

  @Override
  public String getProfilesUrl() {
    return String.format(PROFILES_URL_FMT, super.getProfilesUrl());
  }

  /**
   * Both setters return this so calls can be chained, e.g.
   * setDebugEnabled(true).setTimelineSortingAscendant(false).
   */
  CloudSettingsTracker setDebugEnabled(boolean isEnabled) {
    ((APPSettings) mSettings).setDebugEnabled(isEnabled);
    return this;
  }

  CloudSettingsTracker setTimelineSortingAscendant(boolean isAscendant) {
    ((APPSettings) mSettings).setTimelineSortingAscendant(isAscendant);
    return this;
  }

  boolean hasTimelineSortingAscendant() {
    return ((APPSettings) mSettings).hasTimelineSortingAscendant();
  }

  String getReportUrl() {
    return mSettings.getReportUrl();
  }

  /**
   * Adds the device's default language as lang, e.g. "en", and the device type under serial only
   * when it is non-empty; HttpUrl.parse returns null for an unparsable base, so the cloud URL must
   * be a full http or https URL.
   */
  String getBannerUrl(String deviceType) {

    final String language = Locale.getDefault().getLanguage();
    final HttpUrl baseUrl = HttpUrl.parse(String.format(BANNER_URL_FMT, mSettings.getCloudUrl()));
    final HttpUrl.Builder builder = baseUrl.newBuilder();

    builder.addQueryParameter("lang", language);

    if (deviceType != null && !deviceType.isEmpty()) {
      builder.addQueryParameter("serial", deviceType);
    }

    return builder.toString();
  }

  /**
   * getDeviceUrl(tracker) and getTrackerUrl both resolve to the inherited getDeviceUrl with the
   * tracker id, so they give the same URL.
   */
  String getDeviceUrl(CloudTracker tracker) {
    return getDeviceUrl(tracker.getTrackerId());
  }

  String getTrackerDeleteUrl(CloudProfile profile, CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_DELETE_URL_FMT, mSettings.getCloudUrl(), profile.getProfileId(), tracker.getTrackerId());
  }

  String getTrackersUrl() {
    return String.format(TRACKERS_URL_FMT, mSettings.getCloudUrl());
  }

  String getTrackerUrl(CloudTracker tracker) {
    return getDeviceUrl(tracker.getTrackerId());
  }

  /**
   * With downlink the same config path gets remote=True; otherwise the plain path is used.
   */
  String getTrackerConfigUrl(CloudTracker tracker, boolean downlink) {
    return downlink ? String.format(Locale.US, TRACKER_CONFIG_DOWNLINK_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId()) :
        String.format(Locale.US, TRACKER_CONFIG_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerModesUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_MODES_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerModeParamUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_MODE_PARAMS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerStatusUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_STATUS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerSubscriptionUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_SUBSCRIPTION_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerPointsUrl(CloudTracker tracker) {
    return getTrackerPointsUrl(tracker, 0);
  }

  /**
   * A timestamp of zero or less selects the unfiltered points path; a positive one is cut from
   * milliseconds to whole seconds, e.g. 90500 becomes timestamp_max=90.
   */
  String getTrackerPointsUrl(CloudTracker tracker, long timestamp) {
    return (timestamp <= 0) ?
        String.format(Locale.US, TRACKER_POINTS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId()) :
        String.format(Locale.US, TRACKER_POINTS_TS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId(), TimeUnit.MILLISECONDS.toSeconds(timestamp));
  }

  /**
   * Unlike the overload above there is no zero check, so a timestamp of 0 still yields
   * timestamp=0.
   */
  String getTrackerPointsAfterUrl(CloudTracker tracker, long timestamp) {
    return String.format(Locale.US, TRACKER_POINTS_AFTER_TS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId(), TimeUnit.MILLISECONDS.toSeconds(timestamp));
  }

  String getTrackerActivityStreamUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_ACTIVITY_STREAM_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerBleDataUrl() {
    return String.format(TRACKER_BLE_DATE_URL_FMT, mSettings.getCloudUrl());
  }

  String getTrackerActivityStreamTimeUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_ACTIVITY_STREAM_LAST_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  /**
   * The three package overloads fill in defaults for the private one: no timestamp means 0, and no
   * reset flag means false, which adds save=False.
   */
  String getTrackerActivitiesUrl(CloudTracker tracker) {
    return getTrackerActivitiesUrl(tracker, 0, false);
  }

  String getTrackerActivitiesUrl(CloudTracker tracker, boolean reset) {
    return getTrackerActivitiesUrl(tracker, 0, reset);
  }

  String getTrackerActivitiesUrl(CloudTracker tracker, long timestamp) {
    return getTrackerActivitiesUrl(tracker, timestamp, false);
  }

  /**
   * Picks the path with or without timestamp_max as getTrackerPointsUrl does, then lets HttpUrl's
   * builder join save=False with & when a query already exists, e.g.
   * ".../tracker_activities/?timestamp_max=90&save=False"; reset set to true leaves save out.
   */
  private String getTrackerActivitiesUrl(CloudTracker tracker, long timestamp, boolean reset) {

    final String url;

    if (timestamp <= 0) {
      url = String.format(Locale.US, TRACKER_ACTIVITIES_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
    } else {
      url = String.format(Locale.US, TRACKER_ACTIVITIES_TS_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId(), TimeUnit.MILLISECONDS.toSeconds(timestamp));
    }

    final HttpUrl baseUrl = HttpUrl.parse(url);
    final HttpUrl.Builder builder = baseUrl.newBuilder();

    if (!reset) {
      builder.addQueryParameter("save", "False");
    }

    return builder.toString();
  }

  /**
   * beginTimestamp is cut to seconds and days is passed through unchecked, e.g. 86400000 ms and 7
   * give timestamp=86400&days=7.
   */
  String getTrackerActivityTimelineUrl(CloudTracker tracker, long beginTimestamp, int days) {
    return String.format(Locale.US, TRACKER_ACTIVITY_TIMELINE_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId(),
        TimeUnit.MILLISECONDS.toSeconds(beginTimestamp), days);
  }

  String getTrackerAllZonesUrl() {
    return String.format(TRACKER_ALL_ZONES_URL_FMT, mSettings.getCloudUrl());
  }

  String getTrackerZonesUrl(CloudTracker tracker) {
    return String.format(Locale.US, TRACKER_ZONES_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId());
  }

  String getTrackerZoneUrl(CloudTrackerZone zone) {
    return String.format(Locale.US, TRACKER_ZONE_URL_FMT, mSettings.getCloudUrl(), zone.getZoneId());
  }

  String getTrackerZoneActivateUrl(CloudTracker tracker, CloudTrackerZone zone) {
    return String.format(Locale.US, TRACKER_OWN_ZONES_URL_FMT, mSettings.getCloudUrl(), tracker.getTrackerId(), zone.getZoneId());
  }

  String getTrackerKeysUrl(CloudTracker tracker) {
    return getTrackerKeysUrl(tracker.getTrackerId());
  }

  /**
   * Overload for callers that hold only the numeric id; the CloudTracker overload delegates here.
   */
  String getTrackerKeysUrl(long trackerId) {
    return String.format(Locale.US, TRACKER_KEYS_URL_FMT, mSettings.getCloudUrl(), trackerId);
  }

  String getTrackerSignUrl() {
    return String.format(TRACKER_SIGN_URL_FMT, mSettings.getCloudUrl());
  }

  String getBSSIDPointUrl() {
    return String.format(BSSID_URL_FMT, mSettings.getCloudUrl());
  }

  /**
   * The device type becomes the serial query value; status=beta is added for any non-release build
   * and for release builds flagged beta, and board_name only for a non-empty modem type. E.g. a
   * release build without the beta flag and a null modemType gives only ?serial=... on the URL.
   */
  String getTrackerCountriesUrl(String deviceType, String modemType) {

    final String baseUrl = String.format(TRACKER_COUNTRIES_URL_FMT, mSettings.getCloudUrl(), deviceType);
    final APPSettings settings = (APPSettings) mSettings;
    final HttpUrl url = HttpUrl.parse(baseUrl);
    final HttpUrl.Builder builder = url.newBuilder();

    // always use beta for development builds
    if (!settings.isReleaseVersion() || settings.isBetaVersion()) {
      builder.addQueryParameter("status", "beta");
    }

    if (modemType != null && !modemType.isEmpty()) {
      builder.addQueryParameter("board_name", modemType);
    }

    return builder.toString();
  }

  /**
   * Like getTrackerCountriesUrl but with the country id in the path and no status parameter, so
   * the build flags never change this URL.
   */
  String getTrackerProvisioningUrl(long countryId, String deviceType, String modemType) {

    final String baseUrl = String.format(Locale.US, TRACKER_PROVISIONING_URL_FMT,
        mSettings.getCloudUrl(), countryId, deviceType);
    final HttpUrl url = HttpUrl.parse(baseUrl);
    final HttpUrl.Builder builder = url.newBuilder();

    if (modemType != null && !modemType.isEmpty()) {
      builder.addQueryParameter("board_name", modemType);
    }

    return builder.toString();
  }
}
