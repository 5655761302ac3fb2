/*
 * Relays results of cloud profile, device, provisioning, device-log and group operations to
 * registered listeners, switching to the thread of the Looper passed to the constructor. Callers
 * report a result through a post method, which either tags the payload with a message code via
 * postEvent or hands it to CloudProfileTask, in which case a separate Ack method posts the
 * listener event. handleMessage unpacks each payload by code and calls a private handler, and most
 * error handlers sort the VolleyError with ErrorUtil into auth failure, timeout or server error.
 * Each handler then calls the matching callback on every listener in mListeners that implements
 * the relevant interface, while holding the lock on mListeners. CloudSettings, CloudProfileTask
 * and CloudProfiles are shared state set through chained setters, and some handlers dereference
 * them, so they must be set before those events arrive.
 */
package com.lanvalio.cloud;

import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.GenericEventDispatcher;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;

import java.util.List;

/* package */ class CloudProfileEventDispatcher extends GenericEventDispatcher<GenericEventListener> {

    /**
     * Log tag, used only when a null provisioning result is dropped.
     */
    private static final String DTAG = "CloudProfileEventDispatcher";

    /**
     * Message codes for profile events, numbered from 1 to 9; each value must stay distinct from
     * the device and group ranges because handleMessage switches on the value alone.
     */
    private static final int MSG_PROFILES_FETCH_ERROR = 1;
    private static final int MSG_PROFILE_DEFAULT_SET = 2;
    private static final int MSG_PROFILE_ADDED = 3;
    private static final int MSG_PROFILE_CREATE_ERROR = 4;
    private static final int MSG_PROFILE_UPDATED = 5;
    private static final int MSG_PROFILE_UPDATE_ERROR = 6;
    private static final int MSG_PROFILE_DELETED = 7;
    private static final int MSG_PROFILE_DELETE_ERROR = 8;
    private static final int MSG_PROFILES_UPDATED = 9;

    /**
     * Message codes for device registration, provisioning and log upload, kept in the 50s so they
     * cannot collide with the profile or group codes.
     */
    private static final int MSG_DEVICE_REGISTERED = 50;
    private static final int MSG_DEVICE_REGISTER_ERROR = 51;
    private static final int MSG_DEVICE_PROVISIONING_FETCHED = 52;
    private static final int MSG_DEVICE_PROVISIONING_ERROR = 53;
    private static final int MSG_DEVICE_UNREGISTERED = 54;
    private static final int MSG_DEVICE_UNREGISTER_ERROR = 55;
    private static final int MSG_DEVICE_LOG_SENT = 56;
    private static final int MSG_DEVICE_LOG_ERROR = 57;

    /**
     * Message codes for group account operations, kept from 100 upward; successes and errors
     * alternate, so a success code is even and its error code is the next odd number.
     */
    private static final int MSG_GROUP_CREATE_SUCCESS = 100;
    private static final int MSG_GROUP_CREATE_ERROR = 101;
    private static final int MSG_GROUP_DELETE_SUCCESS = 102;
    private static final int MSG_GROUP_DELETE_ERROR = 103;
    private static final int MSG_GROUP_PWD_CHANGED = 104;
    private static final int MSG_GROUP_PWD_CHANGE_ERROR = 105;
    private static final int MSG_GROUP_PWD_RESET_SUCCESS = 106;
    private static final int MSG_GROUP_PWD_RESET_ERROR = 107;
    private static final int MSG_GROUP_PWD_RESET_CONFIRMED = 108;
    private static final int MSG_GROUP_PWD_RESET_CONFIRM_ERROR = 109;
    private static final int MSG_GROUP_CHECK_SUCCESS = 110;
    private static final int MSG_GROUP_CHECK_ERROR = 111;
    private static final int MSG_GROUP_OPTIONS_UPDATED = 112;

    /**
     * Holds the stored cloud credentials; it is read only by the profiles-fetch auth-failure path,
     * which dereferences it without a null check.
     */
    private CloudSettings mCloudSettings = null;
    /**
     * Receives the first stage of two-stage posts and provisioning updates; the forwarding post
     * methods skip it while it is null, but onDeviceProvisioningFetched calls it unguarded.
     */
    private CloudProfileTask mCloudProfileTask = null;
    /**
     * Looks up the default profile and profiles by device id; the device-registered and device-log
     * handlers dereference it without a null check.
     */
    private CloudProfiles mCloudProfiles = null;

    /* package */ CloudProfileEventDispatcher(final Looper looper) {
        // The looper passed here decides which thread runs handleMessage and, through it, every
        // listener callback.
        super(looper);
    }

    /* package */ CloudProfileEventDispatcher setCloudSettings(CloudSettings settings) {
        // Returns this so the three setters can be chained right after construction; the value can
        // be replaced at any time and the new one is used by the next handled message.
        this.mCloudSettings = settings;
        return this;
    }

    /* package */ CloudProfileEventDispatcher setCloudProfileTask(CloudProfileTask task) {
        // Setting null is allowed: the forwarding post methods then silently drop their results.
        this.mCloudProfileTask = task;
        return this;
    }

    /* package */ CloudProfileEventDispatcher setCloudProfiles(CloudProfiles cloudProfiles) {
        // Chainable like the other setters; handlers read whatever instance is set at the moment a
        // message is handled, not at the moment it was posted.
        this.mCloudProfiles = cloudProfiles;
        return this;
    }

    /**
     * Runs on the looper thread for each posted event, casts msg.obj to the payload type that the
     * matching post method put there, and delegates to one private handler; a wrong payload type
     * for a code ends in a ClassCastException here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            // Profile codes first; the simple cases carry the bare object, and the error cases
            // that need a subject carry an ErrorData pairing the subject with its VolleyError.
            case MSG_PROFILES_FETCH_ERROR:
                onProfilesFetchError((VolleyError) msg.obj);
                break;

            case MSG_PROFILE_DEFAULT_SET:
                notifyDefaultProfile((CloudProfile) msg.obj);
                break;

            case MSG_PROFILE_ADDED:
                onProfileAdded((CloudProfile) msg.obj);
                break;

            case MSG_PROFILE_CREATE_ERROR:
                onProfileCreateError((VolleyError) msg.obj);
                break;

            case MSG_PROFILE_UPDATED:
                onProfileUpdated((CloudProfile) msg.obj);
                break;

            case MSG_PROFILE_UPDATE_ERROR:
                // errorData and cloudProfile are declared in this case and reused by later cases,
                // which is legal because a switch body shares one scope.
                ErrorData errorData = (ErrorData) msg.obj;
                CloudProfile cloudProfile = (CloudProfile) errorData.object;
                onProfileUpdateError(cloudProfile, errorData.error);
                break;

            case MSG_PROFILE_DELETED:
                onProfileDeleted((CloudProfile) msg.obj);
                break;

            case MSG_PROFILE_DELETE_ERROR:
                errorData = (ErrorData) msg.obj;
                cloudProfile = (CloudProfile) errorData.object;
                onProfileDeleteError(cloudProfile, errorData.error);
                break;

            case MSG_PROFILES_UPDATED:
                // Carries no payload; listeners are expected to read the new list from elsewhere.
                onProfilesListUpdated();
                break;

            case MSG_DEVICE_REGISTERED:
                onDeviceRegistered((CloudDevice) msg.obj);
                break;

            case MSG_DEVICE_REGISTER_ERROR:
                // For device register and unregister errors, ErrorData.object is the CloudProfile
                // the call was made for.
                errorData = (ErrorData) msg.obj;
                VolleyError error = (VolleyError) errorData.error;
                onDeviceRegisterError((CloudProfile) errorData.object, error);
                break;

            case MSG_DEVICE_PROVISIONING_FETCHED:
                // A null payload here is tolerated: the handler logs it and returns before any
                // listener or the task is touched.
                onDeviceProvisioningFetched((CloudDeviceProvisioning) msg.obj);
                break;

            case MSG_DEVICE_PROVISIONING_ERROR:
                onDeviceProvisioningError((VolleyError) msg.obj);
                break;

            case MSG_DEVICE_UNREGISTERED:
                onDeviceUnregistered((CloudProfile) msg.obj);
                break;

            case MSG_DEVICE_UNREGISTER_ERROR:
                errorData = (ErrorData) msg.obj;
                error = (VolleyError) errorData.error;
                onDeviceUnregisterError((CloudProfile) errorData.object, error);
                break;

            case MSG_DEVICE_LOG_SENT:
                // The payload is a CloudProfileData whose device field holds the boxed device id;
                // the profile field is null and the log info is not read by the handler.
                onDeviceLogSent((CloudProfileData) msg.obj);
                break;

            case MSG_DEVICE_LOG_ERROR:
                // The whole ErrorData is passed on because its object field holds the boxed device
                // id rather than a profile.
                onDeviceLogError((ErrorData) msg.obj);
                break;

            case MSG_GROUP_CREATE_SUCCESS:
                // Group success payloads are the group string itself; String.class.cast fails on a
                // non-string just as a plain cast would.
                onGroupCreated(String.class.cast(msg.obj));
                break;

            case MSG_GROUP_CREATE_ERROR:
                // Every group error code funnels into onGroupOpsError, so group errors differ only
                // by the group string, not by which operation failed.
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;

            case MSG_GROUP_DELETE_SUCCESS:
                onGroupDeleted(String.class.cast(msg.obj));
                break;

            case MSG_GROUP_DELETE_ERROR:
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;

            case MSG_GROUP_PWD_CHANGED:
                onGroupPasswordChanged(String.class.cast(msg.obj));
                break;

            case MSG_GROUP_PWD_CHANGE_ERROR:
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;
            case MSG_GROUP_PWD_RESET_SUCCESS:
                onGroupPasswordReset(String.class.cast(msg.obj));
                break;

            case MSG_GROUP_PWD_RESET_ERROR:
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;
            case MSG_GROUP_PWD_RESET_CONFIRMED:
                // Confirmation carries no group, so listeners get a callback without arguments.
                onGroupPasswordResetConfirmed();
                break;

            case MSG_GROUP_PWD_RESET_CONFIRM_ERROR:
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;

            case MSG_GROUP_CHECK_SUCCESS:
                onGroupCheckSuccess(String.class.cast(msg.obj));
                break;

            case MSG_GROUP_CHECK_ERROR:
                onGroupOpsError((String) ((ErrorData) msg.obj).object, ((ErrorData) msg.obj).error);
                break;

            case MSG_GROUP_OPTIONS_UPDATED:
                onGroupOptionsUpdated(GroupEventData.class.cast(msg.obj));
                break;

            // Unknown codes, including any code defined here but never posted, are ignored without
            // logging.
            default:
                break;
        }
    }


    /* package */ void postDeviceRegistered(CloudProfile profile, CloudDevice d) {
        // First stage of device registration: the result goes to CloudProfileTask, and listeners
        // hear of it only when postDeviceRegisteredAck posts MSG_DEVICE_REGISTERED; with no task
        // set the result is dropped.
        if (mCloudProfileTask != null) {
            mCloudProfileTask.postDeviceRegistered(profile, d);
        }
    }

    /* package */ void postDeviceRegisteredAck(CloudDevice d) {
        // Second stage of registration; only the device is sent, and the handler pairs it with
        // whatever profile is default when the message is handled.
        postEvent(MSG_DEVICE_REGISTERED, d);
    }

    /* package */ void postDeviceRegisterError(CloudProfile p, VolleyError error) {
        // Wraps the profile with the error so the handler can pass the profile to whichever
        // failure callback the error type selects.
        postEvent(MSG_DEVICE_REGISTER_ERROR, new ErrorData(p, error));
    }

    /* package */ void postDeviceUnregistered(CloudProfile p) {
        // First stage of unregistration, forwarded to the task; listeners see nothing until
        // postDeviceUnregisteredAck is called.
        if (mCloudProfileTask != null) {
            mCloudProfileTask.postDeviceUnregistered(p);
        }
    }

    /* package */ void postDeviceUnregisteredAck(CloudProfile p) {
        // Second stage of unregistration, carrying the profile straight to onDeviceUnregistered.
        postEvent(MSG_DEVICE_UNREGISTERED, p);
    }

    /* package */ void postDeviceUnregisterError(CloudProfile p, VolleyError error) {
        postEvent(MSG_DEVICE_UNREGISTER_ERROR, new ErrorData(p, error));
    }

    /* package */ void postDeviceLogSent(long device, CloudDeviceLogInfo logInfo) {
        // The long device id is boxed to a Long in the device slot; the handler unboxes it from
        // there, so the slot order profile, device, data must match the constructor.
        postEvent(MSG_DEVICE_LOG_SENT, new CloudProfileData(null, device, logInfo));
    }

    /* package */  void postDeviceLogError(long device, VolleyError error) {
        // The device id is boxed into ErrorData.object; the VolleyError travels along but the
        // log-error handler does not inspect it.
        postEvent(MSG_DEVICE_LOG_ERROR, new ErrorData(device, error));
    }

    /* package */ void postDeviceProvisioningFetched(CloudDeviceProvisioning d) {
        postEvent(MSG_DEVICE_PROVISIONING_FETCHED, d);
    }

    /* package */ void postDeviceProvisioningError(VolleyError error) {
        // The bare VolleyError is the payload; no subject is attached because provisioning
        // listeners receive null as their subject.
        postEvent(MSG_DEVICE_PROVISIONING_ERROR, error);
    }

    /* package */ void postGroupOptionsUpdated(String group, CloudUserOptions options) {
        // Packs the group into the email field and the options into the object field of
        // GroupEventData, which onGroupOptionsUpdated unpacks in the same order.
        postEvent(MSG_GROUP_OPTIONS_UPDATED, new GroupEventData(group, options));
    }

    /* package */ void postGroupPasswordReset(String group) {
        postEvent(MSG_GROUP_PWD_RESET_SUCCESS, group);
    }

    /* package */ void postGroupPasswordResetError(String group, VolleyError error) {
        postEvent(MSG_GROUP_PWD_RESET_ERROR, new ErrorData(group, error));
    }

    /* package */ void postGroupPasswordResetConfirmed() {
        // Posts a code with no payload, so msg.obj is not read for this event.
        postEvent(MSG_GROUP_PWD_RESET_CONFIRMED);
    }

    /* package */ void postGroupPasswordResetConfirmError(VolleyError error) {
        // Uses a null group in the ErrorData, so the resulting group error callbacks receive null
        // for the group.
        postEvent(MSG_GROUP_PWD_RESET_ERROR, new ErrorData(null, error));
    }

    /* package */ void postGroupPasswordChanged(String group) {
        postEvent(MSG_GROUP_PWD_CHANGED, group);
    }

    /* package */ void postGroupPasswordChangeError(String group, VolleyError error) {
        postEvent(MSG_GROUP_PWD_CHANGE_ERROR, new ErrorData(group, error));
    }

    /* package */ void postGroupCreated(String group) {
        postEvent(MSG_GROUP_CREATE_SUCCESS, group);
    }

    /* package */ void postGroupCreateError(String group, VolleyError error) {
        postEvent(MSG_GROUP_CREATE_ERROR, new ErrorData(group, error));
    }

    /* package */ void postGroupCheckSuccess(String group) {
        postEvent(MSG_GROUP_CHECK_SUCCESS, group);
    }

    /* package */ void postGroupCheckError(String group, VolleyError error) {
        postEvent(MSG_GROUP_CHECK_ERROR, new ErrorData(group, error));
    }

    /* package */ void postGroupDeleted(String group) {
        postEvent(MSG_GROUP_DELETE_SUCCESS, group);
    }

    /* package */ void postGroupDeleteError(String group, VolleyError error) {
        postEvent(MSG_GROUP_DELETE_ERROR, new ErrorData(group, error));
    }

    /* package */ void postProfileCreated(CloudProfile p) {
        // First stage of profile creation: the created profile goes to the task, and the
        // MSG_PROFILE_ADDED event comes only from postProfileCreatedAck.
        if (mCloudProfileTask != null) {
            mCloudProfileTask.postProfileCreated(p);
        }
    }

    /* package */ void postProfileCreateError(VolleyError error) {
        // Creation errors carry no profile, so the create-error callbacks take no arguments.
        postEvent(MSG_PROFILE_CREATE_ERROR, error);
    }

    /* package */ void postProfileCreatedAck(CloudProfile p) {
        postEvent(MSG_PROFILE_ADDED, p);
    }

    /* package */ void postDefaultProfileChanged(CloudProfile p) {
        postEvent(MSG_PROFILE_DEFAULT_SET, p);
    }

    /* package */ void postProfilesFetched(List<CloudProfile> profiles) {
        // Fetched profiles go to the task as a list; listeners are told through
        // postProfilesListUpdated, which carries no list.
        if (mCloudProfileTask != null) {
            mCloudProfileTask.postProfilesUpdate(profiles);
        }
    }

    /* package */ void postProfilesFetchError(VolleyError error) {
        postEvent(MSG_PROFILES_FETCH_ERROR, error);
    }

    /* package */ void postProfileUpdated(CloudProfile p) {
        // First stage of a profile update, forwarded to the task; postProfileUpdatedAck later
        // posts the event that reaches update listeners.
        if (mCloudProfileTask != null) {
            mCloudProfileTask.postProfiledUpdated(p);
        }
    }

    /* package */ void postProfileUpdatedAck(CloudProfile p) {
        postEvent(MSG_PROFILE_UPDATED, p);
    }

    /* package */ void postProfileUpdateError(CloudProfile p, VolleyError error) {
        postEvent(MSG_PROFILE_UPDATE_ERROR, new ErrorData(p, error));
    }

    /* package */ void postProfileDeleted(CloudProfile p) {
        // Unlike creation and update, deletion is posted straight to listeners with no task stage.
        postEvent(MSG_PROFILE_DELETED, p);
    }

    /* package */ void postProfileDeleteError(CloudProfile p, VolleyError error) {
        postEvent(MSG_PROFILE_DELETE_ERROR, new ErrorData(p, error));
    }

    /* package */ void postProfilesListUpdated() {
        // Signals that the profile list changed; onProfilesListUpdated fires onProfilesFetched on
        // each CloudProfilesFetchListener.
        postEvent(MSG_PROFILES_UPDATED);
    }

    /**
     * Each group handler below scans all listeners under the mListeners lock and calls only those
     * implementing CloudGroupEventListener; other listeners registered on the same dispatcher are
     * skipped.
     */
    private void onGroupCheckSuccess(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupExists(group);
                }
            }
        }
    }

    private void onGroupCreated(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupCreated(group);
                }
            }
        }
    }

    private void onGroupDeleted(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupDeleted(group);
                }
            }
        }
    }

    private void onGroupPasswordChanged(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupPasswordChanged(group);
                }
            }
        }
    }

    private void onGroupPasswordReset(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupPasswordReset(group);
                }
            }
        }
    }

    private void onGroupPasswordResetConfirmed() {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onGroupPasswordResetConfirmed();
                }
            }
        }
    }

    /**
     * Unpacks GroupEventData: the email field holds the group, the object field the options, cast
     * back to CloudUserOptions.
     */
    private void onGroupOptionsUpdated(GroupEventData data) {
        String group = data.email;
        CloudUserOptions options = (CloudUserOptions) data.object;
        Iterable<CloudGroupEventListener> listeners;
        synchronized (mListeners) {
            // Only building the filtered view happens under the lock; FluentIterable.filter is
            // lazy, so the loop below walks mListeners after the lock is released.
            listeners = FluentIterable.from(mListeners).filter(CloudGroupEventListener.class);
        }
        // Listeners here are already typed by the filter, so no instanceof check or cast is needed
        // in the loop.
        for (CloudGroupEventListener l : listeners) {
            l.onUserOptionsUpdated(group, options);
        }
    }

    /**
     * Group errors are sorted in this order: an auth failure wins first; a timeout, network or
     * no-connection error is reported as a timeout; anything else, including a null-free but
     * unrecognised error, is a server error. For example, a no-connection error on group creation
     * reaches onServerTimeout(group).
     */
    private void onGroupOpsError(String group, VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyGroupOpsAuthFailure(group);
        } else if (ErrorUtil.isTimeoutError(error) || ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error)) {
            notifyGroupOpsTimeout(group);
        } else {
            notifyGroupOpsServerError(group);
        }
    }

    /**
     * Shared by all group operations, so a listener cannot tell from this callback which group
     * request failed.
     */
    private void notifyGroupOpsAuthFailure(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onServerAuthFailure(group);
                }
            }
        }
    }

    private void notifyGroupOpsTimeout(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onServerTimeout(group);
                }
            }
        }
    }

    private void notifyGroupOpsServerError(String group) {
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (listener instanceof CloudGroupEventListener) {
                    ((CloudGroupEventListener) listener).onServerError(group);
                }
            }
        }
    }

    /**
     * The device's profile is not carried in the message; it is read from mCloudProfiles at
     * handling time, so if the default changes between post and handling, listeners see the newer
     * default.
     */
    private void onDeviceRegistered(CloudDevice d) {
        CloudProfile profile = mCloudProfiles.getDefaultProfile();
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceRegistered(profile, d);
                }
            }
        }
    }

    /**
     * Device registration errors are split into auth failure, then timeout, then everything else;
     * unlike group errors, network and no-connection errors are not checked here and fall through
     * to the server-error callback unless ErrorUtil reports them as timeouts.
     */
    private void onDeviceRegisterError(CloudProfile profile, VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyDeviceRegisterAuthFailure(profile);
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyDeviceRegisterTimeout(profile);
        } else {
            notifyDeviceRegisterServerError(profile);
        }
    }

    /**
     * Each register and unregister notifier targets only CloudDeviceRegisterListener instances and
     * forwards the profile from the ErrorData.
     */
    private void notifyDeviceRegisterAuthFailure(CloudProfile profile) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceRegisterAuthFailure(profile);
                }
            }
        }
    }

    private void notifyDeviceRegisterTimeout(CloudProfile profile) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceRegisterTimeout(profile);
                }
            }
        }
    }

    private void notifyDeviceRegisterServerError(CloudProfile profile) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceRegisterServerError(profile);
                }
            }
        }
    }

    /**
     * Delivered with the profile taken from the message, not looked up again, unlike
     * onDeviceRegistered.
     */
    private void onDeviceUnregistered(CloudProfile profile) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceUnregistered(profile);
                }
            }
        }
    }

    /**
     * Same three-way split as registration errors, sending the profile on to the chosen unregister
     * callback.
     */
    private void onDeviceUnregisterError(CloudProfile profile, VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyDeviceUnregisterAuthFailure(profile);
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyDeviceUnregisterTimeout(profile);
        } else {
            notifyDeviceUnregisterServerError(profile);
        }
    }

    private void notifyDeviceUnregisterAuthFailure(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceUnregisterAuthFailure(p);
                }
            }
        }
    }

    private void notifyDeviceUnregisterTimeout(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceUnregisterTimeout(p);
                }
            }
        }
    }

    private void notifyDeviceUnregisterServerError(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudDeviceRegisterListener) {
                    ((CloudDeviceRegisterListener) l).onDeviceUnregisterServerError(p);
                }
            }
        }
    }

    /**
     * Log results are reported per default profile, not per device, so listeners learn which
     * profile's log was sent.
     */
    private void onDeviceLogSent(CloudProfileData extras) {
        // Unboxes the id that postDeviceLogSent boxed into the device slot; a null or non-Long
        // value there would throw.
        long id = ((Long) extras.device).longValue();
        // A device id that matches no profile gives null, and the check below then drops the event
        // silently.
        CloudProfile p = mCloudProfiles.getProfileByDeviceId(id);

        // At this time we only send events for log from the default device
        if (p != null && p.isDefault()) {
            synchronized (mListeners) {
                for (GenericEventListener l : mListeners) {
                    if (l instanceof CloudProfileDefaultListener) {
                        ((CloudProfileDefaultListener) l).onDefaultProfileLogSent(p);
                    }
                }
            }
        }
    }

    /**
     * Mirrors onDeviceLogSent for failures; the error's type plays no part, every failure maps to
     * the same callback.
     */
    private void onDeviceLogError(ErrorData extras) {
        // Reads the boxed device id from ErrorData.object, where postDeviceLogError placed it.
        long id = ((Long) extras.object).longValue();
        CloudProfile p = mCloudProfiles.getProfileByDeviceId(id);

        // At this time we only send events for log from the default device
        if (p != null && p.isDefault()) {
            synchronized (mListeners) {
                for (GenericEventListener l : mListeners) {
                    if (l instanceof CloudProfileDefaultListener) {
                        ((CloudProfileDefaultListener) l).onDefaultProfileLogSendFailed(p);
                    }
                }
            }
        }
    }

    /**
     * Pushes the provisioning to the task before notifying listeners, so a listener reacting to
     * onProvisioningFetched runs after the task has been handed the update.
     */
    private void onDeviceProvisioningFetched(CloudDeviceProvisioning provisioning) {
        // A null result stops here, so neither the task nor any listener is called for it.
        if (provisioning == null) {
            Log.w(DTAG, "Empty provisioning received");
            return;
        }
        // Requires a task to be set; unlike the forwarding post methods there is no null check on
        // this path.
        mCloudProfileTask.postDeviceProvisioningUpdate(provisioning);
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProvisioningListener) {
                    ((CloudProvisioningListener) l).onProvisioningFetched(provisioning);
                }
            }
        }
    }

    /**
     * Provisioning errors pass null as the subject to the generic server callbacks, since no
     * profile or group is tied to the request.
     */
    private void onDeviceProvisioningError(VolleyError error) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProvisioningListener) {
                    // The error is classified again for each listener rather than once before the
                    // loop; the result is the same for every listener because the error does not
                    // change.
                    if (ErrorUtil.isAuthFailureError(error)) {
                        ((CloudProvisioningListener) l).onServerAuthFailure(null);
                    } else if (ErrorUtil.isTimeoutError(error)) {
                        ((CloudProvisioningListener) l).onServerTimeout(null);
                    } else {
                        ((CloudProvisioningListener) l).onServerError(null);
                    }
                }
            }
        }
    }

    /**
     * Triggered by postProfilesListUpdated; fetch success is reported without the list itself.
     */
    private void onProfilesListUpdated() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfilesFetchListener) {
                    ((CloudProfilesFetchListener) l).onProfilesFetched();
                }
            }
        }
    }

    /**
     * Fetch errors split into auth failure, timeout and other; only the auth path changes stored
     * state before notifying.
     */
    private void onProfilesFetchError(VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            onProfilesFetchAuthFailure();
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyProfilesFetchTimeout();
        } else {
            notifyProfilesFetchServerError();
        }
    }

    /**
     * Clears the saved cloud password with an empty string before notifying, so fetch listeners
     * reacting to the auth failure already see the stored password replaced; this needs
     * mCloudSettings to be set.
     */
    private void onProfilesFetchAuthFailure() {
        mCloudSettings.setCloudPassword("");
        notifyProfilesFetchAuthFailure();
    }

    private void notifyProfilesFetchAuthFailure() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfilesFetchListener) {
                    ((CloudProfilesFetchListener) l).onProfilesFetchAuthFailure();
                }
            }
        }
    }

    private void notifyProfilesFetchTimeout() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfilesFetchListener) {
                    ((CloudProfilesFetchListener) l).onProfilesFetchTimeout();
                }
            }
        }
    }

    private void notifyProfilesFetchServerError() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfilesFetchListener) {
                    ((CloudProfilesFetchListener) l).onProfilesFetchServerError();
                }
            }
        }
    }

    /**
     * Sent by postDefaultProfileChanged, which posts directly without a task stage.
     */
    private void notifyDefaultProfile(CloudProfile profile) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileDefaultListener) {
                    ((CloudProfileDefaultListener) l).onDefaultProfileChanged(profile);
                }
            }
        }
    }

    /**
     * Runs for MSG_PROFILE_ADDED, which only postProfileCreatedAck posts.
     */
    private void onProfileAdded(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileCreateListener) {
                    ((CloudProfileCreateListener) l).onProfileCreated(p);
                }
            }
        }
    }

    /**
     * Creation errors have no profile attached, so each branch notifies with a callback that takes
     * no arguments.
     */
    private void onProfileCreateError(VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyProfileCreateAuthFailure();
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyProfileCreateTimeout();
        } else {
            notifyProfileCreateServerError();
        }
    }

    private void notifyProfileCreateAuthFailure() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileCreateListener) {
                    ((CloudProfileCreateListener) l).onProfileCreateAuthFailure();
                }
            }
        }
    }

    private void notifyProfileCreateTimeout() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileCreateListener) {
                    ((CloudProfileCreateListener) l).onProfileCreateTimeout();
                }
            }
        }
    }

    private void notifyProfileCreateServerError() {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileCreateListener) {
                    ((CloudProfileCreateListener) l).onProfileCreateServerError();
                }
            }
        }
    }

    /**
     * Runs for MSG_PROFILE_UPDATED, posted by postProfileUpdatedAck after the task stage.
     */
    private void onProfileUpdated(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileUpdateListener) {
                    ((CloudProfileUpdateListener) l).onProfileUpdated(p);
                }
            }
        }
    }

    /**
     * The profile from ErrorData is forwarded so update listeners know which profile failed;
     * classification is auth failure, then timeout, then server error.
     */
    private void onProfileUpdateError(CloudProfile p, VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyProfileUpdateAuthFailure(p);
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyProfileUpdateTimeout(p);
        } else {
            notifyProfileUpdateServerError(p);
        }
    }

    private void notifyProfileUpdateAuthFailure(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileUpdateListener) {
                    ((CloudProfileUpdateListener) l).onServerAuthFailure(p);
                }
            }
        }
    }

    private void notifyProfileUpdateTimeout(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileUpdateListener) {
                    ((CloudProfileUpdateListener) l).onServerTimeout(p);
                }
            }
        }
    }

    private void notifyProfileUpdateServerError(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileUpdateListener) {
                    ((CloudProfileUpdateListener) l).onServerError(p);
                }
            }
        }
    }

    /**
     * Deletion listeners get the deleted profile directly from the message payload.
     */
    private void onProfileDeleted(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileDeleteListener) {
                    ((CloudProfileDeleteListener) l).onProfileDeleted(p);
                }
            }
        }
    }

    /**
     * Same three-way split as update errors, forwarding the profile that failed to delete.
     */
    private void onProfileDeleteError(CloudProfile p, VolleyError error) {
        if (ErrorUtil.isAuthFailureError(error)) {
            notifyProfileDeleteAuthFailure(p);
        } else if (ErrorUtil.isTimeoutError(error)) {
            notifyProfileDeleteTimeout(p);
        } else {
            notifyProfileDeleteServerError(p);
        }
    }

    private void notifyProfileDeleteAuthFailure(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileDeleteListener) {
                    ((CloudProfileDeleteListener) l).onServerAuthFailure(p);
                }
            }
        }
    }

    private void notifyProfileDeleteTimeout(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileDeleteListener) {
                    ((CloudProfileDeleteListener) l).onServerTimeout(p);
                }
            }
        }
    }

    private void notifyProfileDeleteServerError(CloudProfile p) {
        synchronized (mListeners) {
            for (GenericEventListener l : mListeners) {
                if (l instanceof CloudProfileDeleteListener) {
                    ((CloudProfileDeleteListener) l).onServerError(p);
                }
            }
        }
    }

    /**
     * Payload for group options updates; only onGroupOptionsUpdated reads it.
     */
    private static class GroupEventData {

        /**
         * Despite its name, holds the group string given to postGroupOptionsUpdated.
         */
        private final String email;
        private final Object object;

        /* package */ GroupEventData(String email, Object data) {
            this.email = email;
            this.object = data;
        }
    }

    /**
     * Payload for the log-sent event; postDeviceLogSent fills only device and data, and only
     * device is read back.
     */
    private static class CloudProfileData {
        private final Object data;
        /**
         * Holds the boxed device id, typed as Object, so readers must cast it back to Long.
         */
        private final Object device;
        private final Object profile;

        /* package */ CloudProfileData(Object profile, Object device, Object data) {
            this.data = data;
            this.device = device;
            this.profile = profile;
        }
    }

    /**
     * Pairs the subject of a failed request with its VolleyError; the subject is a CloudProfile, a
     * String group, a boxed Long device id or null, depending on the message code.
     */
    private static class ErrorData {
        /**
         * The handler for each error code casts this back to the type its post method stored.
         */
        final Object object;
        final VolleyError error;

        private ErrorData(Object object, VolleyError error) {
            this.object = object;
            this.error = error;
        }
    }
}
