/*
 * Sets up logging from the app's settings and sends user feedback with the collected logs.
 * sendFeedback logs device state, appends a JSON snapshot of key settings to the description and
 * hands a UserFeedback to UserFeedbackSender on a new thread. That thread zips the files in
 * GenericSettingsManager.LOGDIR into logs.zip, then posts it to a feedback URL through Volley or,
 * without a URL, mails it through the support SMTP account with JavaMail. Outcomes come back as
 * messages to one static DebugEventDispatcher, which calls the registered listeners.
 */
package com.lanvalio.appkit;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.http.GsonHttpRequest;
import com.lanvalio.appkit.http.HttpRequestManager;
import com.sun.mail.util.MailConnectException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Initializes logging and sends user feedback along with the collected log files.
 */
public final class Debug
{
    private static Debug				instance;
    private static final String DTAG = "Debug";

    /**
     * Static so listeners can register before any Debug instance exists; every UserFeedbackSender
     * posts to this same dispatcher, built on the main Looper.
     */
    private static final DebugEventDispatcher mEventDispatcher = new DebugEventDispatcher(Looper.getMainLooper());

    private GenericSettings mSettings;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private Debug(Context _context, String _caller)
    {
        internalInit(_context, _caller);
    }

    /**
     * Runs once, from the first getInstance call; it keeps the application context, the shared
     * settings and the shared Volley queue, then sets the logging flags before Log.init.
     */
    private void internalInit(Context _context, String _caller)
    {
        mContext = _context.getApplicationContext();
        mSettings = GenericSettingsManager.getInstance(_context).getSettings();
        mRequestQueue = HttpRequestManager.getInstance(mContext).getRequestQueue();

        // by default, release mode will disable clogging
        final boolean released = mSettings.isReleaseVersion();
        mSettings.setCLogging(! (released));
        // Unlike CLogging, FLogging is switched on in every build.
        mSettings.setFLogging(true);
        Log.init(_context);
        // _caller is what Log.getCaller() returned for the first caller, so only the first
        // initializer is recorded.
        Log.i(DTAG, "Initialized from " + _caller + "...");
    }

    /**
     * Only the first call constructs the instance; later calls return it and ignore their context
     * and caller. Both public entry points reach here while already holding the class lock, which
     * is reentrant.
     */
    private static synchronized Debug getInstance(Context _context, String _caller)
    {
        if (instance == null)
        {
            instance = new Debug(_context, _caller);
        }
        return instance;
    }

    /**
     * Same as getInstance but discards the result, for callers that only need logging set up.
     */
    public static synchronized void init(Context _context)
    {
        getInstance(_context, Log.getCaller());
    }

    public static synchronized Debug getInstance(Context _context)
    {
        return getInstance(_context, Log.getCaller());
    }

    /**
     * Listeners go to the static dispatcher, so they may be added before init;
     * DebugFeedbackEventListener objects receive success and both kinds of failure.
     */
    public static void registerFeedbackEventListener(DebugFeedbackEventListener _listener)
    {
        mEventDispatcher.register(_listener);
    }

    public static void unregisterFeedbackEventListener(DebugFeedbackEventListener _listener)
    {
        mEventDispatcher.unregister(_listener);
    }

    /**
     * Returns at once: zipping and sending run on a new thread and the result arrives later
     * through the dispatcher. _logsReport true skips the separate mail to support on the email
     * path, and a null or empty URL selects email over HTTP.
     */
    public void sendFeedback(String _feedbackUrl, String _type, String _name, String _email, String _subject, String _description, boolean _logsReport)
    {
        Log.i(DTAG, "--- Request to send feedback - Auto Report: " + _logsReport + " ---");
        Log.i(DTAG, "Phone ROOTED           : " + mSettings.isRooted());
        Log.i(DTAG, "Battery Optimized      : " + mSettings.isBatteryOptimized());
        Log.i(DTAG, "Background Data Blocked: " + mSettings.isInDataSaverMode());
        Log.i(DTAG, "Wifi Sleep Policy      : " + mSettings.getWifiSleepPolicy());
        Log.i(DTAG, "Type   : " + _type);
        Log.i(DTAG, "Email  : " + _email);
        Log.i(DTAG, "Subject: " + _subject);

        final String version = mSettings.getVersion();
        final String major_settings = GsonUtils.mGson.toJson(new MajorSettings(mSettings));
        // Only a non-empty description gets the settings appended; null or empty stays as is. For
        // example "App freezes" becomes "App freezes", three line breaks, then "* Settings: " and
        // the JSON.
        if (_description != null && !_description.isEmpty())
        {
            _description = String.format("%s\n\n\n* Settings: %s", _description, major_settings);
        }
        final UserFeedback message = new UserFeedback(version, _feedbackUrl, _type, _name, _email, _subject, _description, _logsReport);
        final UserFeedbackSender sender = new UserFeedbackSender(mContext, mSettings, mRequestQueue, mEventDispatcher, message);
        // A plain thread, so file reads and SMTP or HTTP setup stay off the calling thread.
        new Thread(sender).start();
    }

