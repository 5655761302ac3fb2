/*
 * Posts support tickets as JSON to the support tickets path under the cloudUrl setting, with the
 * account's cloud credentials, and reports the outcome to every registered listener. createTicket
 * turns its arguments into nested holder objects whose field names become the JSON keys: a ticket
 * object holding requester, subject, comment body and a list of custom fields. One instance is
 * created lazily and kept, using the app's settings and request queue. The listener list is
 * static, so registrations outlive any instance, and each result reaches every listener present
 * when it arrives, with nothing saying which ticket it concerns.
 */
package com.lanvalio.support.zendesk;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GenericHttpRequest;
import com.lanvalio.appkit.http.HttpRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates support tickets in the support desk, at the support URL of the cloud ({@code cloudUrl} setting),
 * and tells the registered listeners whether the ticket was created.
 */
public final class ZendeskManager {
    private static final String DTAG = "ZendeskManager";
    private static final String TICKETS_URL_FMT = "%s/support/tickets/";

    private static ZendeskManager instance = null;
    /**
     * CopyOnWriteArrayList lets a listener unregister itself from inside a callback without
     * disturbing the loop that is calling it; a listener added twice is called twice.
     */
    private static final List<ZendeskEventListener> mListeners = new CopyOnWriteArrayList<>();

    private final GenericSettings mSettings;
    private final RequestQueue mRequestQueue;

    private ZendeskManager(Context context) {
        mSettings = GenericSettingsManager.getInstance(context).getSettings();
        mRequestQueue = HttpRequestManager.getInstance(context).getRequestQueue();
    }

    public static synchronized ZendeskManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later calls get the same instance and their
            // context is ignored.
            instance = new ZendeskManager(context);
        }
        return instance;
    }

    public static void register(ZendeskEventListener listener) {
        mListeners.add(listener);
    }

    public static void unregister(ZendeskEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Create a ticket from the requester, with the custom field values given by field id.
     */
    public void createTicket(String name, String email, String subject, String description, Map<Long, String> fields) {
        // Example: fields {360001: "Android"} becomes custom_fields [{id: 360001, value:
        // "Android"}] inside the top-level ticket object. An empty map gives an empty list; the
        // map itself must not be null, since Ticket iterates it.
        final String body = GsonUtils.mGson.toJson(new TicketFormat(name, email, subject, description, fields));
        final TicketReq req = new TicketReq(String.format(TICKETS_URL_FMT, mSettings.getCloudUrl()), body);
        // Credentials are read on each call, so a changed password applies from the next ticket
        // on.
        req.setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        req.send();
    }

    private final Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Ticket created: " + response);
            // Every listener present at delivery time is told, including ones registered after the
            // request was sent.
            for (ZendeskEventListener listener : mListeners) {
                listener.onZendeskTicketCreated();
            }
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(DTAG, "Ticket creation failed: " + error);
            for (ZendeskEventListener listener : mListeners) {
                listener.onZendeskTicketCreateError();
            }
        }
    };

    private final class TicketReq extends GenericHttpRequest<String> {

        TicketReq(String url, String body) {
            super(DTAG, mRequestQueue, Request.Method.POST, url, body, mResponseListener, mErrorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The reply body is only logged, so it is kept as text; with no cache entry Volley
            // keeps no copy of it.
            return Response.success(parseNetworkResponseAsString(response), null);
        }
    }

    /**
     * Gson writes the field names of these holder classes as JSON keys, so renaming any of them
     * changes the request body.
     */
    private static final class TicketFormat {
        private final Ticket ticket;

        TicketFormat(String name, String email, String subject, String description, Map<Long, String> fields) {
            ticket = new Ticket(name, email, subject, description, fields);
        }
    }

    private static final class Ticket {
        private final Requester requester;
        private final String subject;
        private final Comment comment;
        /**
         * Starts empty and is filled in the iteration order of the map passed in, which sets the
         * order of custom_fields in the JSON.
         */
        private final List<CustomField> custom_fields = new ArrayList<>();

        Ticket(String name, String email, String subject, String description, Map<Long, String> fields) {
            this.requester = new Requester(name, email);
            this.subject = subject;
            this.comment = new Comment(description);
            for (Map.Entry<Long, String> field : fields.entrySet()) {
                custom_fields.add(new CustomField(field.getKey(), field.getValue()));
            }
        }
    }

    private static final class Requester {
        private final String name;
        private final String email;

        Requester(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    private static final class Comment {
        private final String body;

        Comment(String body) {
            this.body = body;
        }
    }

    private static final class CustomField {
        private final long id;
        private final String value;

        CustomField(long id, String value) {
            this.id = id;
            this.value = value;
        }
    }
}
