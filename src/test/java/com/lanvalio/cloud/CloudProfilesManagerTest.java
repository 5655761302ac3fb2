/*
 * Tests the cloud profile manager against the cloud server that AppHost starts afresh for each
 * test. Listeners registered before each test turn every callback into a string in mEvents. Each
 * test sends a request, then uses host.await to run the main looper until the expected string
 * appears. The listeners are registered through static methods, so they are removed after each
 * test. AppHost also drops the manager singleton, so each test gets a new manager.
 */
package com.lanvalio.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudProfilesManagerTest {

    /**
     * The same account is reused in every test. Each test starts with a new server, so the account
     * has to be added again each time, through addAccount or signIn.
     */
    private static final String USER = "ann@example.com";

    @Rule
    public final AppHost host = new AppHost();

    private CloudProfilesManager mProfiles;
    /**
     * Events are kept in the order they arrive. Most tests only check that an event is present.
     * The group check also counts them, so an extra event would fail it.
     */
    private final List<String> mEvents = new ArrayList<>();

    /** Records the events that the login screens act on. */
    private final CloudGroupEventListener mGroupListener = new CloudGroupEventListener() {
        @Override public void onGroupExists(String group) { mEvents.add("exists " + group); }
        // The group is recorded through its string form, which the group-check test matches
        // against the address it sent.
        @Override public void onServerError(Object group) { mEvents.add("server error " + group); }
        @Override public void onServerAuthFailure(Object group) { mEvents.add("auth failure " + group); }
    };
    /**
     * The argument is dropped, so the provisioning test can only check that an auth failure came,
     * not which request failed.
     */
    private final CloudProvisioningListener mProvisioningListener = new CloudProvisioningListener() {
        @Override public void onServerAuthFailure(Object obj) { mEvents.add("provisioning auth failure"); }
    };
    /**
     * Each fetch outcome has its own string, so a test can assert that one outcome arrived and
     * another did not.
     */
    private final CloudProfilesFetchListener mFetchListener = new CloudProfilesFetchListener() {
        @Override public void onProfilesFetched() { mEvents.add("fetched"); }
        @Override public void onProfilesFetchAuthFailure() { mEvents.add("fetch auth failure"); }
        @Override public void onProfilesFetchTimeout() { mEvents.add("fetch timeout"); }
        @Override public void onProfilesFetchServerError() { mEvents.add("fetch server error"); }
    };

    @Before
    public void listen() {
        // The profile manager comes from the CloudTrackersManager singleton of this test's
        // application, not from a new instance.
        mProfiles = CloudTrackersManager.getInstance(host.app).getCloudProfilesManager();
        CloudProfilesManager.registerGroupEventListener(mGroupListener);
        CloudProfilesManager.registerProfilesFetchListener(mFetchListener);
        CloudProfilesManager.registerProvisioningListener(mProvisioningListener);
    }

    @After
    public void stopListening() {
        // The registrations are static, so without this the listeners would outlive the test
        // instance that owns mEvents.
        CloudProfilesManager.unregisterGroupEventListener(mGroupListener);
        CloudProfilesManager.unregisterProfilesFetchListener(mFetchListener);
        CloudProfilesManager.unregisterProvisioningListener(mProvisioningListener);
    }

    @Test
    public void theGroupCheckTellsAnExistingAccountFromAnUnknownOne() {
        host.cloud.addAccount(USER, "secret");
        mProfiles.sendCheckGroup(USER);
        host.await(() -> mEvents.contains("exists " + USER));
        mProfiles.sendCheckGroup("bob@example.com");
        host.await(() -> mEvents.contains("server error bob@example.com"));
        assertEquals(2, mEvents.size());
    }

    @Test
    public void profilesAreFetchedIntoTheCacheAndTheDefaultProfileIsCreated() {
        host.signIn(USER, "secret");
        // signIn has just created the server's only profile, so the first value is that profile.
        final JsonObject created = host.cloud.getProfiles().values().iterator().next();
        assertEquals(USER, created.get("user").getAsString());
        assertEquals("tracker", created.get("type").getAsString());
        assertEquals(created.get("id").getAsLong(), mProfiles.getDefaultProfile().getProfileId());

        mEvents.clear();
        // The events and the local cache are emptied first, so the counts below can only come from
        // this fetch refilling the cache from the server.
        CloudProfile.deleteAll();
        mProfiles.sendProfilesFetch(USER, "secret");
        host.await(() -> mEvents.contains("fetched"));
        final List<CloudProfile> cached = CloudProfile.listAll(USER);
        // Exactly one cached profile means the fetch did not add a duplicate of the profile signIn
        // created.
        assertEquals(1, cached.size());
        assertEquals(created.get("id").getAsLong(), cached.get(0).getProfileId());
        assertEquals("auto_tracker", mProfiles.getProfileById(created.get("id").getAsLong()).getName());
    }

    @Test
    public void aWrongPasswordIsAnAuthFailureAndForgetsThePassword() {
        host.cloud.addAccount(USER, "secret");
        final APPSettingsManager settings = APPSettingsManager.getInstance(host.app);
        settings.setCloudUsername(USER);
        // The account on the server has the right password, but the saved settings hold a wrong
        // one, as after a password change made elsewhere.
        settings.setCloudPassword("wrong");
        mProfiles.sendProfilesFetch(USER, "wrong");
        host.await(() -> mEvents.contains("fetch auth failure"));
        assertFalse(mEvents.contains("fetched"));
        // After the refused fetch, the saved credentials are gone, nothing is cached for the user,
        // and there is no default profile.
        assertFalse(settings.getSettings().haveCloudCredentials());
        assertTrue(CloudProfile.listAll(USER).isEmpty());
        assertNull(mProfiles.getDefaultProfile());
    }

    @Test
    public void aRefusedProvisioningFetchIsToldToItsListeners() {
        host.signIn(USER, "secret");
        // The test waits for CloudDevice to be cached by this registration before it fetches
        // provisioning.
        CloudTrackersManager.getInstance(host.app).sendTrackerProfileRegister("push-token");
        host.await(() -> CloudDevice.getCached() != null);
        // fetchProvisioning takes no credentials. Only the saved password is changed before the
        // call, and the test expects the provisioning listener's auth failure.
        APPSettingsManager.getInstance(host.app).setCloudPassword("wrong");
        mProfiles.fetchProvisioning();
        host.await(() -> mEvents.contains("provisioning auth failure"));
    }
}
