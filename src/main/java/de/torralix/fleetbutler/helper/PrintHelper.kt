/*
 * Formats calendars as date and time text in the calendar's own time zone, spells a duration as
 * days, hours and minutes, and maps state and step enums to string resources. A missing calendar
 * yields an empty text; a booking state name that matches no constant is shown as given. It also
 * holds a helper that makes the status bar transparent.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.EnumVerificationStepType
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Texts for the user: dates, times, durations and the names of states and steps.
 */
object PrintHelper {

    @Suppress("DEPRECATION")
    fun setTransparentStatusBar(window: Window) {
        // These flags let the layout extend under the status bar while keeping insets stable, so
        // the transparent color shows the content behind it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    fun getDateString(calendar: Calendar?): String = format("EEE, dd.MM.yyyy", calendar)

    fun getShortDateString(calendar: Calendar?): String = format("dd.MM.", calendar)

    fun getTimeString(calendar: Calendar?): String = format("HH:mm", calendar)

    private fun format(pattern: String, calendar: Calendar?): String {
        calendar ?: return ""
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        // Using the calendar's zone prints its wall-clock time; with the default zone a calendar
        // set elsewhere would shift.
        format.timeZone = calendar.timeZone
        return format.format(calendar.time)
    }

    /**
     * The time between the two, in days, hours and minutes; parts that are zero are left out.
     */
    fun getTimeDifferenceString(context: Context, from: Calendar, until: Calendar): String {
        // Whole minutes, rounding toward zero. Example: 1565 minutes gives 1 day, 26 % 24 = 2
        // hours and 5 minutes, three parts.
        val minutes = (until.timeInMillis - from.timeInMillis) / 60000
        val parts = listOf(
            minutes / 1440 to R.string.common_days_short,
            minutes / 60 % 24 to R.string.common_hours_short,
            minutes % 60 to R.string.common_minutes_short
        ).filter { it.first > 0 }
        // Under a minute, or until before from, every part is dropped and the text reads zero
        // minutes.
        if (parts.isEmpty()) return context.getString(R.string.common_minutes_short, 0L)
        return parts.joinToString(" ") { context.getString(it.second, it.first) }
    }

    @JvmStatic
    fun bookingState(context: Context, name: String?): String {
        // Matches the name against each constant's toString, so the backend's spelling must equal
        // it exactly.
        val textId = when (EnumBookingState.values().firstOrNull { it.toString() == name }) {
            EnumBookingState.NEEDS_APPROVAL -> R.string.booking_state_needs_approval
            EnumBookingState.UPCOMING -> R.string.booking_state_upcoming
            EnumBookingState.RUNNING -> R.string.booking_state_running
            EnumBookingState.DELAYED -> R.string.booking_state_delayed
            EnumBookingState.FINISHED -> R.string.booking_state_finished
            EnumBookingState.CANCELLED -> R.string.booking_state_cancelled
            // Unknown names are shown raw; a null name gives an empty string.
            null -> return name ?: ""
        }
        return context.getString(textId)
    }

    fun verificationStepStatus(context: Context, status: EnumVerificationStepStatus): String =
        context.getString(
            when (status) {
                EnumVerificationStepStatus.UPLOADED -> R.string.verification_step_status_uploaded
                EnumVerificationStepStatus.PENDING -> R.string.verification_step_status_pending
            }
        )

    fun verificationStepType(context: Context, type: EnumVerificationStepType): String =
        context.getString(
            when (type) {
                EnumVerificationStepType.DRIVING_LICENSE -> R.string.verification_step_type_driving_license
                EnumVerificationStepType.ID_CARD -> R.string.verification_step_type_id_card
            }
        )
}
