/*
 * Abstract base for post-unlock tasks that only forwards an id, a device address and the UUIDs the
 * task uses to TrackerBaseTask.
 */
package com.lanvalio.ble.track;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

public abstract class TrackerPostUnlockedTask extends TrackerBaseTask {

    public TrackerPostUnlockedTask(final String id, final String address, final List<UUID> uuids) {

        super(id, address, uuids);
    }

    public TrackerPostUnlockedTask(final String id, final String address, final UUID uuid) {
        // A single UUID is wrapped in an immutable one-element list.
        super(id, address, ImmutableList.of(uuid));
    }
}
