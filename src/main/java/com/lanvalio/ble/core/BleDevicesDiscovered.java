/*
 * Keeps the set of device wrappers built from scan results and from devices already connected,
 * looked up by the underlying BluetoothDevice. Lookups walk a live FluentIterable view of the set
 * while holding the parent's mSet lock, and most methods also synchronize on the set itself. Scan
 * code feeds addOrUpdate and addConnected, and connection code records MTU and RSSI through the
 * BleDevice-based methods. filter and toSortedList return immutable lists ordered strongest signal
 * first.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.lanvalio.appkit.core.collect.ManagedHashSet;

import java.util.Comparator;
import java.util.List;

class BleDevicesDiscovered extends ManagedHashSet<BleDeviceWrapper> {

    private static final String                 DTAG = "BleDevicesDiscovered";
    /**
     * Reflects the set's current contents rather than a copy; most methods iterate it while
     * holding mSet.
     */
    private final FluentIterable<BleDeviceWrapper>
                                                mFluentData;

    BleDevicesDiscovered() {
        super();
        mFluentData = FluentIterable.from(this);
    }

    /**
     * Returns true when the device is new, had no valid RSSI before this call, or now advertises a
     * different UUID; the checks use the values from before the update. For example, a known
     * device re-seen with the same UUID and a stored average of -70 returns false. adv must be
     * non-null for a known device, since equals is called on it.
     */
    synchronized boolean addOrUpdate(BluetoothDevice device, String adv, int rssi) {
        Optional<BleDeviceWrapper> wrapper = get(device);
        boolean added = true;
        if (wrapper.isPresent()) {
            final int prevRssi = wrapper.get().getRssi();
            final String prevUUID = wrapper.get().getAdvertisedUUID();
            added = prevRssi == BleDeviceWrapper.invalidRssi || !adv.equals(prevUUID);
            wrapper.get().setRssi(rssi).setAdvertisedUUID(adv);
        } else {
            super.add(new BleDeviceWrapper(device, adv, rssi));
        }
        return added;
    }

    @Override
    protected synchronized void clear() {
        super.clear();
    }

    @Override
    protected synchronized boolean remove(BleDeviceWrapper device) {
        return super.remove(device);
    }

    /**
     * Matches on the underlying BluetoothDevice rather than wrapper equality, then removes through
     * the synchronized override above.
     */
    synchronized void remove(@NonNull final BleDevice device) {
        final Optional<BleDeviceWrapper> dev;
        synchronized (mSet) {
            dev = mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper != null ? bleDeviceWrapper.getDevice().equals(device.getDevice()) : false;
                }
            });
        }

        if (dev.isPresent()) {
            remove(dev.get());
        }
    }

    /**
     * A null list is ignored. Known devices are only marked connected. Unknown ones are added with
     * no advertised UUID and the guessed RSSI as their single sample.
     */
    synchronized void addConnected(@Nullable List<BluetoothDevice> connectedDevices) {
        if (connectedDevices == null) {
            return;
        }
        for (BluetoothDevice device : connectedDevices) {
            final Optional<BleDeviceWrapper> existingDevice = get(device);
            if (existingDevice.isPresent()) {
                existingDevice.get().setConnected(true);

            } else {
                // A connected device that was not found by scan gets a guessed RSSI.
                BleDeviceWrapper wrapper = new BleDeviceWrapper(device, null, BleDeviceWrapper.connectedGuessedRssi);
                wrapper.setConnected(true);
                add(wrapper);
            }
        }
    }

    /**
     * The MTU is recorded under bleDevice's id as observer, so a negative value resets the
     * wrapper's MTU only once every registered id has withdrawn. Returns absent when the device is
     * unknown.
     */
    synchronized Optional<BleDeviceWrapper> setMtu(BleDevice bleDevice, int mtu) {
        final Optional<BleDeviceWrapper> dev;
        synchronized (mSet) {
            dev = mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper.getDevice().equals(bleDevice.getDevice());
                }
            });
        }
        if (dev.isPresent()) {
            dev.get().setMtu(bleDevice.getId(), mtu);
        }
        return dev;
    }

    /**
     * Matches only a wrapper whose MTU is still negative, stores 0 under this device's id and
     * reports whether it did. The test and the store share one mSet block. So when two calls are
     * made for the same device, the second sees 0 and gets false; it also gets false when the
     * device is unknown.
     */
    synchronized boolean setMtuNegotiating(BleDevice bleDevice) {
        final Optional<BleDeviceWrapper> dev;
        synchronized (mSet) {
            dev = mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper.getDevice().equals(bleDevice.getDevice())
                                    && bleDeviceWrapper.getMtu().get() < 0;
                }
            });
            if (dev.isPresent()) {
                dev.get().setMtu(bleDevice.getId(), 0);
            }
        }
        return dev.isPresent();
    }

    /**
     * Returns the updated wrapper, or null if the device is not in the set.
     */
    synchronized BleDeviceWrapper setRssi(BleDevice bleDevice, int rssi) {
        final Optional<BleDeviceWrapper> dev;
        synchronized (mSet) {
            dev = mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper.getDevice().equals(bleDevice.getDevice());
                }
            });
        }
        if (dev.isPresent()) {
            dev.get().setRssi(rssi);
        }
        return dev.orNull();
    }

    synchronized Optional<BleDeviceWrapper> get(final BluetoothDevice bluetoothDevice) {
        synchronized (mSet) {
            return mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper.getDevice().equals(bluetoothDevice);
                }
            });
        }
    }

    /**
     * False for an empty set; true only when every wrapper holds fewer than five readings.
     */
    boolean noneHasMinRssiSamples() {
        synchronized (mSet) {
            return !isEmpty() && mFluentData.allMatch(NoMinRssiSamplesFilter);
        }
    }

    /**
     * Absent both when the device is unknown and when it has no advertised UUID.
     */
    Optional<String> getAdvertisingUUID(@NonNull final BleDevice device) {
        final Optional<BleDeviceWrapper> dev;
        synchronized (mSet) {
            dev = mFluentData.firstMatch(new Predicate<BleDeviceWrapper>() {
                @Override
                public boolean apply(BleDeviceWrapper bleDeviceWrapper) {
                    return bleDeviceWrapper != null ? bleDeviceWrapper.getDevice().equals(device.getDevice()) : false;
                }
            });
        }

        return dev.isPresent() ? Optional.fromNullable(dev.get().getAdvertisedUUID())
                               : Optional.<String>absent();
    }

    /**
     * Strongest RSSI first; devices with no samples report -999 and sort last.
     */
    List<BleDeviceWrapper> toSortedList() {
        return mFluentData.toSortedList(RssiComparator);
    }

    synchronized List<BleDeviceWrapper> filter(@NonNull final BleScanRequest scanRequest) {
        synchronized (mSet) {
            final Predicate<BleDeviceWrapper> filter = new BleDeviceWrapperFilter(scanRequest);
            return mFluentData.filter(filter).toSortedList(RssiComparator);
        }
    }

    /**
     * Accepts a wrapper whose MAC address the request lists outright. Otherwise it needs a UUID
     * match plus either a live connection or an averaged RSSI at or above the request's threshold.
     */
    private static class BleDeviceWrapperFilter implements Predicate<BleDeviceWrapper> {

        private final Range<Integer>    mScanRssi;
        private final ImmutableSet<String>
                                        mScanUuids;
        private final List<String>      mMacAddresses;

        BleDeviceWrapperFilter(@NonNull final BleScanRequest scanRequest) {
            mScanRssi = Range.atLeast(scanRequest.getRssi());
            mScanUuids = scanRequest.getUuids();

            if (scanRequest.getAddresses() != null) {
                mMacAddresses = ImmutableList.copyOf(scanRequest.getAddresses());
            } else {
                mMacAddresses = ImmutableList.of();
            }
        }

        @Override
        public boolean apply(@Nullable final BleDeviceWrapper input) {
            if (input == null) {
                return false;
            }

            final String mac = input.getAddress();

            // An address match bypasses both the RSSI and UUID checks.
            if (!mMacAddresses.isEmpty() && mMacAddresses.contains(mac)) {
                return true;
            }

            int rssi = input.getRssi();
            String advUUID = input.getAdvertisedUUID();

            // The advertised UUID takes precedence; the device's own UUID list is used only when
            // no advertised UUID is stored.
            ImmutableSet<String> uuidsFrom = advUUID != null && !advUUID.isEmpty() ? ImmutableSet.of(advUUID)
                                                                                   : ImmutableSet.<String>of();

            BluetoothDevice device = input.getDevice();

            if (uuidsFrom.isEmpty() && device.getUuids() != null) {
                uuidsFrom = FluentIterable.from(device.getUuids())
                                          .transform(new Function<ParcelUuid, String>() {
                                              @Nullable
                                              @Override
                                              public String apply(@Nullable ParcelUuid input) {
                                                  return input != null ? input.getUuid().toString() : null;
                                              }
                                          } )
                                          .toSet();
            }

            // UUIDs match as exact strings. Example: threshold -80, average -85, not connected
            // gives a rejection even with a UUID match, while the same device when connected is
            // accepted. A wrapper with no samples averages -999 and passes only if connected.
            return (input.isConnected() || mScanRssi.contains(rssi))
                             && !uuidsFrom.isEmpty()
                             && !Sets.intersection(mScanUuids,uuidsFrom).isEmpty();
        }
    }

    /**
     * The arguments are reversed so a higher, less negative RSSI sorts first, e.g. -50 before -70.
     */
    private static final Comparator<BleDeviceWrapper> RssiComparator = new Comparator<BleDeviceWrapper>() {
        @Override
        public int compare(BleDeviceWrapper lhs, BleDeviceWrapper rhs) {
            return ComparisonChain.start()
                                  .compare(rhs.getRssi(), lhs.getRssi())
                                  .result();
        }
    };

    /**
     * Null entries count as not matching, so a null in the set makes noneHasMinRssiSamples return
     * false.
     */
    private static final Predicate<BleDeviceWrapper> NoMinRssiSamplesFilter = new Predicate<BleDeviceWrapper>() {
        @Override
        public boolean apply(final BleDeviceWrapper input) {
            return input != null && !input.hasMinRssiSamples();
        }
    };
}
