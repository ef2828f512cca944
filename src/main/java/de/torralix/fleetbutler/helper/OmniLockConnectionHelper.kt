/*
 * Connects to an Omni bike lock over Bluetooth LE and passes its connection, lock and battery
 * reports to the state handling it inherits from BluetoothLockConnectionHelper. startConnecting
 * begins an unfiltered low-latency scan. The scan callback waits for the result whose address
 * matches the bike's MAC, stops the scan and, 500 ms later, opens a GATT connection that reports
 * through mGattCallback. openCar sends an unlock command, but no lock command is ever sent,
 * because the lock can only be closed by hand.
 */
package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import de.moqo.devices.ble.omni.GattCallback
import de.moqo.devices.common.ConnectionState
import de.torralix.fleetbutler_sdk.models.OmniBikeData

class  OmniLockConnectionHelper(context: Context, deviceData: OmniBikeData): BluetoothLockConnectionHelper(context){

    private val mDeviceData: OmniBikeData = deviceData

    // Holds the delayed connect, so that disconnect can drop it.
    private val mConnectHandler = Handler(Looper.getMainLooper())

    private val mGattCallback = object : GattCallback(deviceData.secret ?: ""){
        override fun log(message: String) {
            this@OmniLockConnectionHelper.log(message)
        }

        override fun onConnectionStateChanged(state: ConnectionState) {
            // GATT callbacks can arrive off the main thread, so each update is posted to the main
            // looper. Connection states other than CONNECTED and DISCONNECTED are ignored.
            Handler(Looper.getMainLooper()).post {
                if (state === ConnectionState.CONNECTED) {
                    setConnected(ConnectionStatus.CONNECTED)
                } else if (state === ConnectionState.DISCONNECTED) {
                    setConnected(ConnectionStatus.DISCONNECTED)
                }
            }
        }

        override fun onLockUpdate(unlocked: Boolean) {
            Handler(Looper.getMainLooper()).post {
                if(unlocked){
                    updateLockState(BikeLockState.UNLOCKED)
                }else{
                    updateLockState(BikeLockState.LOCKED)
                }
            }
        }

        override fun onBatteryUpdate(
            batteryVoltage: Float,
            estimatedBatteryPercent: Float
        ) {
            Handler(Looper.getMainLooper()).post {
                // Only the estimated percentage is passed on, and the raw voltage is dropped.
                updateLockBatteryState(estimatedBatteryPercent)
            }
        }
    }

    override fun startConnecting() {
        super.startConnecting()
        scanForDevice()
    }

    override fun disconnect() {
        super.disconnect()
        stopScan()
        // Drops a connect still pending from the scan callback, so a disconnect inside its 500 ms
        // delay does not lead to a later reconnect.
        mConnectHandler.removeCallbacksAndMessages(null)
        mGattCallback.disconnect()
    }

    override fun openCar(context: Context) {
        super.openCar(context)
        // A bike that is already unlocked is only reported again, and no command is sent.
        if(bikeLockState == BikeLockState.UNLOCKED){
            updateLockState(BikeLockState.UNLOCKED)
        }else{
            mGattCallback.unlock(0)
        }
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        // No lock command is sent here. A locked bike is reported as locked, an unlocked one as
        // closable by hand only, and any other state gets no update.
        if(bikeLockState == BikeLockState.LOCKED){
            updateLockState(BikeLockState.LOCKED)
        }else if(bikeLockState == BikeLockState.UNLOCKED){
            updateLockState(BikeLockState.CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY)
        }
    }


    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // The scan uses no filters, so every nearby advertiser arrives here and only the
            // device with the configured MAC address goes on.
            if(result?.device == null){
                return
            }
            if(result.device.address != mDeviceData.macAddress){
                return
            }

            log("Device found")
            stopScan()

            // Connect shortly after the scan has been stopped
            mConnectHandler.postDelayed({
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // From Android 6 (M) the LE transport is forced, so a dual-mode device is not
                    // reached over classic Bluetooth.
                    result.device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                }else{
                    result.device.connectGatt(mContext, false, mGattCallback)
                }
            }, 500)
        }
    }

    private fun scanForDevice() {
        log("Start scanning...")
        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        mBluetoothAdapter?.let {
            val scanner: BluetoothLeScanner? = it.bluetoothLeScanner
            // If there is no adapter or no scanner, for example while Bluetooth is off, the scan
            // never starts and nothing is reported.
            scanner?.startScan(null, scanSettings, mScanCallback)
        }
    }

    private fun stopScan() {
        mBluetoothAdapter?.let {
            val scanner: BluetoothLeScanner? = it.bluetoothLeScanner
            scanner?.stopScan(mScanCallback)
        }
    }

    override val isOnlyManualLockable: Boolean
        get() = true
}
