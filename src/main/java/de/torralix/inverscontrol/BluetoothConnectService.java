/*
 * Started service that steers a Bluetooth connection to one device. Each start command stores the
 * device extras, registers a single receiver and either starts work straight away or turns
 * Bluetooth on and waits for the STATE_ON broadcast. Work means starting BluetoothScanService to
 * find the device by name when no address is known, or BluetoothLeService directly when one is. A
 * found-device broadcast stores the address and starts the LE service. The fields are shared
 * between start commands, the receiver and the delayed runnable, and on Oreo and later the
 * foreground notification is handed on to each child service.
 */
package de.torralix.inverscontrol;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class BluetoothConnectService extends Service {

    private static final String TAG = "BluetoothConnectService";

    public static final String EXTRA_SERVICE_NOTIFICATION = "service_notification";
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_DEVICE_SESSION = "device_session";
    public static final String EXTRA_SCAN_TIMEOUT = "timeout";
    /**
     * Notification id passed to startForeground.
     */
    public static final int NOTIFICATION_CONNECTING = 1;

    private String                  mDeviceName;
    private String                  mDeviceAddress;
    private String                  mDeviceToken;
    private String                  mDeviceSession;

    private Intent                  mScanIntent;
    private Intent                  mLeIntent;

    private Notification            mServiceNotification;
    private BroadcastReceiver       mBroadcastReceiver;

    /**
     * Scan timeout passed to the scan service. It stays 0 unless a start command supplies one.
     */
    private int                     mConnectionTimeout = 0;

    private final Handler           mHandler = new Handler();

    public BluetoothConnectService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. Returning START_REDELIVER_INTENT keeps the same restart mode
        // as the normal path.
        if (intent==null) return Service.START_REDELIVER_INTENT;

        // for Android OS greater or equal to Oreo.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mServiceNotification = intent.getParcelableExtra(EXTRA_SERVICE_NOTIFICATION);

            // On Oreo and later, a service started with startForegroundService is expected to call
            // startForeground. Without the notification extra, only an error is logged here.
            if(mServiceNotification != null) {
                startForeground(NOTIFICATION_CONNECTING, mServiceNotification);
            } else {
                Log.e(TAG, "Missing Notification for Android OS greater or equal to Oreo");
            }
        }

        // Each extra overwrites its field only when present, so a later start command that omits
        // an extra keeps the value from an earlier one.
        if(intent.hasExtra(EXTRA_DEVICE_ADDRESS)) {
            mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        }

        if(intent.hasExtra(EXTRA_DEVICE_NAME)) {
            mDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
        }

        if(intent.hasExtra(EXTRA_DEVICE_TOKEN)) {
            mDeviceToken = intent.getStringExtra(EXTRA_DEVICE_TOKEN);
        }

        if(intent.hasExtra(EXTRA_DEVICE_SESSION)) {
            mDeviceSession = intent.getStringExtra(EXTRA_DEVICE_SESSION);
        }

        if(intent.hasExtra(EXTRA_SCAN_TIMEOUT)) {
            // An extra that is present but not an int reads as 0.
            mConnectionTimeout = intent.getIntExtra(EXTRA_SCAN_TIMEOUT, 0);
        }

        // Safe to call on every start command, because the method returns early once a receiver
        // exists.
        registerBroadcastReceiver();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, nothing is started. When Bluetooth is off, it is switched on and the
        // scan begins later from the receiver's STATE_ON branch.
        if(bluetoothAdapter != null) {
            if(bluetoothAdapter.isEnabled()) {
                startScanService();
            } else {
                log("Bluetooth: off");
                log("Turning on bluetooth...");
                bluetoothAdapter.enable();
            }
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Child services are started separately and keep running unless stopped here. A scan
        // start still waiting after Bluetooth turned on is dropped.
        mHandler.removeCallbacksAndMessages(null);
        stopScanService();
        stopLeService();
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through start commands.
        return null;
    }

    /**
     * Reports whether the device has the Bluetooth LE system feature.
     */
    public static boolean supportsBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private void startScanService() {
        // Any earlier scan service is stopped first, so repeated starts do not leave two scans
        // running.
        stopScanService();

        // Scanning happens only when no address is known. Once an address is stored, this path
        // always connects directly.
        if(mDeviceAddress == null) {
            mScanIntent = new Intent(BluetoothConnectService.this, BluetoothScanService.class);
            mScanIntent.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
            mScanIntent.putExtra(EXTRA_SCAN_TIMEOUT, mConnectionTimeout);

            // for Android OS greater or equal to Oreo.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mScanIntent.putExtra(EXTRA_SERVICE_NOTIFICATION,
                        mServiceNotification);

                ContextCompat.startForegroundService(this, mScanIntent);
            } else {
                startService(mScanIntent);
            }
        } else {
            Log.d(TAG, "Direct connect to already known device " + mDeviceAddress);
            log("Connecting directly to the already known device.");
            startLeService();
        }
    }

    private void stopScanService() {
        if(mScanIntent != null) {
            // stop scan service if it's running as foreground service.
            if(ServicesHelper.isServiceRunningInForeground(this, BluetoothScanService.class)) {
                log("Stop any previous running scan service.");
                stopService(mScanIntent);
            }
        }

        mScanIntent = null;
    }

    private void startLeService() {
        log("Starting BLE service");

        // Stopping first keeps at most one LE service intent tracked at a time.
        stopLeService();

        mLeIntent = new Intent(BluetoothConnectService.this, BluetoothLeService.class);
        mLeIntent.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        mLeIntent.putExtra(EXTRA_DEVICE_TOKEN, mDeviceToken);
        mLeIntent.putExtra(EXTRA_DEVICE_SESSION, mDeviceSession);

        // for Android OS greater or equal to Oreo.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLeIntent.putExtra(EXTRA_SERVICE_NOTIFICATION,
                    mServiceNotification);

            ContextCompat.startForegroundService(this, mLeIntent);
        } else {
            startService(mLeIntent);
        }
    }

    private void stopLeService() {
        if(mLeIntent != null) {
            // stop BLE service if it's running as foreground service.
            if(ServicesHelper.isServiceRunningInForeground(this, BluetoothLeService.class)) {
                log("Stop any previous running BLE service.");
                stopService(mLeIntent);
            }
        }

        mLeIntent = null;
    }

    private void registerBroadcastReceiver() {
        // Returns early when a receiver already exists, so repeated start commands never register
        // a second receiver.
        if(mBroadcastReceiver != null) {
            return;
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each of the three actions is checked on its own rather than in an if-else chain.
                if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                    switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        log("Bluetooth turned on");

                        // Start the scan service with a short delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               startScanService();
                            }
                        }, 500);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    // Both turning off and fully off stop the scan and LE children at once.
                    case BluetoothAdapter.STATE_OFF:
                        log("Bluetooth turned off");
                        stopScanService();
                        stopLeService();
                        break;
                    }
                }

                if(BluetoothScanService.ACTION_FOUND_DEVICE.equals(intent.getAction())) {
                    if(intent.hasExtra(EXTRA_DEVICE_ADDRESS)) {
                        // The stored address is kept afterwards. If Bluetooth is then turned off
                        // and on, the delayed startScanService sees a non-null address and
                        // connects directly without scanning again.
                        mDeviceAddress = intent.getStringExtra(
                                EXTRA_DEVICE_ADDRESS);
                        startLeService();
                    }
                }

                // A scan timeout is only logged; the service keeps running and does not retry.
                if (BluetoothScanService.ACTION_SCAN_TIMEOUT.equals(intent.getAction())) {
                    log("Could not find device " + mDeviceName);
                    Log.e(TAG, "Could not find device " + mDeviceName);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothScanService.ACTION_FOUND_DEVICE);
        filter.addAction(BluetoothScanService.ACTION_SCAN_TIMEOUT);
        // Not exported, so app-defined actions such as found-device and scan timeout reach it only
        // from this app, while the system state-change broadcast is still delivered.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBroadcastReceiver() {
        // Clearing the field lets a later registerBroadcastReceiver call register again.
        if(mBroadcastReceiver != null) {
            this.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Each message is tagged with the class name and hashCode, so logs from different instances of
     * the service can be told apart.
     */
    private void log(String message) {
        ServicesHelper.log(this, String.format(Locale.getDefault(), "%s (%s)", message,
                getClass().getSimpleName() + "#" + this.hashCode()));
    }
}