    /**
     * Sends mail through one SMTP server with JavaMail; as an Authenticator it supplies the stored
     * username and password when the session asks. Each six-argument send posts exactly one sent
     * or error event to the dispatcher.
     */
    private static class MailSender extends Authenticator
    {
        private final Session session;
        private final String username;
        private final String password;
        private final DebugEventDispatcher mDispatcher;

        MailSender(DebugEventDispatcher _dispatcher, String _smtp_host, String _smtp_port, String _username, String _password)
        {
            username = _username;
            password = _password;
            mDispatcher = _dispatcher;

            // SMTP authentication is requested only when a password is set: null or "" gives
            // "false", any other value "true".
            final String _smtp_auth = (_password == null || _password.isEmpty()) ? "false" : "true";

            final Properties props = new Properties();
            // Connect timeout in milliseconds; a server that does not answer within 8 seconds
            // makes Transport.send throw, which send reports as an error.
            props.setProperty("mail.smtp.connectiontimeout", "8000");
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.host", _smtp_host);
            props.put("mail.smtp.auth", _smtp_auth);
            props.put("mail.smtp.port", _smtp_port);
            // Port decides security: 587 turns on STARTTLS, 465 opens an SSL socket from the
            // start, and any other port uses plain SMTP. A null port throws NullPointerException
            // here.
            if (_smtp_port.equals("587"))
            {
                // TLS
                props.put("mail.smtp.starttls.enable", "true");
            }
            else if (_smtp_port.equals("465"))
            {
                // SSL
                props.put("mail.smtp.socketFactory.port", _smtp_port);
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            }
            // Lets the transport close without waiting for the server's reply to QUIT.
            props.setProperty("mail.smtp.quitwait", "false");

            session = Session.getDefaultInstance(props, this);
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            return new PasswordAuthentication(username, password);
        }

        /**
         * Builds a multipart message with the body as a UTF-8 text part and, when _file is
         * non-null and exists, the file as a second part named after it; otherwise the text goes
         * alone. Any exception is logged, posted as an error event and returns false; success
         * posts a sent event and returns true.
         */
        public boolean send(String _subject, String _body, File _file, String _sender, String _recipients, String _reply_to)
        {

            final MimeMessage message = new MimeMessage(session);
            final Multipart multipart = new MimeMultipart();
            final DataHandler handler = new DataHandler(
                    new ByteArrayDataSource(_body.getBytes(), "text/plain; charset=utf-8")
            );
            DataHandler attach = null;
            if (_file != null && _file.exists())
            {
                attach = new DataHandler(new FileDataSource(_file));
            }

            try
            {
                message.setFrom(new InternetAddress(_sender));
                // The recipients string is parsed as an address list, so it may hold several
                // comma-separated addresses.
                message.setRecipients(Message.RecipientType.TO, _recipients);
                if (_reply_to != null && !_reply_to.isEmpty())
                {
                    final InternetAddress[] replyToAddr = InternetAddress.parse(_reply_to);
                    message.setReplyTo(replyToAddr);
                }
                message.setSubject(_subject, "utf-8");

                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setDataHandler(handler);
                multipart.addBodyPart(messageBodyPart);

                if (attach != null)
                {
                    messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setFileName(_file.getName());
                    messageBodyPart.setDataHandler(attach);
                    multipart.addBodyPart(messageBodyPart);
                }

                message.setContent(multipart);

                // Transport.send connects with the session's properties, sends and closes; a
                // connect failure surfaces as MailConnectException, which the dispatcher reports
                // apart from other errors.
                Transport.send(message);
            }
            catch (Exception e)
            {
                Log.e(DTAG, "Exception while trying to send message", e);
                mDispatcher.postFeedbackMailError(e);
                return (false);
            }
            mDispatcher.postFeedbackMailSent();
            return (true);
        }

