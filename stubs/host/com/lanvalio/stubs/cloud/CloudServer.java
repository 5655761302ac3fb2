/*
 * Stand-in for the tracker cloud REST server, which cannot be had here (the maker's own service).
 *
 * A small in-memory HTTP server (JDK com.sun.net.httpserver and Gson) bound to 127.0.0.1. It serves the
 * paths that the app's request classes call, relative to the app's cloudUrl setting (GenericSettings
 * cloudUrl = getUrl()): accounts (groups), profiles, phone devices, trackers and their config, modes, mode
 * params, status, service info, points, activities, activity streams (nn_result), timeline, zones, BLE
 * security (sign_request signed with the server's Ed25519 key, per-tracker Ed25519 key pairs made with tink),
 * network operators and credentials, banner, BSSID geoloc, network raw data, device logs (multipart),
 * user options and settings, support tickets (stand-in for the support desk), firmware files, and the
 * tracker journal and console reports (stand-in for the report server: reportUrl setting = getUrl()).
 *
 * It keeps what it is sent in memory and answers from that state. Every path but group check, group create,
 * the firmware files and the reports needs HTTP Basic auth checked against the stored accounts (401
 * otherwise); ids that are unknown or belong to another account get 404. Replies carry no cache headers.
 * Tests seed and inspect the state through the public methods below.
 *
 * On its own (stubs/host is compiled with the tests): mvn test-compile, then
 *   java -cp "target/test-classes:$(cat cp.txt)" com.lanvalio.stubs.cloud.CloudServer <port>
 * with cp.txt from mvn dependency:build-classpath -Dmdep.outputFile=cp.txt; port 0 takes any free port.
 */
package com.lanvalio.stubs.cloud;

