/*
 * Writes incoming byte packets to an append-mode file in the log directory on a dedicated
 * background handler thread, counting packets and bytes and optionally logging each byte as a hex
 * dump. start() first deletes matching files under the log directory: subclasses decide which
 * names match through isFileName, and files containing jlog are also removed while dumping is
 * enabled. It then opens the file named by getFileName and hands it to the consumer. update() only
 * queues the bytes; the consumer writes them later on its own thread. start must succeed before
 * packets can be written.
 */
package com.lanvalio.track.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.google.common.io.ByteSink;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.Log;

import java.io.File;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class DataSink {
    private static final String DTAG = "DataSink";

    /**
     * Handler bound to this sink's own thread; every file write and counter change happens in its
     * handleMessage, not on the thread calling update.
     */
    private final DataConsumer mConsumer;
    private File mFile = null;

    DataSink(final String name) {
        // The thread is started before getLooper, which waits until the looper exists; each sink
        // keeps its thread until onDestroy quits the looper.
        final HandlerThread handlerThread = new HandlerThread(name + "-Thread");
        handlerThread.start();
        mConsumer = new DataConsumer(handlerThread.getLooper());
    }

    DataSink() {
        this("DataSink");
    }

    /**
     * Check whether the name of a file is valid
     *
     * @param name name of the file
     * @return {@code true} if the name is valid
     */
    abstract boolean isFileName(final String name);

    /**
     * The file name for the underlying file
     *
     * @return the name of the new file
     */
    @Nonnull
    abstract String getFileName();

    public synchronized boolean start() {
        // Read before the cleanup, so jlog files are deleted only while hex dumping is enabled.
        final boolean clearJlog = mConsumer.hasDumpEnabled();

        // delete previous logs
        final File dir = new File(GenericSettingsManager.LOGDIR);
        // Walks the log directory and all its subdirectories, keeping only regular files; the
        // sorted set also drops duplicates, and the delete results are not checked.
        final  Iterator<File> i =
                FluentIterable.from(Files.fileTraverser()
                        .depthFirstPostOrder(dir))
                        .filter(new Predicate<File>() {
                            @Override
                            public boolean apply(@Nullable final File file) {
                                if (file == null || !file.isFile()) return false;
                                final String name = file.getName();
                                final boolean isAppFile = isFileName(name);
                                final boolean isJlogFile = name.contains("jlog");
                                return isAppFile || (clearJlog && isJlogFile);
                            }
                        })
                        .toSortedSet(Ordering.natural())
                        .iterator();
        while (i.hasNext()) i.next().delete();

        // create the new file and set data consumer
        final String filename = getFileName();
        // The new file sits directly in the log directory and is opened in append mode, so any
        // content it already holds is kept.
        mFile = new File(String.format("%s/%s", GenericSettingsManager.LOGDIR, filename));
        final ByteSink sink;
        try {
            sink = Files.asByteSink(mFile, FileWriteMode.APPEND);
        } catch (Throwable ignored) {
            return false;
        }
        // Until this runs, update has nowhere to write; packets handled before a successful start
        // fail inside handleMessage and are only logged.
        mConsumer.setSink(sink);
        // Counts restart at zero for each new file, which also restarts the dump offsets at
        // 000000.
        mConsumer.clearStats();

        return true;
    }

    public synchronized void onDestroy() {
        // Quitting the looper drops messages still queued, so packets passed to update but not yet
        // handled are never written.
        mConsumer.getLooper().quit();
    }

    public File getFile() {
        return mFile;
    }

    public synchronized DataSink enableDataDump(boolean enable) {
        mConsumer.enableDump(enable);
        return this;
    }

    public synchronized DataSink setDataDumpColumns(final int columns) {
        mConsumer.setDataDumpColumns(columns);
        return this;
    }

    public synchronized void logDataStats() {
        Log.i(DTAG, "Data stats: " + mConsumer);
    }

    public long getPacketsCount() {
        return mConsumer.getPacketsCount();
    }

    public boolean hasData() {
        return mConsumer.getPacketsCount() > 0;
    }

    public long getDataSize() {
        return mConsumer.getDataSize();
    }

    public synchronized boolean update(final byte[] bytes) {
        // The array is queued by reference and written later on the handler thread, so callers
        // must not modify it after this call.
        final Message msg = mConsumer.obtainMessage(0, bytes);
        mConsumer.sendMessage(msg);
        return true;
    }

    private static class DataConsumer extends Handler {
        private static final String DTAG = "JournalDataConsumer";

        private final StringBuilder mDataStringBuilder = new StringBuilder();
        /**
         * When true, each written byte is also logged as hex, and start also clears jlog files.
         */
        private boolean hasDumpEnabled = false;
        /**
         * Bytes per dump row; setDataDumpColumns keeps it at 8 or more.
         */
        private int mDataDumpColumns = 16;

        private long mPacketsCount = 0;
        private long mDataCount = 0;

        private ByteSink mOutput = null;

        DataConsumer(final Looper looper) {
            super(looper);
        }

        synchronized void setSink(final ByteSink sink) {
            mOutput = sink;
        }

        synchronized void setDataDumpColumns(int count) {
            // Example: a request for 4 columns gives 8, and 0 gives 8, which also keeps the modulo
            // in dump from dividing by zero.
            mDataDumpColumns = Math.max(8, count);
        }

        synchronized void enableDump(final boolean enable) {
            hasDumpEnabled = enable;
        }

        boolean hasDumpEnabled() {
            return hasDumpEnabled;
        }

        synchronized void clearStats() {
            mDataCount = 0;
            mPacketsCount = 0;
        }

        long getPacketsCount() {
            return mPacketsCount;
        }

        long getDataSize() {
            return mDataCount;
        }

        @Override
        public void handleMessage(Message msg) {
            final byte[] bytes = (byte[]) msg.obj;
            try {
                mOutput.write(bytes);
                // Both branches grow mDataCount by bytes.length; dump counts one byte at a time so
                // it can track row positions, and a failed write is not counted at all.
                if (hasDumpEnabled) dump(bytes);
                else mDataCount += bytes.length;
                mPacketsCount++;
            } catch (Throwable t) {
                Log.e(DTAG, "Exception while reading", t);
            }
        }

        @Nonnull
        @Override
        public String toString() {
            return MoreObjects.toStringHelper("DataSinkHandler")
                    .add("packets", mPacketsCount)
                    .add("data", mDataCount)
                    .toString();
        }

        /**
         * With 16 columns and a count of 0, the bytes ab cd start the row 000000 ab cd, and the
         * row is logged after the 16th byte, when the count reaches 16; a partial last row stays
         * in the builder until later packets complete it.
         */
        private void dump(final byte[] bytes) {
            for (final byte b : bytes) {
                final String l;

                if (mDataCount % mDataDumpColumns == 0) {
                    l = String.format("%06x %02x", mDataCount, b);
                } else {
                    l = String.format(" %02x", b);
                }

                mDataStringBuilder.append(l);
                mDataCount++;

                if (mDataCount % mDataDumpColumns == 0) {
                    Log.i(DTAG, mDataStringBuilder.toString());
                    mDataStringBuilder.setLength(0);
                }
            }
        }
    }
}
