/*
 * Accumulates total transfer duration and transferred amount across calls. The add methods and
 * clear run under the object's lock, while the getters read without it.
 */
package com.lanvalio.ble.upuzz;

final class UpdateStats {
    private long duration = 0;
    private long transferred = 0;

    synchronized void plusDuration(long duration) {
        this.duration += duration;
    }

    long getDuration() {
        return duration;
    }

    synchronized void plusTransferred(long transferred) {
        this.transferred += transferred;
    }

    long getTransferred() {
        return transferred;
    }

    synchronized void clear() {
        this.duration = 0;
        this.transferred = 0;
    }
}
