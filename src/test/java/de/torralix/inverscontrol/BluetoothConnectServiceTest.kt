/*
 * Robolectric tests of BluetoothConnectService and BluetoothScanService on the shadowed default
 * adapter. startConnect runs one start of the connect service with name, token, session and
 * timeout extras, and the tests then read the services it started from Robolectric's queue in
 * order. broadcast delivers adapter and scan reports to registered receivers. scanFor and
 * advertise drive the scan service by feeding fake scan results to its registered callbacks, and
 * reports lists the actions it broadcast.
 */
package de.torralix.inverscontrol

import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothConnectServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * Sets the shadowed adapter's state before the service starts. The extras block runs after the
     * common extras, which lets a test add the device address.
     */
    private fun startConnect(enabled: Boolean, extras: Intent.() -> Unit): BluetoothConnectService {
        shadowOf(adapter).setEnabled(enabled)
        val intent = Intent(app, BluetoothConnectService::class.java)
            .putExtra(BluetoothConnectService.EXTRA_DEVICE_NAME, "BOX-7")
            .putExtra(BluetoothConnectService.EXTRA_DEVICE_TOKEN, "token")
            .putExtra(BluetoothConnectService.EXTRA_DEVICE_SESSION, "session")
            .putExtra(BluetoothConnectService.EXTRA_SCAN_TIMEOUT, 20).apply(extras)
        return Robolectric.buildService(BluetoothConnectService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Takes the oldest start request off Robolectric's queue, so successive calls read the
     * services in the order they were started.
     */
    private fun nextService(): Intent = shadowOf(app).nextStartedService

    private fun broadcast(intent: Intent) {
        // Limits the broadcast to this app's package, then runs the main looper, so registered
        // receivers have handled it before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun connectsAKnownAddressAtOnceAndScansForAnUnknownOne() {
        // With an address given, BluetoothLeService is started at once with the address, token and
        // session.
        startConnect(true) { putExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS, "00:11:22:33:AA:BB") }
        val le = nextService()
        assertEquals(BluetoothLeService::class.java.name, le.component!!.className)
        assertEquals("00:11:22:33:AA:BB", le.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS))
        assertEquals("token", le.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_TOKEN))
        assertEquals("session", le.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_SESSION))

        startConnect(true) {}
        val scan = nextService()
        assertEquals(BluetoothScanService::class.java.name, scan.component!!.className)
        assertEquals("BOX-7", scan.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_NAME))
        assertEquals(20, scan.getIntExtra(BluetoothConnectService.EXTRA_SCAN_TIMEOUT, 0))

        // The scan service's found report makes a BluetoothLeService start with the reported
        // address.
        broadcast(Intent(BluetoothScanService.ACTION_FOUND_DEVICE).putExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS, "00:11:22:33:CC:DD"))
        val found = nextService()
        assertEquals(BluetoothLeService::class.java.name, found.component!!.className)
        assertEquals("00:11:22:33:CC:DD", found.getStringExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS))
    }

    @Test
    fun anAdapterThatIsOffIsEnabledAndItsStateStartsAndStopsTheChildServices() {
        startConnect(false) {}
        assertTrue(adapter.isEnabled)
        // peek leaves the queue untouched. With the adapter off, no child service may have started
        // yet.
        assertNull(shadowOf(app).peekNextStartedService())

        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        // Lets 500 ms of main-looper time pass after STATE_ON, so a scan start delayed by up to
        // that much still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val scan = nextService()
        assertEquals(BluetoothScanService::class.java.name, scan.component!!.className)

        // Lists the scan service as running in the foreground in the shadowed ActivityManager
        // before STATE_OFF, after which it must be stopped.
        val running = ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, BluetoothScanService::class.java)
            foreground = true
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertEquals(BluetoothScanService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    private fun scanFor(name: String): BluetoothScanService {
        shadowOf(adapter).setEnabled(true)
        val intent = Intent(app, BluetoothScanService::class.java)
            .putExtra(BluetoothConnectService.EXTRA_DEVICE_NAME, name)
            .putExtra(BluetoothConnectService.EXTRA_SCAN_TIMEOUT, 5)
        return Robolectric.buildService(BluetoothScanService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun advertise(name: String) {
        // Builds one advertising data field: a length byte counting the type byte and the name,
        // then the type byte, then the name. For BOX-7 the length byte is 6 and the field is 7
        // bytes long.
        val bytes = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        // parseFromBytes is not in the public SDK, so it is reached through ReflectionHelpers.
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java, "parseFromBytes",
            ReflectionHelpers.ClassParameter.from(ByteArray::class.java, bytes))
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:EE:FF"), record, -50, 0)
        // Copies the registered callbacks first, so a callback that stops the scan during
        // onScanResult does not change the collection being walked.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList().forEach { it.onScanResult(0, result) }
    }

    private fun reports(): List<String?> = shadowOf(app).broadcastIntents.map { it.action }

    @Test
    fun theScanReportsTheDeviceNamedAsAskedOrElseTheTimeout() {
        scanFor("BOX-7")
        advertise("OTHER-BOX")
        // A device with another name must send no broadcast at all; the matching one must send
        // exactly one ACTION_FOUND_DEVICE carrying its address.
        assertEquals(emptyList<String>(), reports())
        advertise("BOX-7")
        assertEquals(listOf(BluetoothScanService.ACTION_FOUND_DEVICE), reports())
        assertEquals("00:11:22:33:EE:FF", shadowOf(app).broadcastIntents[0].getStringExtra(BluetoothConnectService.EXTRA_DEVICE_ADDRESS))

        shadowOf(app).clearBroadcastIntents()
        scanFor("BOX-9")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A scan for a name never advertised reports ACTION_SCAN_TIMEOUT once 5 seconds of looper
        // time pass, matching its timeout extra of 5. Because exactly one action is expected, the
        // earlier scan, which found its device, must send no timeout.
        assertEquals(listOf(BluetoothScanService.ACTION_SCAN_TIMEOUT), reports())
    }
}
