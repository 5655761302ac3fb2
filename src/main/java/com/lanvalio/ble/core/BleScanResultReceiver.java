package com.lanvalio.ble.core;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanvalio.appkit.core.Log;

import java.util.List;

/**
 * This receiver receives scan results delivered by a pending intent when the system supports it.
 *
 */
public class BleScanResultReceiver extends BroadcastReceiver {
    private static final String DTAG = "BleScanResultReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The pending-intent scan extras exist only from Android O, so broadcasts on older systems
        // are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // A missing error extra defaults to 0 and counts as success. Any nonzero code drops the
        // whole broadcast.
        int error_code = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
        if (error_code != 0) {
            Log.w(DTAG, "Error on pending intent scan: " + error_code);
            return;
        }

        // Extract the list of scan results
        final List<ScanResult> results =
                intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        // Post the scan results
        final BleManager manager = BleManager.getInstance(context);
        manager.postPassiveScanResults(results);
    }
}
