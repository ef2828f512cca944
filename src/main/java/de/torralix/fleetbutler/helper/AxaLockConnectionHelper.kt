/*
 * Drives an AXA Bluetooth lock: startConnecting runs an unfiltered low-latency LE scan and matches
 * each result's manufacturer data against the lock's module id. On a match it stops scanning and
 * connects over GATT 500 ms later through a main-thread handler. Connection and lock status
 * reports from the GATT callback are posted to the main thread and mapped onto the base class
 * states. Unlock and lockable commands go through the same callback. disconnect also cancels a
 * connect that is still waiting.
 */
package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import de.moqo.devices.ble.axa.GattCallback
import de.moqo.devices.common.ConnectionState
import de.torralix.fleetbutler_sdk.models.AxaLockData

/**
 * Connects and communicates with an axa lock device
 *
 * @param context               The context
 * @param deviceData            The device data of the lock
 */
class AxaLockConnectionHelper(context: Context, deviceData: AxaLockData) : BluetoothLockConnectionHelper(context) {

    private val mDeviceData: AxaLockData = deviceData

    // Holds the delayed connect, so that disconnect can drop it.
    private val mConnectHandler = Handler(Looper.getMainLooper())

    /**
     * Receives every advertisement nearby, since the scan has no filter; matching happens here.
     */
    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            // Get the module id from the manufacturerData and compare it to the actual module id
            result?.scanRecord?.manufacturerSpecificData?.let {
                val moduleId = getModuleIdFromManufacturerData(it)
                // Compared ignoring case because the hex id is built in upper case; bytes 0x0a and
                // 0xff give "0AFF", which matches a stored "0aff".
                if(moduleId != null && moduleId.equals(mDeviceData.moduleId, ignoreCase = true)) {
                    stopScan()
                    log("Device found")
                    // The connect is delayed 500 ms on mConnectHandler, so a disconnect in that
                    // window removes it before it runs.
                    mConnectHandler.postDelayed({
                        // From API 23 the LE transport is requested explicitly; older versions
                        // only have the three-argument overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            result.device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                        }
                        else{
                            result.device.connectGatt(mContext, false, mGattCallback)
                        }}
                        ,500)
                }
            }
        }
    }

    /**
     * GATT callback for sending and receiving data to/from a Bluetooth Smart Device (BTS)
     */
    private val mGattCallback = object : GattCallback(deviceData.secret ?: "") {
        // Switches to the main thread before changing state; only CONNECTED and DISCONNECTED are
        // mapped, other states are ignored.
        override fun onConnectionStateChanged(connectionState: ConnectionState) {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                when (connectionState) {
                    ConnectionState.CONNECTED -> {
                        setConnected(ConnectionStatus.CONNECTED)
                    }
                    ConnectionState.DISCONNECTED -> {
                        setConnected(ConnectionStatus.DISCONNECTED)
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Handles the status updates from the lock
         */
        override fun onStatusUpdate(status: LockStatus) {
            // Posted to the main thread like connection changes; only LOCKED, UNLOCKED and
            // LOCKABLE change the lock state, other values are ignored.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                when (status) {
                    LockStatus.LOCKED -> {
                        updateLockState(BikeLockState.LOCKED)
                    }
                    LockStatus.UNLOCKED -> {
                        updateLockState(BikeLockState.UNLOCKED)
                    }
                    LockStatus.LOCKABLE -> {
                        updateLockState(BikeLockState.LOCKABLE)
                    }
                    else -> {
                    }
                }
            }
        }

        // Routes GATT log output into this helper's log.
        override fun log(message: String) {
            this@AxaLockConnectionHelper.log(message)
        }
    }

    override fun startConnecting() {
        super.startConnecting()
        scanForDevice()
    }

    /**
     * Order matters: the pending delayed connect is removed before the GATT link is closed;
     * otherwise a connect posted just before would still open a connection afterwards.
     */
    override fun disconnect() {
        super.disconnect()
        stopScan()
        mConnectHandler.removeCallbacksAndMessages(null)
        mGattCallback.disconnect()
    }

    override fun openCar(context: Context) {
        super.openCar(context)
        // Sends the unlock command; the new state arrives later through onStatusUpdate.
        mGattCallback.unlock()
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        // No lock command is sent, since the lock is closed by hand; the LOCKED state is only
        // reported again if it already holds.
        if(bikeLockState == BikeLockState.LOCKED) {
            updateLockState(BikeLockState.LOCKED)
        }
    }

    override fun enableLockableMode(context: Context) {
        super.enableLockableMode(context)
        // Puts the lock into lockable mode; the result comes back as LOCKABLE through
        // onStatusUpdate.
        mGattCallback.lockable()
    }

    override fun isOnlyManualLockable(): Boolean {
        // This lock can only be locked manually
        return true
    }

    override fun isSupportingLockableState(): Boolean {
        // Matches the LOCKABLE status that onStatusUpdate maps.
        return true
    }

    private fun scanForDevice() {
        log("Start scanning...")
        // Low-latency mode scans most aggressively, finding the lock sooner at higher power use.
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // scan has no client side filter right now, therefore parse for moduleId
        mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, scanSettings, mScanCallback)
    }


    /**
     * Uses only the first entry (index 0) and writes each byte as two upper-case hex digits, so a
     * negative byte such as -1 becomes "FF". An empty array gives null; an empty first entry gives
     * an empty string.
     */
    private fun getModuleIdFromManufacturerData(dataArray: SparseArray<ByteArray>): String? {
        if (dataArray.size() == 0) {
            return null
        }
        val firstEntry = dataArray.valueAt(0) ?: return null
        val sb = StringBuilder()
        for (b in firstEntry) {
            sb.append("%02X".format(b))
        }
        return sb.toString()
    }

    private fun stopScan() {
        // With no adapter or scanner both safe calls skip the stop.
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
    }
}
