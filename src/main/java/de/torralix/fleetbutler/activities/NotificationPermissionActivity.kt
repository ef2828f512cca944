/*
 * Requests the post-notifications permission on Android 13 and later and closes itself, whatever
 * the answer, with the modal exit animation.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks for the permission to post notifications, then finishes.
 */
class NotificationPermissionActivity : ModalActivity() {

    /**
     * Registered as a field, since result launchers must be registered before the activity starts.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { overridePendingTransitionAndFinish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            finish()
        }
    }
}
