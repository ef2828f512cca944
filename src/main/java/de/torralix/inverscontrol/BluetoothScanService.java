/*
 * Keeps at most one scan, held in the scanner and scanCallback fields, plus a main-thread handler
 * that holds the timeout. Every start first cancels any earlier scan and timeout, then either
 * reports at once or starts scanning. report ends a scan with a result: it stops the scan,
 * broadcasts the outcome and stops the service, and onDestroy clears the same state.
 */
package de.torralix.inverscontrol;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Scans over BLE for the device with the given name. Found, it broadcasts ACTION_FOUND_DEVICE with
 * the device's address to this app; when the timeout (seconds; 0 for none) passes first, or no
 * scanner is there, ACTION_SCAN_TIMEOUT. Then it stops.
 */
public class BluetoothScanService extends Service {

    public static final String ACTION_FOUND_DEVICE = "de.torralix.inverscontrol.ACTION_FOUND_DEVICE";
    public static final String ACTION_SCAN_TIMEOUT = "de.torralix.inverscontrol.ACTION_SCAN_TIMEOUT";

    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     * removeCallbacksAndMessages(null) in stopScan drops the timeout along with anything else
     * posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        ServicesHelper.startForeground(this, intent);
        final String deviceName = intent.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_NAME);
        // A missing timeout extra reads as 0, which means no timeout: the scan runs until a match
        // arrives or the service is destroyed.
        int timeout = intent.getIntExtra(BluetoothConnectService.EXTRA_SCAN_TIMEOUT, 0);
        // Stops a scan left over from an earlier start, so a new start replaces it instead of
        // running two callbacks side by side.
        stopScan();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // With no scanner, whether from a missing adapter or from Bluetooth being off, the
            // timeout broadcast goes out at once and the service stops.
            report(ACTION_SCAN_TIMEOUT, null);
            return START_NOT_STICKY;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                // Name matching is exact, so a null target name or a result with no scan record
                // never matches.
                if (deviceName != null && deviceName.equals(name)) {
                    report(ACTION_FOUND_DEVICE, result.getDevice().getAddress());
                }
            }
        };
        ServicesHelper.log(this, "Scanning for " + deviceName);
        scanner.startScan(scanCallback);
        if (timeout > 0) {
            // Seconds become milliseconds as a long, so a large value cannot overflow int; for
            // example, 10 becomes 10000 ms.
            handler.postDelayed(() -> report(ACTION_SCAN_TIMEOUT, null), timeout * 1000L);
        }
        return START_NOT_STICKY;
    }

    private void report(String action, String address) {
        stopScan();
        // setPackage keeps the broadcast inside this app.
        Intent result = new Intent(action).setPackage(getPackageName());
        if (address != null) {
            // Only the found case carries the address; the timeout broadcast has none.
            result.putExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS, address);
        }
        sendBroadcast(result);
        stopSelf();
    }

    private void stopScan() {
        handler.removeCallbacksAndMessages(null);
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