        /**
         * Text-only overloads; they drop the boolean result, so callers learn the outcome only
         * from the posted event.
         */
        public void send(String _subject, String _body, String _sender, String _recipients)
        {
            send(_subject, _body, null, _sender, _recipients, null);
        }

        public void send(String _subject, String _body, String _sender, String _recipients, String _reply_to)
        {
            send(_subject, _body, null, _sender, _recipients, _reply_to);
        }

        private class MailDataSource implements DataSource
        {
            private byte[] data;
            private String type;

            public MailDataSource(byte[] _data, String _type)
            {
                super();
                this.data = _data;
                this.type = _type;
            }

            public MailDataSource(byte[] _data)
            {
                super();
                this.data = _data;
            }

            public void setType(String _type)
            {
                this.type = _type;
            }

            @Override
            public String getContentType()
            {
                return (type == null) ? "application/octet-stream" : type;
            }

            @Override
            public InputStream getInputStream() throws IOException
            {
                return new ByteArrayInputStream(data);
            }

            @Override
            public String getName()
            {
                return "MailDataSource";
            }

            @Override
            public OutputStream getOutputStream()
            {
                return null;
            }
        }
    }

    /**
     * Data for one feedback request. url and isLogsReport are transient, which Gson skips by
     * default, so they stay out of the JSON sent on the URL path.
     */
    private static class UserFeedback
    {
        private final transient String url;
        private final String version;
        private final String name;
        private final String type;
        private final String email;
        private final String subject;
        private final String description;
        private final transient boolean isLogsReport;
        private final UserDeviceInfo device;

        UserFeedback(String _version, String _url, String _type, String _name, String _email, String _subject, String _description, boolean _logsReport)
        {
            url = _url;
            version = _version;
            name = _name;
            type = _type;
            email = _email;
            subject = _subject;
            description = _description;
            isLogsReport = _logsReport;
            // Device details are captured now, on the calling thread, and carry the user's name.
            device = UserDeviceInfo.Allocate(name);
        }
    }

    private static class UserDeviceInfo
    {
        final String type;
        final String os_version;
        final String hw_model;
        final String language;
        final String name;

        UserDeviceInfo(String _os_version, String _hw_model, String _language, String _name)
        {
            type = "Android";
            os_version = _os_version;
            hw_model = _hw_model;
            language = _language;
            name = _name;
        }

        /**
         * Reads OS release, model and the default locale's language code at call time; type is
         * always "Android".
         */
        static UserDeviceInfo Allocate(String _name)
        {
            return new UserDeviceInfo(Build.VERSION.RELEASE, Build.MODEL, Locale.getDefault().getLanguage(), _name);
        }
    }

    private static class MajorSettings
    {
        final boolean device_rooted;
        final String wifi_sleep_policy;
        final boolean battery_optimized;
        final boolean background_data_blocked;
        final boolean battery_optimized_warned;

        MajorSettings(GenericSettings _settings)
        {
            device_rooted = _settings.isRooted();
            wifi_sleep_policy = _settings.getWifiSleepPolicyRaw();
            battery_optimized = _settings.isBatteryOptimized();
            background_data_blocked = _settings.isInDataSaverMode();
            battery_optimized_warned = _settings.batteryOptimizedAck();
        }
    }

    /**
     * Turns send outcomes into listener calls: the worker thread and Volley callbacks post
     * messages, and handleMessage, fed through the Looper given at construction, calls the
     * listeners.
     */
    private static class DebugEventDispatcher extends GenericEventDispatcher<GenericEventListener>
    {
        private static final int MSG_FEEDBACK_MAIL_SENT = 0;
        private static final int MSG_FEEDBACK_MAIL_ERROR = 1;

        private DebugEventDispatcher(Looper _looper)
        {
            super(_looper);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MSG_FEEDBACK_MAIL_SENT:
                    onFeedbackMailSent();
                    break;

                case MSG_FEEDBACK_MAIL_ERROR:
                    onFeedbackMailError(msg.obj);
                    break;

                default:
                    break;
            }
        }

        private void postFeedbackMailSent()
        {
            postEvent(MSG_FEEDBACK_MAIL_SENT);
        }

        private void postFeedbackMailError(Exception _exception)
        {
            postEvent(MSG_FEEDBACK_MAIL_ERROR, _exception);
        }

