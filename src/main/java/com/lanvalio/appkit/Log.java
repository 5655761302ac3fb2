package com.lanvalio.appkit;

import android.content.Context;

/**
 * This class is redirecting to the implementation of {@link com.lanvalio.appkit.core.Log}, which is final.
 * The thread and the stack trace are taken here, so that the messages name the same caller.
 */
public final class Log {

    private Log() {
    }

    public static void init(final Context pContext) {
        com.lanvalio.appkit.core.Log.init(pContext);
    }

    public static void i(final String pTag, final String pMsg) {
        // The trace is taken here, so its frames are the same for i, w and e.
        final Thread currentThread = Thread.currentThread();
        com.lanvalio.appkit.core.Log.i(pTag, pMsg, currentThread.getId(), currentThread.getStackTrace());
    }

    public static void w(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        com.lanvalio.appkit.core.Log.w(pTag, pMsg, currentThread.getId(), currentThread.getStackTrace());
    }

    public static void e(final String pTag, final String pMsg) {
        final Thread currentThread = Thread.currentThread();
        com.lanvalio.appkit.core.Log.e(pTag, pMsg, currentThread.getId(), currentThread.getStackTrace());
    }

    /**
     * With a throwable, no stack trace is taken; core Log receives the throwable instead.
     */
    public static void e(final String pTag, final String pMsg, final Throwable pThrowable) {
        com.lanvalio.appkit.core.Log.e(pTag, pMsg, Thread.currentThread().getId(), pThrowable);
    }

    /**
     * The trace includes this method's frame, and core getCaller receives it as is.
     */
    public static String getCaller() {
        return com.lanvalio.appkit.core.Log.getCaller(Thread.currentThread().getStackTrace());
    }
}
