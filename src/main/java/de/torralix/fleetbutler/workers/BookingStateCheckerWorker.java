/*
 * Runs as a WorkManager job for one booking id. It loads the booking through the Api and, if
 * BookingHelper judges its state finished, clears the stored finishing marker and suppresses the
 * notification. Otherwise, if BookingHelper still marks the booking as finishing, it posts a
 * notification that opens RoutingActivity. The success callback and the notification step share
 * mShouldShowNotification.
 */
package de.torralix.fleetbutler.workers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;

public class BookingStateCheckerWorker extends Worker {

    public static final String ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID";

    /**
     * Starts true and is only ever set to false by the success callback. If success never runs,
     * for example when the request fails, the notification check still goes ahead.
     */
    private boolean mShouldShowNotification = true;

    public BookingStateCheckerWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The key falls back to -1 when it is absent. So work enqueued without a booking id fails
        // at once, and so does an explicit id of -1.
        int bookingId =getInputData().getInt(ARGUMENT_BOOKING_ID, -1);
        if (bookingId == -1) {
            return Result.failure();
        }

        Callback<Booking> callback = new Callback<Booking>() {
            @Override
            public void success(Booking data) {
                /*
                Load the booking first to see if the state of this booking did change
                 */
                if (BookingHelper.isFinished(data.state)) {
                    BookingHelper.removeIsFinishingBookingState(getApplicationContext(), data.id);
                    mShouldShowNotification = false;
                }
            }
        };
        // Set before the request because mShouldShowNotification is read as soon as getBooking
        // returns.
        callback.setAsync(false);
        Api.getInstance().getBooking(getApplicationContext(), bookingId, callback);

        // Both conditions must hold: the booking was not reported finished, and the local marker
        // still says finishing.
        if (mShouldShowNotification) {
            if (BookingHelper.isFinishing(getApplicationContext(), bookingId)) {
                /*
                Check if the booking is in the finishing state to display a notification for the user
                 */
                Intent intent = new Intent(getApplicationContext(), RoutingActivity.class);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NotificationsHelper.REMOTE_NOTIFICATIONS_CHANNEL)
                        .setSmallIcon(R.drawable.ic_vehicle)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .setContentTitle(getApplicationContext().getString(R.string.notification_booking_is_finishing_title))
                        .setContentText(getApplicationContext().getString(R.string.notification_booking_is_finishing_body));
                intent.putExtra("action", "booking_is_finishing");
                // The id travels as a String extra, not an int.
                intent.putExtra("booking_id", Integer.toString(bookingId));
                // The booking id is the request code, so FLAG_UPDATE_CURRENT only updates this
                // booking's own pending intent and leaves other bookings' notifications alone.
                builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), bookingId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Using the booking id as the notification id means a later run for the same
                    // booking replaces its notification instead of adding a second one.
                    notificationManager.notify(bookingId, builder.build());
                }
            }
        }

        // Success is returned whether or not a notification was shown, and whether or not the
        // booking request succeeded.
        return Result.success();
    }
}