        private void onFeedbackMailSent()
        {
            synchronized (mListeners)
            {
                for (GenericEventListener one : mListeners)
                {
                    if (one instanceof DebugFeedbackErrorListener)
                    {
                        ((DebugFeedbackEventListener) one).onFeedbackMailSent();
                    }
                }
            }
        }

        /**
         * Splits failures into two callbacks: a MailConnectException or any VolleyError, including
         * an HTTP error status from the URL path, goes to onFeedbackMailConnectTimeout; every
         * other exception goes to onFeedbackMailError. A rejected SMTP login fails after
         * connecting, so it arrives as a plain error.
         */
        private void onFeedbackMailError(Object _error)
        {
            Log.i(DTAG, "Feedback send Error: " + _error);
            if (_error instanceof MailConnectException || _error instanceof VolleyError)
            {
                notifyFeedbackMailConnectError();
            }
            else
            {
                notifyFeedbackMailError();
            }
        }

        /**
         * Only DebugFeedbackErrorListener implementers are called, which includes every
         * DebugFeedbackEventListener.
         */
        private void notifyFeedbackMailConnectError()
        {
            synchronized (mListeners)
            {
                for (GenericEventListener one : mListeners)
                {
                    if (one instanceof DebugFeedbackErrorListener)
                    {
                        ((DebugFeedbackErrorListener) one).onFeedbackMailConnectTimeout();
                    }
                }
            }
        }

