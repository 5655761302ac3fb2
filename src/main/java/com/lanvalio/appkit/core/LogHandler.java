/*
 * Appends log records to a file on this handler's looper thread. Records arrive through post as
 * message objects; handleMessage unpacks each one, and handleLog opens the file and an appending
 * writer on first use, writes one timestamped line, flushes, then checks the file size. Past 4 MB
 * the file is renamed with a ".1" suffix, and both file and writer are reset so the next record
 * opens a fresh file. The shared date and formatter are reused for every record and are touched
 * only inside handleLog.
 */
package com.lanvalio.appkit.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LogHandler extends Handler {
    private final String mLogdir;
    private final Date mDate;
    private final String mLogName;
    private final static long MAX_LOG_SIZE = 1024 * 1024 * 4; // 4 MB log
    private final SimpleDateFormat mFormatter;

    private File mFile = null;
    private BufferedWriter mWriter = null;

    LogHandler(final Looper pLooper, final String pLogDir, final String pLogName) {
        super(pLooper);
        mLogdir = pLogDir;
        mLogName = pLogName;
        this.mDate = new Date();
        this.mFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
    }

    static String getCaller(final StackTraceElement[] trace, final int level) {
        String method = "<unknown>";
        String cls = "<unknown>";

        // The trace must reach index level, otherwise the result is "<unknown>.<unknown>()".
        if (trace != null && trace.length >= level + 1) {
            method = trace[level].getMethodName();
            // Strips a trailing "$" plus digits, then keeps only the simple name: "com.x.Foo$2"
            // with method run gives "Foo.run()".
            cls = trace[level].getClassName().replaceAll("\\$\\d*$", "");
            cls = cls.substring(cls.lastIndexOf('.') + 1);
        }
        return cls + "." + method + "()";
    }

    static String buildMessage(final String pMsg, final long pTid, final StackTraceElement[] pTrace)
    {
        // Produces for example "[12] Foo.bar(): text", with the caller taken from trace index 3.
        return String.format(Locale.US,"[%d] %s: %s", pTid, getCaller(pTrace, 3), pMsg);
    }


    @Override
    public void handleMessage(Message pMessage) {
        final LogMessage l = (LogMessage) (pMessage.obj);
        this.handleLog(l);
    }

    void post(final LogMessage pLog) {
        this.sendMessage(this.obtainMessage(0, pLog));
    }

    private void handleLog(final LogMessage pLog) {
        if (this.mFile == null) {
            this.mFile = new File(this.mLogdir, this.mLogName);
        }

        if (this.mWriter == null) {
            try {
                this.mWriter = new BufferedWriter(new FileWriter(this.mFile, true));
            } catch (Throwable e) {
                android.util.Log.e("Log", "Exception while creating writer", e);
                return;
            }
        }

        // Write to file
        this.mDate.setTime(pLog.timestamp);
        // The timestamp comes from when the record was created, so queued records keep their call
        // time.
        final String message = this.mFormatter.format(this.mDate) + " - " +
                               LogHandler.buildMessage(pLog.msg, pLog.tid, pLog.trace);
        try {
            this.mWriter.write(message);
            this.mWriter.newLine();
            this.mWriter.flush();
        } catch (Throwable e) {
            android.util.Log.e("Log", "writer exception", e);
        }

        // Do maintenance after logging
        try {
            // An empty file after a write drops the writer, so the next record reopens it.
            if (this.mFile.length() == 0) {
                this.mWriter.close();
                this.mFile = null;
                this.mWriter = null;
            } else if (this.mFile.length() > MAX_LOG_SIZE) {
                this.mWriter.close();
                final File oldLogFile = new File(this.mLogdir, mLogName + ".1");

                // When the rename fails, the existing ".1" file is deleted instead.
                if (!this.mFile.renameTo(oldLogFile)) {
                    android.util.Log.w("LOG", "Unable to rename old log file");
                    if (!oldLogFile.delete()) {
                        android.util.Log.w("LOG", "Unable to delete old log file");
                    }
                }
                this.mFile = null;
                this.mWriter = null;
            }
        } catch (Throwable e) {
            android.util.Log.e("Log", "House keeping exception", e);
            this.mFile = null;
            this.mWriter = null;
        }
    }
}
