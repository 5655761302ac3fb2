package com.lanvalio.appkit.core;

import android.content.Context;
import android.os.HandlerThread;

import com.lanvalio.appkit.core.utils.ManifestUtils;

/**
 * Process-wide logger. It writes to the console when CLOGGING is set and to a file on its own
 * thread when FLOGGING is set. Both flags are read from manifest meta-data once, when the instance
 * is built.
 */
public final class Log {

    // Variables
    private static final String LOG_OUTPUT_NAME = "jlog";
    private final LogHandler mHandler;
    private static Log instance = null;

    /**
     * Both flags stay false until the first getInstance, so nothing is logged before init.
     */
    private static boolean CLOGGING = false;
    private static boolean FLOGGING = false;

    private Log(final Context pContext) {
        final Context appContext = pContext.getApplicationContext();
        final HandlerThread handlerThread = new HandlerThread("LogThread");
        // The thread must be started before getLooper is called. It is never quit and lives as
        // long as the process.
        handlerThread.start();
        // The file ends up at <filesDir>/logs/jlog.
        final String logdir = appContext.getFilesDir().toString() + "/logs/";
        mHandler = new LogHandler(handlerThread.getLooper(), logdir, Log.LOG_OUTPUT_NAME);
        final String clog = appContext.getString(R.string.MANIFEST_CLOGGING_KEY);
        final String flog = appContext.getString(R.string.MANIFEST_FLOGGING_KEY);
        Log.CLOGGING = ManifestUtils.getMetaDataBoolean(pContext, clog);
        Log.FLOGGING = ManifestUtils.getMetaDataBoolean(pContext, flog);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one LogThread.
     * Contexts passed in later calls are ignored.
     */
    public static synchronized Log getInstance(final Context pContext) {
        if (Log.instance == null) {
            Log.instance = new Log(pContext);
        }
        return Log.instance;
    }

    /**
     * Initialize the Log class with its context
     *
     * @param pContext Activity or application context
     */
    public static void init(final Context pContext) {
        Log.getInstance(pContext);
    }

    /**
     * Print a wtf level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void wtf(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        // The trace must be captured exactly one call below the logging caller. buildMessage reads
        // the fixed frame 3, so putting a wrapper between the caller and this method changes which
        // method is reported.
        final StackTraceElement[] trace = currentThread.getStackTrace();
        wtf(pTag, pMsg, tid, trace);
    }

    public static void wtf(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.wtf(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        // Writing to the file depends only on FLOGGING, not on CLOGGING.
        Log.toFile(pTid, pTrace, pMsg);
    }

    public static void wtf(
        final String pTag,
        final String pMsg,
        final Throwable pThrowable) {
        Log.wtf(pTag, pMsg, Thread.currentThread().getId(), pThrowable);
    }

    public static void wtf(
        final String pTag,
        final String pMsg,
        final long pTid,
        final Throwable pThrowable) {
        // Throwable overloads use the throwable's own trace, so the reported caller is a frame of
        // the exception's stack, not the logging call site.
        final StackTraceElement[] trace = pThrowable.getStackTrace();
        if (Log.CLOGGING) {
            android.util.Log.wtf(pTag, LogHandler.buildMessage(pMsg, pTid, trace));
        }
        Log.toFile(pTid, trace, pMsg);
    }

    /**
     * Print a debug level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void d(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        d(pTag, pMsg, tid, trace);
    }

    public static void d(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.d(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    /**
     * Print a information level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void i(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        Log.i(pTag, pMsg, tid, trace);
    }

    public static void i(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.i(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    /**
     * Print a error level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void e(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        Log.e(pTag, pMsg, tid, trace);
    }

    public static void e(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.e(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    /**
     * Print a error level message with an exception log
     *
     * @param pTag
     *      describes the function in which that message has been called
     * @param pMsg
     *      string carrying the message to print
     * @param pThrowable
     *      throwable containing exception info (message and stack trace)
     */
    public static void e(
        final String pTag,
        final String pMsg,
        final Throwable pThrowable) {
        Log.e(pTag, pMsg, Thread.currentThread().getId(), pThrowable);
    }

    /**
     * Print a error level message with an exception log
     *
     * @param pTag
     *      describes the function in which that message has been called
     * @param pMsg
     *      string carrying the message to print
     * @param pTid
     *      thread id in which the trace was called
     * @param pThrowable
     *      throwable containing exception info (message and stack trace)
     */
    public static void e(
        final String pTag,
        final String pMsg,
        final long pTid,
        final Throwable pThrowable) {
        final StackTraceElement[] trace = pThrowable.getStackTrace();
        if (Log.CLOGGING) {
            // Only this overload hands the throwable to the console, so its stack trace is printed
            // there. The file gets just the one message line.
            android.util.Log.e(pTag, LogHandler.buildMessage(pMsg, pTid, trace), pThrowable);
        }
        Log.toFile(pTid, trace, pMsg);
    }

    /**
     * Print a verbose level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void v(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        Log.v(pTag, pMsg, tid, trace);
    }

    public static void v(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.v(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    /**
     * Print a warning level message
     *
     * @param pTag  describes the function in which that message has been called
     * @param pMsg  string carrying the message to print
     */
    public static void w(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        Log.w(pTag, pMsg, tid, trace);
    }

    public static void w(
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.w(pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    /**
     * Print a message at a level specified by the priority parameter
     *
     * @param  pPriority   priority of the message to display
     * Priority of the message to display (<code>android.util.Log.VERBOSE</code>,
     * <code>android.util.Log.DEBUG</code>, <code>android.util.Log.INFO</code>,
     * <code>android.util.Log.WARN</code>, <code>android.util.Log.ERROR</code>)
     * @param  pTag        describes the object from which that message has been called
     * @param  pMsg        string carrying the message to print
     */
    public static void println(
        final int pPriority,
        final String pTag,
        final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        final long tid = currentThread.getId();
        final StackTraceElement[] trace = currentThread.getStackTrace();
        println(pPriority, pTag, pMsg, tid, trace);
    }

    public static void println(
        final int pPriority,
        final String pTag,
        final String pMsg,
        final long pTid,
        final StackTraceElement[] pTrace) {
        if (Log.CLOGGING) {
            android.util.Log.println(pPriority, pTag, LogHandler.buildMessage(pMsg, pTid, pTrace));
        }
        Log.toFile(pTid, pTrace, pMsg);
    }

    public static void println(
        int pPriority,
        String pTag,
        Throwable pThrowable) {
        println(pPriority, pTag, Thread.currentThread().getId(), pThrowable);
    }

    public static void println(
        int pPriority,
        String pTag,
        long pTid,
        Throwable pThrowable) {
        final StackTraceElement[] trace = pThrowable.getStackTrace();
        if (Log.CLOGGING) {
            android.util.Log.e(pTag, LogHandler.buildMessage("", pTid, trace), pThrowable);
        }
        // The message is empty, so the file line holds only the thread id and the caller frame.
        Log.toFile(pTid, trace, "");
    }

    /**
     * Check if a log level is loggable.
     *
     * @param pTag   describes the object from which that message has been called
     * @param pLevel priority of the message to display
     * (<code>android.util.Log.VERBOSE</code>,
     * <code>android.util.Log.DEBUG</code>, <code>android.util.Log.INFO</code>,
     * <code>android.util.Log.WARN</code>, <code>android.util.Log.ERROR</code>)
     * @return whether console logging is enabled
     */
    public static boolean isLoggable(String pTag, int pLevel) {
        return CLOGGING;
    }

    private void post(final LogMessage pLog) {
        mHandler.post(pLog);
    }

    private static void toFile(
        final long pTid,
        final StackTraceElement[] pTrace,
        final String pMsg) {
        if (Log.FLOGGING) {
            // instance is assigned only after the constructor has set FLOGGING. This check drops
            // file messages logged during that gap.
            final Log log = Log.instance;
            if (log != null) {
                log.post(new LogMessage(pTid, pTrace, pMsg));
            }
        }
    }

    public static String getCaller() {
        return getCaller(Thread.currentThread().getStackTrace());
    }

    public static String getCaller(final StackTraceElement[] trace) {
        // This is one frame deeper than buildMessage's level 3. For the no-argument getCaller,
        // that names the method above the direct caller of getCaller.
        final int caller_level = 4;
        return LogHandler.getCaller(trace, caller_level);
    }

}