        private void notifyFeedbackMailError()
        {
            synchronized (mListeners)
            {
                for (GenericEventListener one : mListeners)
                {
                    if (one instanceof DebugFeedbackErrorListener)
                    {
                        ((DebugFeedbackErrorListener) one).onFeedbackMailError();
                    }
                }
            }
        }
    }

    /**
     * Does the slow part of sendFeedback on its own thread: builds logs.zip, picks a delivery
     * channel and sends. Early exits on file errors return without posting any event, so listeners
     * hear nothing in those cases.
     */
    private static class UserFeedbackSender implements Runnable
    {
        private static final String DTAG = "UserFeedbackSender";
        private final Context mContext;
        private final GenericSettings mSettings;
        private final DebugEventDispatcher mDispatcher;

        private final UserFeedback feedback;
        private final RequestQueue mRequestQueue;

        UserFeedbackSender(Context _context, GenericSettings _settings, RequestQueue _requestQueue, DebugEventDispatcher _dispatcher, UserFeedback _message)
        {
            mContext = _context;
            mSettings = _settings;
            feedback = _message;
            mRequestQueue = _requestQueue;
            mDispatcher = _dispatcher;
        }

        @Override
        public void run()
        {
            final File zip_log_file = new File(mContext.getFilesDir(), "logs.zip");
            if (zip_log_file.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                zip_log_file.delete();
            }
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(zip_log_file);
            }
            catch (FileNotFoundException e)
            {
                Log.e(DTAG, "Unable to create output stream log file", e);
                return;
            }
            final ZipOutputStream zipStream = new ZipOutputStream(fos);
            // Each file in the log directory becomes one entry named after it; an IOException for
            // one file is logged and the loop moves on to the next.
            for (File io_log_file : new File(GenericSettingsManager.LOGDIR).listFiles())
            {
                final String filename = io_log_file.getName();
                final ZipEntry zipEntry = new ZipEntry(filename);
                final byte[] bytes = new byte[(int) io_log_file.length()];
                final FileInputStream fis;
                try
                {
                    fis = new FileInputStream(io_log_file);
                    //noinspection ResultOfMethodCallIgnored
                    fis.read(bytes);
                    fis.close();
                    zipStream.putNextEntry(zipEntry);
                    zipStream.write(bytes);
                    zipStream.closeEntry();
                }
                catch (IOException e)
                {
                    Log.e(DTAG, "Exception while collecting log files", e);
                }
            }
            try
            {
                zipStream.close();
            }
            catch (IOException e)
            {
                Log.e(DTAG, "Unable to close created zip log file", e);
                return;
            }

            // Stops quietly when the archive is absent or zero bytes long.
            if (!(zip_log_file.exists()) || zip_log_file.length() <= 0)
            {
                Log.i(DTAG, "No log file to send");
                return;
            }

            // Mail body in fixed order Type, Description, Device JSON, App version, Email; for
            // example type "bug" yields the line "* Type: bug".
            final String body = String.format(
                    "* Type: %s\n\n* Description:\n\n%s\n\n* Device: %s\n\n* App: %s\n\n* Email: %s\n",
                    feedback.type,
                    feedback.description,
                    GsonUtils.mGson.toJson(feedback.device),
                    feedback.version,
                    feedback.email
            );

            // useUrl and onlyLogs are always opposite: a non-empty url means HTTP, otherwise
            // email.
            final boolean useUrl = (feedback.url != null && !feedback.url.isEmpty());
            final boolean onlyLogs = (feedback.url == null || feedback.url.isEmpty());

            // URL delivery takes priority; email needs both the dev and support SMTP settings
            // valid; with neither, the zip is deleted and nothing is posted to listeners.
            if (useUrl)
            {
                sendByUrl(zip_log_file);
            }
            else if (mSettings.isDevSMTPValid() && mSettings.isSupportSMTPValid())
            {
                sendByEmail(body, zip_log_file, onlyLogs);
            }
            else
            {
                Log.i(DTAG, "No Valid log report channel available");
                //noinspection ResultOfMethodCallIgnored
                zip_log_file.delete();
            }
        }

        /**
         * Mails through the support SMTP account. A regular report first goes from support to
         * support with the user's email as Reply-To; if that fails the error is already posted and
         * the dev mail is skipped. Each successful send posts its own sent event, so a regular
         * report that succeeds notifies listeners twice.
         */
        private void sendByEmail(String body, File zip_log_file, boolean mOnlyLogsToDev)
        {
            final String supportSMTP = mSettings.getSupportSMTP();
            final String supportSMTPPort = mSettings.getSupportSMTPPort();
            final String supportSMTPUsername = mSettings.getSupportSMTPUsername();
            final String supportSMTPPassword = mSettings.getSupportSMTPPassword();
            final MailSender sender = new MailSender(mDispatcher, supportSMTP, supportSMTPPort, supportSMTPUsername, supportSMTPPassword);

            // send the feedback to support unless this is a logs report
            if (!(feedback.isLogsReport))
            {
                final boolean feedback_sent = sender.send(feedback.subject, body, null, mSettings.getSupportEmail(), mSettings.getSupportEmail(), feedback.email);
                if (!feedback_sent)
                {
                    return;
                }
            }

            // then send feedback to Dev, with the logs attached when requested
            if (mOnlyLogsToDev)
            {
                sender.send(feedback.subject, body, zip_log_file, mSettings.getSupportEmail(), mSettings.getDevEmail(), null);
            }
            else
            {
                sender.send(feedback.subject, body, mSettings.getSupportEmail(), mSettings.getDevEmail());
            }
        }

        /**
         * Builds a POST with the zip as the "logfile" part and, only when the description is
         * non-empty, the feedback JSON as the "feedback" part, then hands it to the request's
         * send.
         */
        private void sendByUrl(File zip_log_file)
        {
            final SendByUrlReq request = new SendByUrlReq(mRequestQueue, feedback.url, null);
            request.addZipFilePart("logfile", zip_log_file, zip_log_file.getName());
            if (feedback.description != null && !feedback.description.isEmpty())
            {
                request.addJsonPart("feedback", GsonUtils.mGson.toJson(feedback));
            }
            request.send();
        }

        /**
         * POST to the feedback URL tagged HTTP_REQ_TAG, with no plain body since content goes in
         * the added parts; the enclosing sender's listeners receive the result.
         */
        private class SendByUrlReq extends GsonHttpRequest<String>
        {
            private static final String HTTP_REQ_TAG = "com.lanvalio.appkit.Debug.feedback";

            SendByUrlReq(RequestQueue _queue, String _url, String _body)
            {
                super(
                        HTTP_REQ_TAG,
                        _queue,
                        String.class,
                        Request.Method.POST,
                        _url,
                        _body,
                        mSendByUrlListener,
                        mSendByUrlErrorListener
                );
            }

            /**
             * The response body is ignored: success is reported with a null value and only the
             * cache headers are parsed.
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                return Response.success(
                        null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        /**
         * Static, so it posts through Debug's static dispatcher, the same object passed into every
         * sender, so success and failure reach one dispatcher.
         */
        private static final Response.Listener<String> mSendByUrlListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String _response)
            {
                mEventDispatcher.postFeedbackMailSent();
            }
        };

        /**
         * Per-sender, posting the VolleyError, which onFeedbackMailError treats as a connect
         * failure.
         */
        private final Response.ErrorListener mSendByUrlErrorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mDispatcher.postFeedbackMailError(error);
            }
        };
    }
}
