package de.torralix.inverscontrol;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Helpers of the car box services.
 */
public class ServicesHelper {

    private static final String TAG = "inverscontrol";

    /**
     * Whether a service of this app of the given class runs as a foreground service.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Runs the service in the foreground with the notification its starter handed in, if any.
     */
    public static void startForeground(Service service, Intent intent) {
        Notification notification = intent.getParcelableExtra(BluetoothConnectService.EXTRA_SERVICE_NOTIFICATION);
        if (notification != null) {
            service.startForeground(BluetoothConnectService.NOTIFICATION_CONNECTING, notification);
        }
    }

    public static void log(Context context, String message) {
        Log.i(TAG, message);
    }
}
