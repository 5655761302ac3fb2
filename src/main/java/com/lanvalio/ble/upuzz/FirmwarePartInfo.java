/*
 * Records a named firmware part with its size and how many times it has been requested. The count
 * starts at 1 for the request that created the part, and incRequests adds one under the object's
 * lock.
 */
package com.lanvalio.ble.upuzz;

import com.google.common.base.MoreObjects;

import org.checkerframework.checker.nullness.qual.NonNull;

final class FirmwarePartInfo {
    private final String name;
    private final long size;
    private int requests = 1;

    FirmwarePartInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }

    synchronized void incRequests() {
        this.requests++;
    }

    int getRequests() {
        return requests;
    }

    long getSize() {
        return size;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Part")
                .add("name", name)
                .add("size", size)
                .add("requests", requests)
                .toString();
    }
}