import com.google.crypto.tink.subtle.Ed25519Sign;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    /** Date formats the app's Gson adapters read: tracker data (microseconds, UTC) and accounts/devices/keys. */
    private static final DateTimeFormatter DATE_TRACKER =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DATE_ACCOUNT =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Point method the app names METHOD_PHONE: the points it posts come from the phone. */
    private static final int METHOD_PHONE = 6;
    private static final String JSON = "application/json; charset=utf-8";

    /** An account ("group" in the app), with its user options and settings. */
    public static final class Account {
        public final long id;
        public final String username;
        public final String password;
        public final JsonObject options = new JsonObject();
        public final JsonObject settings = new JsonObject();

        Account(long id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    /** A tracker attached to an account, and all the server keeps for it. */
    public static final class Tracker {
        /** id, type, serial, name, created, user, version, version_build. */
        public final JsonObject device = new JsonObject();
        public final JsonObject config = new JsonObject();
        public final JsonObject status = new JsonObject();
        public final JsonObject modeParams = new JsonObject();
        public final JsonObject serviceInfo = new JsonObject();
        public final List<JsonObject> points = new ArrayList<>();
        public final List<JsonObject> activities = new ArrayList<>();
        public final List<JsonObject> activityStreams = new ArrayList<>();
        /** Timeline items as the cloud computes them (start / end dates, lat, lng, activity, details); seeded. */
        public final List<JsonObject> timeline = new ArrayList<>();
        /** Config changes asked with ?remote=True, to be sent down to the tracker. */
        public final List<JsonObject> downlinks = new ArrayList<>();
        public final Ed25519Sign.KeyPair keys;
        private final long mKeysCreated = System.currentTimeMillis();

        Tracker() throws GeneralSecurityException {
            keys = Ed25519Sign.KeyPair.newKeyPair();
        }

        public long getId() {
            return device.get("id").getAsLong();
        }

        JsonObject view() {
            final JsonObject out = device.deepCopy();
            out.add("tracker_config", config.deepCopy());
            out.add("tracker_status", status.deepCopy());
            return out;
        }
    }

    /** One part of a multipart upload. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A report (tracker journal or console log) posted to /report/lemon/report.py. */
    public static final class Report {
        public final String name;
        public final String mac;
        public final byte[] body;

        Report(String name, String mac, byte[] body) {
            this.name = name;
            this.mac = mac;
            this.body = body;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal carried up to the dispatcher as an HTTP error reply. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /** One request: method, path segments, query, body, the authenticated account and the ids of the matched path. */
    private static final class Req {
        final String method;
        final String path;
        final String[] segs;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final String authorization;
        final byte[] body;
        final long[] ids = new long[2];
        Account account;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            segs = path.replaceAll("^/+|/+$", "").split("/+");
            final String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    final int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            body = ex.getRequestBody().readAllBytes();
        }

        /** Matches the method and a pattern of segments: '#' a number (captured in ids), '*' any segment. */
        boolean is(String m, String pattern) {
            final String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != segs.length) {
                return false;
            }
            int n = 0;
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("#") && segs[i].matches("\\d{1,18}")) {
                    ids[n++] = Long.parseLong(segs[i]);
                } else if (!p[i].equals("*") && !p[i].equals(segs[i])) {
                    return false;
                }
            }
            return true;
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject object() {
            final JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new Failure(400, "A JSON object is expected.");
            }
            return json.getAsJsonObject();
        }

        long queryLong(String name) {
            final String value = query.get(name);
            return value == null || value.isEmpty() ? -1 : Long.parseLong(value);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    private final Ed25519Sign.KeyPair mSignKeys;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mProfiles = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mDevices = new LinkedHashMap<>();
    private final Map<Long, Tracker> mTrackers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mZones = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mOperators = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCredentials = new LinkedHashMap<>();
    private final Map<String, JsonObject> mBanners = new HashMap<>();
    private final Map<String, byte[]> mFirmwareFiles = new HashMap<>();
    private final Map<String, JsonArray> mFirmwareInfos = new HashMap<>();
    private final Map<Long, List<Part>> mDeviceLogs = new LinkedHashMap<>();
    private final List<JsonObject> mBssids = new ArrayList<>();
    private final List<JsonObject> mRawData = new ArrayList<>();
    private final List<JsonObject> mTickets = new ArrayList<>();
    private final List<Report> mReports = new ArrayList<>();
    private final Map<String, String> mLastBodies = new HashMap<>();
    private JsonObject mModes = new JsonObject();
    private long mNextId = 1;
    private HttpServer mServer;

    public CloudServer() throws GeneralSecurityException {
        mSignKeys = Ed25519Sign.KeyPair.newKeyPair();
        mModes.addProperty("preferred", "");
        mModes.add("modes", new JsonArray());
    }

    public static void main(String[] args) throws Exception {
        final CloudServer server = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Tracker cloud stand-in listening on " + server.getUrl());
    }

    //region Lifecycle

    public synchronized CloudServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    //endregion

    //region Seeding and inspection (tests)

    public synchronized Account addAccount(String username, String password) {
        final Account account = new Account(mNextId++, username, password);
        mAccounts.put(username, account);
        return account;
    }

    public synchronized Account getAccount(String username) {
        return mAccounts.get(username);
    }

    /** Attaches a new tracker to the account, as a sign request does; its config holds the board name. */
    public synchronized Tracker addTracker(String username, String serial, String boardName) {
        final Tracker tracker;
        try {
            tracker = new Tracker();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        final long id = mNextId++;
        tracker.device.addProperty("id", id);
        tracker.device.addProperty("type", "tracker");
        tracker.device.addProperty("serial", serial);
        tracker.device.addProperty("name", serial);
        tracker.device.addProperty("created", DATE_TRACKER.format(Instant.now()));
        tracker.device.addProperty("user", username);
        if (boardName != null) {
            tracker.config.addProperty("board_name", boardName);
        }
        mTrackers.put(id, tracker);
        return tracker;
    }

    public synchronized Tracker getTracker(long id) {
        return mTrackers.get(id);
    }

    public synchronized Collection<Tracker> getTrackers() {
        return mTrackers.values();
    }

    public synchronized Map<Long, JsonObject> getProfiles() {
        return mProfiles;
    }

    /** The phone devices, by id. */
    public synchronized Map<Long, JsonObject> getDevices() {
        return mDevices;
    }

    public synchronized Map<Long, JsonObject> getZones() {
        return mZones;
    }

    /** Adds a network operator (country) entry as the app lists it: iso, name, preferred, operator, firmware_path,
     * status; an optional "credential" object is the template of the credentials handed to each tracker. */
    public synchronized long addNetworkOperator(JsonObject entry) {
        final long id = entry.has("id") ? entry.get("id").getAsLong() : mNextId++;
        entry.addProperty("id", id);
        mOperators.put(id, entry);
        return id;
    }

    /** Credentials handed out, by "operatorId/serial". */
    public synchronized Map<String, JsonObject> getCredentials() {
        return mCredentials;
    }

    /** The tracking modes catalogue: {"preferred": value, "modes": [...]}. */
    public synchronized void setModes(JsonObject modes) {
        mModes = modes;
    }

    /** The banner of a tracker serial, or of every tracker when serial is null. */
    public synchronized void setBanner(String serial, JsonObject banner) {
        mBanners.put(serial == null ? "" : serial, banner);
    }

    /**
     * Stores a firmware (PUP) file and its version list ([{"version/complete": .., "version/FWID": hex}]).
     *
     * @return the URL to put in a tracker config or operator entry as firmware_path
     */
    public synchronized String putFirmware(String name, byte[] data, JsonArray infos) {
        mFirmwareFiles.put(name, data);
        mFirmwareInfos.put(name, infos == null ? new JsonArray() : infos);
        return getUrl() + "/firmware/" + name;
    }

    public synchronized Map<Long, List<Part>> getDeviceLogs() {
        return mDeviceLogs;
    }

    public synchronized List<JsonObject> getBssids() {
        return mBssids;
    }

    public synchronized List<JsonObject> getRawData() {
        return mRawData;
    }

    public synchronized List<JsonObject> getTickets() {
        return mTickets;
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(mReports);
    }

    /** The last request body received on a path (without its query). */
    public synchronized String getLastBody(String path) {
        return mLastBodies.get(path);
    }

    /** The public key that verifies the sign_request signatures. */
    public byte[] getSignPublicKey() {
        return mSignKeys.getPublicKey();
    }

    //endregion

    //region Dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            final Req r = new Req(ex);
            if (r.body.length > 0) {
                mLastBodies.put(r.path, new String(r.body, StandardCharsets.UTF_8));
            }
            reply = route(r);
        } catch (Failure f) {
            reply = detail(f.code, f.getMessage());
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            reply = detail(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = detail(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.code == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cloud\"");
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) throws GeneralSecurityException {
        if (r.is("POST", "groups/check")) {
            return groupCheck(r);
        } else if (r.is("POST", "groups")) {
            return groupCreate(r);
        } else if (r.is("GET", "firmware/*")) {
            return firmware(r);
        } else if (r.is("POST", "report/lemon/report.py")) {
            mReports.add(new Report(r.query.get("report_name"), r.query.get("mac"), r.body));
            return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        }
        r.account = authenticate(r);
        // account
        if (r.is("GET", "users/options")) {
            return ok(r.account.options);
        } else if (r.is("PATCH", "users/settings")) {
            merge(r.account.settings, r.object());
            return ok(r.account.settings);
        } else if (r.is("POST", "support/tickets")) {
            return ticket(r);
        }
        // profiles and phone devices
        if (r.is("GET", "profiles")) {
            return profiles(r);
        } else if (r.is("POST", "profiles")) {
            return profileCreate(r);
        } else if (r.is("PATCH", "profiles/#")) {
            return profileUpdate(r);
        } else if (r.is("POST", "profiles/#/devices")) {
            return deviceRegister(r);
        } else if (r.is("DELETE", "profiles/#/devices/#")) {
            return deviceDelete(r);
        } else if (r.is("GET", "devices")) {
            return devices(r);
        } else if (r.is("PATCH", "devices/#")) {
            return deviceUpdate(r);
        } else if (r.is("GET", "devices/#/provisioning")) {
            return provisioning(r);
        } else if (r.is("POST", "devices/#/logs")) {
            return deviceLog(r);
        }
        // trackers
        if (r.is("POST", "devices/trackers/sign_request")) {
            return sign(r);
        } else if (r.is("POST", "devices/network_raw_data")) {
            mRawData.add(owned(r.object(), r));
            return created(new JsonPrimitive("created"));
        } else if (r.is("GET", "devices/#/key_pair")) {
            return keys(tracker(r));
        } else if (r.is("GET", "devices/#/tracker_config") || r.is("PATCH", "devices/#/tracker_config")) {
            return config(r, tracker(r));
        } else if (r.is("GET", "devices/#/tracker_config/mode_param")) {
            return ok(tracker(r).modeParams);
        } else if (r.is("POST", "devices/#/tracker_config/mode_param") || r.is("PATCH", "devices/#/tracker_config/mode_param")) {
            final Tracker tracker = tracker(r);
            merge(tracker.modeParams, r.object());
            return ok(tracker.modeParams);
        } else if (r.is("GET", "devices/#/modes")) {
            tracker(r);
            return ok(mModes);
        } else if (r.is("GET", "devices/#/tracker_status") || r.is("PATCH", "devices/#/tracker_status")) {
            return status(r, tracker(r));
        } else if (r.is("GET", "devices/#/service_info")) {
            return ok(tracker(r).serviceInfo);
        } else if (r.is("GET", "devices/#/tracker_data")) {
            return points(r, tracker(r));
        } else if (r.is("POST", "devices/#/tracker_data")) {
            return pointsCreate(r, tracker(r));
        } else if (r.is("GET", "devices/#/tracker_activities")) {
            return activities(r, tracker(r));
        } else if (r.is("POST", "devices/#/tracker_activities")) {
            return activityCreate(r, tracker(r));
        } else if (r.is("POST", "devices/#/nn_result")) {
            final Tracker tracker = tracker(r);
            final JsonObject stream = r.object();
            stream.addProperty("id", mNextId++);
            tracker.activityStreams.add(stream);
            return created(new JsonPrimitive("created"));
        } else if (r.is("GET", "devices/#/nn_result/last")) {
            return streamLast(tracker(r));
        } else if (r.is("GET", "devices/#/activity_timeline")) {
            return timeline(r, tracker(r));
        }
        // zones
        if (r.is("GET", "tracker_zones")) {
            return zones(r);
        } else if (r.is("POST", "devices/#/tracker_zones")) {
            return zoneCreate(r, tracker(r));
        } else if (r.is("PATCH", "tracker_zones/#")) {
            final JsonObject zone = zone(r, r.ids[0]);
            merge(zone, r.object(), "id", "devices", "created", "user");
            return ok(zone);
        } else if (r.is("DELETE", "tracker_zones/#")) {
            mZones.remove(zone(r, r.ids[0]).get("id").getAsLong());
            return new Reply(204, JSON, new byte[0]);
        } else if (r.is("PUT", "devices/#/tracker_zones/#") || r.is("DELETE", "devices/#/tracker_zones/#")) {
            return zoneActivation(r, tracker(r));
        }
        // network, geoloc, banner
        if (r.is("GET", "network_operator")) {
            return operators(r);
        } else if (r.is("POST", "network_operator/#/credential")) {
            return credential(r);
        } else if (r.is("POST", "bssid/geoloc")) {
            final JsonArray bssids = r.json().getAsJsonArray();
            for (JsonElement bssid : bssids) {
                mBssids.add(owned(bssid.getAsJsonObject(), r));
            }
            return created(bssids);
        } else if (r.is("GET", "api/v1/tracker/banner")) {
            final JsonObject banner = mBanners.getOrDefault(r.query.getOrDefault("serial", ""), mBanners.get(""));
            return ok(banner == null ? JsonNull.INSTANCE : banner);
        }
        throw new Failure(404, "Not found.");
    }

    /** HTTP Basic auth against the stored accounts. */
    private Account authenticate(Req r) {
        if (r.authorization != null && r.authorization.startsWith("Basic ")) {
            final String pair = new String(Base64.getDecoder().decode(r.authorization.substring(6).trim()), StandardCharsets.UTF_8);
            final int colon = pair.indexOf(':');
            final Account account = colon < 0 ? null : mAccounts.get(pair.substring(0, colon));
            if (account != null && account.password.equals(pair.substring(colon + 1))) {
                return account;
            }
        }
        throw new Failure(401, "Invalid username/password.");
    }

    //endregion

    //region Accounts, profiles, phone devices

    private Reply groupCheck(Req r) {
        if (!mAccounts.containsKey(string(r.object(), "username"))) {
            throw new Failure(404, "Not found.");
        }
        return ok(new JsonPrimitive("exists"));
    }

    private Reply groupCreate(Req r) {
        final JsonObject body = r.object();
        final String username = string(body, "username");
        final String password = string(body, "password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure(400, "username and password are required.");
        } else if (mAccounts.containsKey(username)) {
            throw new Failure(409, "An account with this username already exists.");
        }
        final Account account = addAccount(username, password);
        final JsonObject out = new JsonObject();
        out.addProperty("id", account.id);
        out.addProperty("email", username);
        out.addProperty("username", username);
        return created(out);
    }

    private Reply profiles(Req r) {
        final String type = r.query.get("type");
        final JsonArray out = new JsonArray();
        for (JsonObject profile : mProfiles.values()) {
            if (isOwner(profile, r) && (type == null || type.equals(string(profile, "type")))) {
                out.add(profileView(profile));
            }
        }
        return ok(out);
    }

    private Reply profileCreate(Req r) {
        final JsonObject profile = new JsonObject();
        merge(profile, r.object(), "id", "profile_id", "device_id", "isDefault", "devices", "last_login", "user");
        profile.addProperty("id", mNextId++);
        profile.addProperty("user", r.account.username);
        if (!profile.has("type") && r.query.containsKey("type")) {
            profile.addProperty("type", r.query.get("type"));
        }
        mProfiles.put(profile.get("id").getAsLong(), profile);
        return created(profileView(profile));
    }

    private Reply profileUpdate(Req r) {
        final JsonObject profile = profile(r, r.ids[0]);
        merge(profile, r.object(), "id", "profile_id", "device_id", "isDefault", "devices", "last_login", "user");
        return ok(profileView(profile));
    }

    /** A profile as listed: with the count of the phone devices registered in it. */
    private JsonObject profileView(JsonObject profile) {
        final JsonObject out = profile.deepCopy();
        out.addProperty("devices", mDevices.values().stream()
            .filter(d -> d.get("profile").getAsLong() == profile.get("id").getAsLong()).count());
        return out;
    }

    private Reply deviceRegister(Req r) {
        final JsonObject profile = profile(r, r.ids[0]);
        final JsonObject device = new JsonObject();
        merge(device, r.object(), "id", "created", "user", "profile");
        device.addProperty("id", mNextId++);
        device.addProperty("created", DATE_ACCOUNT.format(Instant.now()));
        device.addProperty("profile", profile.get("id").getAsLong());
        device.addProperty("user", r.account.username);
        mDevices.put(device.get("id").getAsLong(), device);
        return created(device);
    }

    /** Unregisters a phone device or detaches a tracker (and forgets what was kept for it). */
    private Reply deviceDelete(Req r) {
        profile(r, r.ids[0]);
        final long id = r.ids[1];
        if (mDevices.containsKey(id) && isOwner(mDevices.get(id), r)) {
            return ok(mDevices.remove(id));
        } else if (mTrackers.containsKey(id) && isOwner(mTrackers.get(id).device, r)) {
            return ok(mTrackers.remove(id).view());
        }
        throw new Failure(404, "Not found.");
    }

    private Reply devices(Req r) {
        final String type = r.query.get("type");
        final JsonArray out = new JsonArray();
        for (JsonObject device : mDevices.values()) {
            if (isOwner(device, r) && (type == null || type.equals(string(device, "type")))) {
                out.add(device);
            }
        }
        for (Tracker tracker : mTrackers.values()) {
            if (isOwner(tracker.device, r) && (type == null || type.equals("tracker"))) {
                out.add(tracker.view());
            }
        }
        return ok(out);
    }

    private Reply deviceUpdate(Req r) {
        final long id = r.ids[0];
        if (mDevices.containsKey(id) && isOwner(mDevices.get(id), r)) {
            merge(mDevices.get(id), r.object(), "id", "created", "user", "profile");
            return ok(mDevices.get(id));
        }
        final Tracker tracker = tracker(r);
        merge(tracker.device, r.object(), "id", "type", "serial", "created", "user", "tracker_config", "tracker_status");
        return ok(tracker.view());
    }

    /** The phone device's provisioning: the SIP identity of its profile and this server's URL. */
    private Reply provisioning(Req r) {
        final JsonObject device = phone(r);
        final JsonObject profile = mProfiles.get(device.get("profile").getAsLong());
        final JsonObject sip = new JsonObject();
        if (profile != null) {
            sip.add("username", profile.get("sip_username"));
            sip.add("displayname", profile.get("sip_displayname"));
        }
        final JsonObject web = new JsonObject();
        web.addProperty("url", getUrl());
        final JsonObject out = new JsonObject();
        out.add("app", new JsonObject());
        out.add("sip", sip);
        out.add("wamp", new JsonObject());
        out.add("lanvalio_io", web);
        return ok(out);
    }

    private Reply deviceLog(Req r) {
        final long id = phone(r).get("id").getAsLong();
        final List<Part> parts = parseMultipart(r);
        mDeviceLogs.computeIfAbsent(id, k -> new ArrayList<>()).addAll(parts);
        final JsonObject out = new JsonObject();
        out.addProperty("id", mNextId++);
        out.addProperty("device", id);
        out.addProperty("logfile", parts.isEmpty() ? null : parts.get(0).filename);
        out.addProperty("created", DATE_ACCOUNT.format(Instant.now()));
        return created(out);
    }

    private Reply ticket(Req r) {
        final JsonObject ticket = owned(r.object(), r);
        ticket.addProperty("id", mNextId++);
        mTickets.add(ticket);
        return created(ticket);
    }

    //endregion

    //region Trackers

    /** Signs the sent data with the server key, and attaches the tracker it names (bytes 9-14) to the account. */
    private Reply sign(Req r) throws GeneralSecurityException {
        final JsonObject body = r.object();
        final byte[] data = Base64.getDecoder().decode(string(body, "data"));
        if (data.length < 15) {
            throw new Failure(400, "data is too short.");
        }
        final String serial = String.format("%02x%02x%02xfff0%02x%02x%02x",
            data[14], data[13], data[12], data[11], data[10], data[9]);
        Tracker tracker = null;
        for (Tracker t : mTrackers.values()) {
            if (serial.equals(string(t.device, "serial"))) {
                tracker = t;
            }
        }
        if (tracker == null) {
            tracker = addTracker(r.account.username, serial, string(body, "board_name"));
        } else if (!isOwner(tracker.device, r)) {
            throw new Failure(409, "This tracker belongs to another account.");
        }
        final JsonObject out = new JsonObject();
        out.addProperty("signature", Base64.getEncoder().encodeToString(new Ed25519Sign(mSignKeys.getPrivateKey()).sign(data)));
        out.addProperty("device_id", tracker.getId());
        return ok(out);
    }

    private Reply keys(Tracker tracker) {
        final JsonObject out = new JsonObject();
        out.addProperty("public_key", Base64.getEncoder().encodeToString(tracker.keys.getPublicKey()));
        out.addProperty("private_key", Base64.getEncoder().encodeToString(tracker.keys.getPrivateKey()));
        out.addProperty("created", DATE_ACCOUNT.format(Instant.ofEpochMilli(tracker.mKeysCreated)));
        return ok(out);
    }

    /** Config; a PATCH merges what is sent. A remote one (?remote=True) is a downlink: an offline tracker can't get it (405). */
    private Reply config(Req r, Tracker tracker) {
        if (r.method.equals("PATCH")) {
            final JsonObject body = r.object();
            final boolean remote = "True".equals(r.query.get("remote"));
            if (remote && tracker.status.has("state") && !"online".equals(string(tracker.status, "state"))) {
                throw new Failure(405, "The tracker is offline: it cannot receive a downlink.");
            }
            merge(tracker.config, body, "id", "tracker_serial");
            if (remote) {
                tracker.downlinks.add(body);
            }
        }
        return ok(tracker.config);
    }

    /**
     * Status; a PATCH merges what is sent. The app sends the BLE battery level (percent) in battery_voltage,
     * so a value up to 100 there also becomes the battery level.
     */
    private Reply status(Req r, Tracker tracker) {
        if (r.method.equals("PATCH")) {
            final JsonObject body = r.object();
            if (body.has("begin_date") && !body.get("begin_date").isJsonNull()) {
                body.addProperty("begin_date", DATE_TRACKER.format(Instant.ofEpochMilli(millis(body.get("begin_date")))));
            }
            if (body.has("battery_voltage") && body.get("battery_voltage").getAsInt() <= 100) {
                body.add("battery", body.get("battery_voltage"));
            }
            merge(tracker.status, body, "id", "tracker_serial");
        }
        return ok(tracker.status);
    }

    /** Points, newest first; ?timestamp= keeps those after, ?timestamp_max= those before (seconds). */
    private Reply points(Req r, Tracker tracker) {
        return ok(byDate(tracker.points, "datetime", r.queryLong("timestamp"), r.queryLong("timestamp_max")));
    }

    private Reply pointsCreate(Req r, Tracker tracker) {
        final JsonElement body = r.json();
        final JsonArray out = new JsonArray();
        for (JsonElement sent : body.isJsonArray() ? body.getAsJsonArray() : single(body)) {
            final JsonObject point = sent.getAsJsonObject().deepCopy();
            point.addProperty("id", mNextId++);
            point.addProperty("uuid", UUID.randomUUID().toString());
            point.addProperty("tracker_id", tracker.getId());
            point.addProperty("datetime", DATE_TRACKER.format(Instant.ofEpochMilli(
                point.has("datetime") ? millis(point.get("datetime")) : System.currentTimeMillis())));
            if (!point.has("method")) {
                point.addProperty("method", METHOD_PHONE);
            }
            tracker.points.add(point);
            out.add(point);
        }
        return created(body.isJsonArray() ? out : out.get(0));
    }

    private Reply activities(Req r, Tracker tracker) {
        return ok(byDate(tracker.activities, "datetime", -1, r.queryLong("timestamp_max")));
    }

    private Reply activityCreate(Req r, Tracker tracker) {
        final JsonObject activity = r.object();
        activity.addProperty("id", mNextId++);
        activity.addProperty("uuid", UUID.randomUUID().toString());
        activity.addProperty("datetime", DATE_TRACKER.format(Instant.ofEpochMilli(millis(activity.get("datetime")))));
        tracker.activities.add(activity);
        return created(activity);
    }

    /** The start time and sample count of the newest activity stream received. */
    private Reply streamLast(Tracker tracker) {
        final JsonObject out = new JsonObject();
        tracker.activityStreams.stream().max(Comparator.comparingLong(s -> s.get("timestamp").getAsLong())).ifPresentOrElse(s -> {
            out.addProperty("datetime", DATE_TRACKER.format(Instant.ofEpochSecond(s.get("timestamp").getAsLong())));
            out.add("activity", s.get("count"));
        }, () -> out.addProperty("activity", 0));
        return ok(out);
    }

    /** Timeline items starting within [timestamp, timestamp + days), oldest first. */
    private Reply timeline(Req r, Tracker tracker) {
        final long begin = r.queryLong("timestamp") * 1000L;
        final long end = begin + Math.max(r.queryLong("days"), 1) * 86_400_000L;
        final JsonArray out = new JsonArray();
        tracker.timeline.stream().filter(i -> millis(i.get("start")) >= begin && millis(i.get("start")) < end)
            .sorted(Comparator.comparingLong(i -> millis(i.get("start")))).forEach(out::add);
        return ok(out);
    }

    //endregion

    //region Zones

    private Reply zones(Req r) {
        final JsonArray out = new JsonArray();
        for (JsonObject zone : mZones.values()) {
            if (isOwner(zone, r)) {
                out.add(zone);
            }
        }
        return ok(out);
    }

    /** A zone created for a tracker is active for it. */
    private Reply zoneCreate(Req r, Tracker tracker) {
        final JsonObject zone = new JsonObject();
        merge(zone, r.object(), "id", "devices", "created", "user");
        zone.addProperty("id", mNextId++);
        zone.addProperty("created", DATE_TRACKER.format(Instant.now()));
        zone.addProperty("user", r.account.username);
        final JsonArray devices = new JsonArray();
        devices.add(tracker.getId());
        zone.add("devices", devices);
        mZones.put(zone.get("id").getAsLong(), zone);
        return created(zone);
    }

    /** PUT activates the zone for the tracker, DELETE deactivates it. */
    private Reply zoneActivation(Req r, Tracker tracker) {
        final JsonObject zone = zone(r, r.ids[1]);
        final JsonArray devices = zone.getAsJsonArray("devices");
        final JsonPrimitive id = new JsonPrimitive(tracker.getId());
        devices.remove(id);
        if (r.method.equals("PUT")) {
            devices.add(id);
        }
        return ok(zone);
    }

    //endregion

    //region Network operators, firmware

    /** Operator entries; beta ones only when asked (?status=beta), and only those of the board when it is given. */
    private Reply operators(Req r) {
        final String board = r.query.get("board_name");
        final JsonArray out = new JsonArray();
        for (JsonObject entry : mOperators.values()) {
            if (("beta".equals(string(entry, "status")) && !"beta".equals(r.query.get("status")))
                || (board != null && entry.has("board_name") && !board.equals(string(entry, "board_name")))) {
                continue;
            }
            final JsonObject listed = entry.deepCopy();
            listed.remove("credential");
            out.add(listed);
        }
        return ok(out);
    }

    /** Credentials of a tracker on an operator: made once per serial from the operator's template, with new keys. */
    private Reply credential(Req r) {
        final JsonObject entry = mOperators.get(r.ids[0]);
        final String serial = r.query.get("serial");
        if (entry == null) {
            throw new Failure(404, "Not found.");
        } else if (serial == null || serial.isEmpty()) {
            throw new Failure(400, "serial is required.");
        }
        final JsonObject credential = mCredentials.computeIfAbsent(r.ids[0] + "/" + serial, k -> {
            final JsonObject c = entry.has("credential") ? entry.getAsJsonObject("credential").deepCopy() : new JsonObject();
            final JsonObject operator = entry.has("operator") ? entry.getAsJsonObject("operator") : new JsonObject();
            if (!c.has("network_type")) {
                c.add("network_type", operator.get("network_type"));
            }
            if (!c.has("config")) {
                final JsonObject config = new JsonObject();
                config.addProperty("network_region", 0);
                config.add("operator", operator.deepCopy());
                c.add("config", config);
            }
            c.addProperty("networkid", serial);
            c.addProperty("appeui", randomHex(8));
            c.addProperty("appkey", randomHex(16));
            c.addProperty("seq_number", 0);
            return c;
        });
        return ok(credential);
    }

    /** The firmware file, or with ?checkcmd=get_infos its version list. */
    private Reply firmware(Req r) {
        final String name = r.segs[1];
        if (!mFirmwareFiles.containsKey(name)) {
            throw new Failure(404, "Not found.");
        } else if ("get_infos".equals(r.query.get("checkcmd"))) {
            return ok(mFirmwareInfos.get(name));
        }
        return new Reply(200, "application/octet-stream", mFirmwareFiles.get(name));
    }

    //endregion

    //region Helpers

    private Tracker tracker(Req r) {
        final Tracker tracker = mTrackers.get(r.ids[0]);
        if (tracker == null || !isOwner(tracker.device, r)) {
            throw new Failure(404, "Not found.");
        }
        return tracker;
    }

    private JsonObject phone(Req r) {
        return owned(mDevices, r.ids[0], r);
    }

    private JsonObject profile(Req r, long id) {
        return owned(mProfiles, id, r);
    }

    private JsonObject zone(Req r, long id) {
        return owned(mZones, id, r);
    }

    private static JsonObject owned(Map<Long, JsonObject> map, long id, Req r) {
        final JsonObject entity = map.get(id);
        if (entity == null || !isOwner(entity, r)) {
            throw new Failure(404, "Not found.");
        }
        return entity;
    }

    private static JsonObject owned(JsonObject entity, Req r) {
        entity.addProperty("user", r.account.username);
        return entity;
    }

    private static boolean isOwner(JsonObject entity, Req r) {
        return r.account.username.equals(string(entity, "user"));
    }

    private static String string(JsonObject o, String name) {
        final JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void merge(JsonObject target, JsonObject sent, String... skipped) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (!List.of(skipped).contains(e.getKey())) {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static JsonArray single(JsonElement e) {
        final JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    /** Items newest first, after / before the given times in seconds (-1: no bound). */
    private static JsonArray byDate(List<JsonObject> items, String field, long after, long before) {
        final JsonArray out = new JsonArray();
        items.stream()
            .filter(i -> (after < 0 || millis(i.get(field)) > after * 1000L) && (before < 0 || millis(i.get(field)) < before * 1000L))
            .sorted(Comparator.comparingLong((JsonObject i) -> millis(i.get(field))).reversed()).forEach(out::add);
        return out;
    }

    /** An ISO 8601 date (with or without offset; UTC when without) in ms. */
    private static long millis(JsonElement date) {
        if (date == null || date.isJsonNull()) {
            return 0;
        }
        try {
            return OffsetDateTime.parse(date.getAsString()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(date.getAsString()).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    private String randomHex(int bytes) {
        final byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        final StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02X", x));
        }
        return hex.toString();
    }

    /** The parts of a multipart/form-data body. */
    private static List<Part> parseMultipart(Req r) {
        final Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.contentType));
        if (!boundary.find()) {
            throw new Failure(400, "A multipart body is expected.");
        }
        final List<Part> parts = new ArrayList<>();
        final String text = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split(Pattern.quote("--" + boundary.group(1)))) {
            final int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            final String head = chunk.substring(0, split);
            final Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            final Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            final Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(head);
            parts.add(new Part(name.find() ? name.group(1) : null, file.find() ? file.group(1) : null,
                type.find() ? type.group(1) : null,
                chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply created(JsonElement json) {
        return new Reply(201, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply detail(int code, String detail) {
        final JsonObject out = new JsonObject();
        out.addProperty("detail", detail);
        return new Reply(code, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    //endregion
}
