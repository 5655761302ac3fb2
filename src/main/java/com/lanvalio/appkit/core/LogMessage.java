/*
 * Holds a thread id, stack trace and text, stamped with wall-clock milliseconds when the record is
 * built rather than when it is written.
 */
package com.lanvalio.appkit.core;

final class LogMessage {
    final long tid;
    final StackTraceElement[] trace;
    final String msg;
    final long timestamp;

    LogMessage(final long pTid, final StackTraceElement[] pTrace, final String pMsg) {
        this.tid = pTid;
        this.trace = pTrace;
        this.msg = pMsg;
        this.timestamp = System.currentTimeMillis();
    }
}
