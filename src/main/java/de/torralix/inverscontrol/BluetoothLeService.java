/*
 * Runs as a started service. Each start command may move it to the foreground, then closes any
 * earlier GATT client and opens a new one to the address in the intent. Starts and onDestroy share
 * the single gatt field, and onDestroy closes it. The connection callback logs state changes and
 * asks for service discovery once connected.
 */
package de.torralix.inverscontrol;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

/**
 * Connects to the car box at the given address over GATT and discovers its services. The box's
 * own protocol, for which the token and session are handed in, is not part of this app.
 */
public class BluetoothLeService extends Service {

    private BluetoothGatt gatt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no address to connect to, so the method returns without doing
        // anything.
        if (intent == null) return START_NOT_STICKY;
        ServicesHelper.startForeground(this, intent);
        String address = intent.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter on the device, or no address handed in, the service stops
        // itself.
        if (adapter == null || address == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Closing first keeps one GATT client per service, so a second start to another address
        // drops the earlier connection.
        closeGatt();
        ServicesHelper.log(this, "Connecting to " + address);
        // autoConnect false asks for a direct connection. getRemoteDevice throws
        // IllegalArgumentException on an address that is not a valid MAC string.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    ServicesHelper.log(BluetoothLeService.this, "Connected to " + address);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ServicesHelper.log(BluetoothLeService.this, "Disconnected from " + address);
                }
            }
        });
        // If the process is killed, the system restarts the service with this same intent, so it
        // connects again to the same address.
        return START_REDELIVER_INTENT;
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void onDestroy() {
        closeGatt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
