/*
 * Lets the user pick a pickup and a return date-time with a single date-time picker, and moves a
 * highlight frame between the "from" and "until" boxes to show which end the picker is editing.
 * All configuration is set on the instance by newInstance before the view exists. onCreateView
 * wires the views and picks the starting side, and onResume fills the availability block, either
 * from a slot built locally or from a booking availability request. Each picker change writes into
 * the selected calendar for the highlighted side and, when a pricing was supplied, requests a
 * booking preview whose price is applied only if it still matches the current selection. The
 * continue button checks that pickup is not after return, then either hands the dates to the
 * listener or requests the car from the API.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.isSameDateTime
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Pricing

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import org.json.JSONObject

/**
 * Implements OnDateChangedListener itself, so the picker reports every scroll straight into
 * onDateChanged.
 */
class ChooseTimeRangeFragment : Fragment(), SingleDateAndTimePicker.OnDateChangedListener {
    var listener: ChooseTimeRangeListener? = null

    private lateinit var availabilitySubtitle: TextView
    private lateinit var availabilityLoadingSpinner: View
    private lateinit var emptyStateText: TextView
    private lateinit var statusAvailable: View
    private lateinit var slotInfo: View

    private lateinit var selectedFromView: TextView
    private lateinit var selectedUntilView: TextView
    lateinit var priceText: TextView
    private lateinit var pricingLayout: View
    private lateinit var priceLoading: ProgressBar
    private lateinit var failureMessage: TextView
    private lateinit var highlightFrame: View
    private lateinit var constraintLayout: ConstraintLayout
    private var fromFrame: View? = null
    private var untilFrame: View? = null
    /**
     * Left margin of the highlight frame, read once in onCreateView. The slide distance in
     * selectUntilPart and selectFromPart is the frame width plus twice this margin.
     */
    private var highlightFrameMargin: Int = 0
    private var dateTimePicker: SingleDateAndTimePicker? = null
    private var minAvailableDateView: TextView? = null
    private var maxAvailableDateView: TextView? = null
    private var changeTimeSlot: TextView? = null

    /**
     * When true, the fragment opens on the until side and selectFromPart refuses to switch back,
     * so only the return time can be edited.
     */
    private var disableFromMode: Boolean = false
    /**
     * Besides opening on the until side, this flips the direction of both slide animations,
     * because the frame then starts in the right half and translationX is measured from there.
     */
    private var defaultOnUntilMode: Boolean = false
    /**
     * Decides which calendar onDateChanged writes to and which error validateSelectedDates shows.
     * It starts false, meaning the from side.
     */
    private var isHighlightOnUntil: Boolean = false
    private var isPrivate: Boolean = false
    private var carId: Int = 0
    /**
     * Its presence when the view is created sets isPricingNeeded. Preview successes then replace
     * it, and the price tap passes it to the listener.
     */
    private var latestPricing: Pricing? = null
    private var bookingId: Int = 0
    /**
     * The from and until calendars are changed in place through their time setter, so the objects
     * handed to newInstance see the edits too.
     */
    var selectedFromCalendar: Calendar? = null
    var selectedUntilCalendar: Calendar? = null
    private var availableSlot: AvailabilitySlot? = null
    /**
     * Clones of the slot bounds, used only for the min/max labels.
     */
    private var availableFromCalendar: Calendar? = null
    private var availableUntilCalendar: Calendar? = null
    private var originalSelectedUntilCalendar: Calendar? = null
    /**
     * Set when no until was supplied at creation, and reset from each availability result. It
     * decides which subtitle is shown.
     */
    private var isOpenEnded: Boolean = false
    private var isPricingNeeded: Boolean = false
    private var isOpenedWithoutCalendar: Boolean = false
    private var isVehicleClass: Boolean = false
    private var isOpenedAutomatically: Boolean = false
    private var isStaticRange: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_choose_time_range, container, false)
        // Evaluated only here, so a fragment created without pricing never requests previews, even
        // later.
        isPricingNeeded = latestPricing != null
        constraintLayout = view.findViewById(R.id.inner_layout)
        availabilitySubtitle = view.findViewById(R.id.availability_slot_subtitle)
        availabilityLoadingSpinner = view.findViewById(R.id.layout_loading)
        emptyStateText = view.findViewById(R.id.empty_state)
        statusAvailable = view.findViewById(R.id.status_available)
        slotInfo = view.findViewById(R.id.slot_info)

        selectedFromView = view.findViewById(R.id.from)
        selectedUntilView = view.findViewById(R.id.until)
        priceText = view.findViewById(R.id.price)
        pricingLayout = view.findViewById(R.id.pricing_layout)
        priceLoading = view.findViewById(R.id.pricing_progress)
        failureMessage = view.findViewById(R.id.failure_message)
        fromFrame = view.findViewById(R.id.from_frame)
        untilFrame = view.findViewById(R.id.until_frame)
        highlightFrame = view.findViewById(R.id.highlight)
        dateTimePicker = view.findViewById(R.id.picker)
        val continueButton: Button = view.findViewById(R.id.take)

        minAvailableDateView = view.findViewById(R.id.min)
        maxAvailableDateView = view.findViewById(R.id.max)

        dateTimePicker?.addOnDateChangedListener(this)
        dateTimePicker?.setStepMinutes(5)
        dateTimePicker?.setIsAmPm(false)
        // The picker starts on the from date; selectUntilPart(false) overrides this below when the
        // fragment opens on the until side.
        dateTimePicker?.setDefaultDate(selectedFromCalendar?.time)

        // With no return time given, a recommended one is derived from the pickup and the range is
        // marked open-ended. originalSelectedUntilCalendar stays null in this case.
        if (selectedUntilCalendar == null) {
            isOpenEnded = true
            selectedUntilCalendar = CalendarHelper.getSuitableRecommendedCarAvailableUntil(selectedFromCalendar)
        }

        selectedFromView.text = String.format("%s\n%s",
                PrintHelper.getDateString(selectedFromCalendar),
                PrintHelper.getTimeString(selectedFromCalendar))
        selectedUntilView.text = String.format("%s\n%s",
                PrintHelper.getDateString(selectedUntilCalendar),
                PrintHelper.getTimeString(selectedUntilCalendar))

        // Read before any constraint change so the slide distance uses the margin from the layout.
        highlightFrameMargin = (highlightFrame.layoutParams as ViewGroup.MarginLayoutParams).leftMargin

        // Both branches lead to the same non-animated switch to the until side; disableFromMode
        // additionally blocks switching back later.
        if (disableFromMode) {
            setRunningBookingMode()
        } else if (defaultOnUntilMode) {
            selectUntilPart(false)
        }

        if (latestPricing == null) {
            pricingLayout.visibility = View.GONE
        }

        // With no pricing this sets null text, and the pricing layout is hidden just above anyway.
        priceText.text = latestPricing?.totalToPay?.formatted

        val priceFootNotes: TextView = view.findViewById(R.id.price_foot_notes)
        // Private bookings get the private disclaimer. Commercial ones name the selected team, and
        // when no team is selected the footnote keeps its layout text.
        if (isPrivate) {
            priceFootNotes.text = getString(R.string.pre_booking_price_private_disclaimer_text)
        } else {
            val selectedTeam = Api.getInstance().selectedTeam
            if (selectedTeam != null) {
                priceFootNotes.text = getString(R.string.pre_booking_price_commercial_disclaimer_text, selectedTeam.name)
            }
        }

        untilFrame?.setOnClickListener { selectUntilPart(true) }
        fromFrame?.setOnClickListener { selectFromPart() }


        continueButton.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // Without a calendar there is no car request: valid dates go straight back to the
            // listener, and invalid ones only trigger the error and pulse.
            if (isOpenedWithoutCalendar) {
                if (validateSelectedDates()) {
                    listener?.onSetResultsAndFinish(selectedFromCalendar, selectedUntilCalendar)
                }
                return@setOnClickListener
            }
            // When carId is -1 the tap does nothing beyond validation. Otherwise a global progress
            // is shown and the car is fetched for the chosen range, with unavailable cars
            // excluded.
            if (validateSelectedDates() && carId != -1) {
                (activity as? ChooseTimeRangeModalActivity)?.showGlobalProgress()
                val paramsBuilder = Api.ParamsForGetCarBuilder()
                        .setFrom(selectedFromCalendar)
                        .setUntil(selectedUntilCalendar)
                        .setIsPrivate(isPrivate)
                        .setIncludeUnavailableCars(false)
                Api.getInstance().getCar(activity, carId, paramsBuilder, ChooseTimeRangeCarCallback(activity, this))
            }
        }

        val availableBlock = view.findViewById<View>(R.id.available_block)
        // Tapping the availability block returns CHANGE_SLOT_RESULT and closes, leaving the slot
        // choice to the parent.
        availableBlock.setOnClickListener {
            listener?.onSetResult(ChooseTimeRangeModalActivity.CHANGE_SLOT_RESULT)
            listener?.onFinish()
        }

        // Tapping the price opens details only once some pricing exists.
        priceText.setOnClickListener {
            latestPricing?.let {
                listener?.onPricingDetails(carId, it, isPrivate)
            }
        }

        changeTimeSlot = view.findViewById(R.id.change_time_slot)

        // Without a calendar there is no slot to change, so the block loses its click handling and
        // the change hint is hidden.
        if (isOpenedWithoutCalendar) {
            availableBlock.isClickable = false
            availableBlock.setOnClickListener(null)
            changeTimeSlot?.visibility = View.GONE
        }

        if (isVehicleClass) {
            availableBlock.visibility = View.GONE
            view.findViewById<View>(R.id.availability_title).visibility = View.GONE
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // A static range builds no request: it reuses the slot passed in, or builds one from the
        // pickup and the unmodified original return time. This runs on every resume and returns
        // early.
        if (isStaticRange) {
            val availabilitySlot = AvailabilitySlot()
            availabilitySlot.from = selectedFromCalendar
            availabilitySlot.until = originalSelectedUntilCalendar
            onAvailabilityRequestSuccess(availableSlot ?: availabilitySlot)
            return
        }

        // A bookingId of 0 means no availability request, so the slot views keep their layout
        // state.
        if (bookingId != 0) {
            findAvailableRange(bookingId)
        }
    }

    /**
     * Fills the availability block from a slot. When the fragment is detached it only hides the
     * spinner, because getString and the labels need a context.
     */
    fun onAvailabilityRequestSuccess(availabilitySlot: AvailabilitySlot) {
        val context = context
        if (context == null) {
            hideAvailableSlotLoading()
            return
        }

        if (availabilitySlot.until != null) {
            isOpenEnded = false
            // Strips seconds from the slot end, which also mutates the slot object passed in. That
            // object is then stored as availableSlot.
            availabilitySlot.until = availabilitySlot.until!!.removeSeconds()
        } else {
            isOpenEnded = true
        }
        // A null from or until leaves the previous clone in place. A null until makes the max
        // label show the open-ended text.
        if (availabilitySlot.from != null) {
            availableFromCalendar = availabilitySlot.from!!.clone() as Calendar
        }
        if (availabilitySlot.until != null) {
            availableUntilCalendar = availabilitySlot.until!!.clone() as Calendar
        }
        availableSlot = availabilitySlot
        minAvailableDateView?.text = String.format("%s\n%s",
                PrintHelper.getShortDateString(availableFromCalendar),
                PrintHelper.getTimeString(availableFromCalendar))

        if (availableUntilCalendar != null) {
            maxAvailableDateView?.text = String.format("%s\n%s",
                    PrintHelper.getShortDateString(availableUntilCalendar),
                    PrintHelper.getTimeString(availableUntilCalendar))
        } else {
            maxAvailableDateView?.text = getString(R.string.date_range_picker_open_ended_slot_label)
        }

        minAvailableDateView?.visibility = View.VISIBLE
        maxAvailableDateView?.visibility = View.VISIBLE
        // The subtitle shows either the open-ended label or the span between the slot bounds, for
        // example from 10:00 to 14:00 on the same day. When from is missing, the subtitle is left
        // unchanged.
        if (isOpenEnded) {
            availabilitySubtitle.text = getString(R.string.availability_calendar_open_ended_slot_label)
        } else {
            val from = availabilitySlot.from
            val until = availabilitySlot.until
            if (from != null && until != null) {
                availabilitySubtitle.text = PrintHelper.getTimeDifferenceString(context, from, until)
            }
        }

        statusAvailable.visibility = View.VISIBLE
        slotInfo.visibility = View.VISIBLE
        hideAvailableSlotLoading()
    }

    /**
     * Shows the generic empty-state error and hides every slot view. The retry button in
     * showPriceLoadingFailed treats a visible empty state as the sign to ask for availability
     * again.
     */
    fun onAvailabilityRequestFailed() {
        hideAvailableSlotLoading()
        emptyStateText.run {
            visibility = View.VISIBLE
            text = getString(R.string.common_error_empty_state_text)
        }

        hideAvailableSlot()
    }

    private fun hideAvailableSlotLoading() {
        availabilityLoadingSpinner.visibility = View.GONE
    }

    private fun showAvailableSlotLoading() {
        emptyStateText.visibility = View.GONE
        availabilityLoadingSpinner.visibility = View.VISIBLE
    }

    /**
     * Also hides the change-slot hint, so after a failure the block shows only the empty state.
     */
    private fun hideAvailableSlot() {
        minAvailableDateView?.visibility = View.GONE
        maxAvailableDateView?.visibility = View.GONE
        changeTimeSlot?.visibility = View.GONE
        statusAvailable.visibility = View.GONE

        slotInfo.visibility = View.GONE
    }

    /**
     * Does nothing when the fragment is not attached. Otherwise the spinner replaces any
     * empty-state text until the callback answers.
     */
    private fun findAvailableRange(bookingId: Int) {
        val activity = activity ?: return
        showAvailableSlotLoading()
        val api = Api.getInstance()
        api.getBookingAvailability(activity, bookingId, ChooseTimeRangeAvailableRangeCallback(activity, this))
    }

    /**
     * A missing calendar on either side counts as valid. Only a pickup strictly after the return
     * fails, so equal times pass.
     */
    private fun validateSelectedDates(): Boolean {
        if (selectedUntilCalendar == null) return true
        if (selectedFromCalendar == null) return true
        // The message and the pulsed view follow the side being edited. For example, with from
        // 14:00 and until 13:55 while editing until, the return-before-pickup error is shown and
        // the until box pulses.
        if (selectedFromCalendar!! > selectedUntilCalendar!!) {
            if (isHighlightOnUntil) {
                val reason = getString(R.string.date_range_picker_return_time_before_pickup_time_error)
                showFailureReason(reason)
                animateWithPulseEffect(selectedUntilView)
            } else {
                val reason = getString(R.string.date_range_picker_pickup_time_after_return_time_error)
                showFailureReason(reason)
                animateWithPulseEffect(selectedFromView)
            }
            return false
        }
        return true
    }

    /**
     * Scales the view up to 1.3 and back on both axes over 500 ms as a visual hint next to the
     * error.
     */
    private fun animateWithPulseEffect(view: View) {
        ViewAnimator.animate(view).scaleY(1f, 1.3f, 1f).scaleX(1f, 1.3f, 1f).duration(500).start()
    }

    private fun showFailureReason(reason: String) {
        ErrorHelper.onApiError(activity, reason)
    }

    private fun setRunningBookingMode() {
        selectUntilPart(false)
    }

    /**
     * Does nothing if until is already highlighted. "animated" is true for user taps and false for
     * the initial setup from onCreateView.
     */
    private fun selectUntilPart(animated: Boolean) {
        if (!isHighlightOnUntil) {
            isHighlightOnUntil = true
            if (animated) {
                // Example: a frame 300 px wide with an 8 px margin slides 316 px. It moves from
                // the left half to 0→316, or back into its constraint position from -316→0 when
                // defaultOnUntilMode laid it out on the right.
                val width = highlightFrame.width + 2 * highlightFrameMargin
                var fromX = 0f
                var toX = 0f
                if (defaultOnUntilMode) {
                    fromX = (-width).toFloat()
                } else {
                    toX = width.toFloat()
                }
                ViewAnimator.animate(highlightFrame).translationX(fromX, toX).duration(300).andAnimate(fromFrame).alpha(1f, 0.5f).duration(300).andAnimate(untilFrame).alpha(0.5f, 1f).duration(300).start()
            } else {
                // Without animation the frame is re-anchored to the right half, between the center
                // guideline and the time frame's right edge, with 2 dp margins on each side. This
                // is why later slides in defaultOnUntilMode use negative offsets.
                val density = resources.displayMetrics.density
                val constraintSet = ConstraintSet()
                constraintSet.clone(constraintLayout)
                constraintSet.connect(R.id.highlight, ConstraintSet.LEFT, R.id.guideline_center, ConstraintSet.RIGHT,
                        (2 * density).toInt())
                constraintSet.connect(R.id.highlight, ConstraintSet.RIGHT, R.id.time_frame, ConstraintSet.RIGHT,
                        (2 * density).toInt())
                constraintSet.connect(R.id.highlight, ConstraintSet.TOP, R.id.time_frame, ConstraintSet.TOP,
                        (2 * density).toInt())
                constraintSet.connect(R.id.highlight, ConstraintSet.BOTTOM, R.id.time_frame, ConstraintSet.BOTTOM,
                        (2 * density).toInt())
                constraintSet.applyTo(constraintLayout)

                fromFrame?.alpha = 0.5f
                untilFrame?.alpha = 1f
            }
            // Moves the picker to the return time. Only the initial, non-animated switch also
            // makes it the default date, replacing the from date set in onCreateView.
            selectedUntilCalendar?.let {
                dateTimePicker?.selectDate(it)
                if (!animated) {
                    dateTimePicker?.setDefaultDate(selectedUntilCalendar?.time)
                }
            }
        }
    }

    private fun selectFromPart() {
        // Ignored while already on from, and always ignored in disableFromMode.
        if (isHighlightOnUntil && !disableFromMode) {
            isHighlightOnUntil = false
            val width = highlightFrame.width + 2 * highlightFrameMargin
            // Reverses selectUntilPart's slide: from width back to 0 normally, or from 0 to -width
            // when the frame's constraint position is the right half.
            var fromX = width.toFloat()
            var toX = 0f
            if (defaultOnUntilMode) {
                fromX = 0f
                toX = (-width).toFloat()
            }
            ViewAnimator.animate(highlightFrame).translationX(fromX, toX).duration(300).andAnimate(untilFrame).alpha(1f, 0.5f).duration(300).andAnimate(fromFrame).alpha(0.5f, 1f).duration(300).start()
            selectedFromCalendar?.let {
                dateTimePicker?.selectDate(it)
            }
        }
    }

    /**
     * Runs on every picker change, including ones caused by selectDate. It writes into whichever
     * side is highlighted.
     */
    override fun onDateChanged(displayed: String, date: Date) {
        val calendar = GregorianCalendar()
        calendar.time = date

        // Times are stored at whole minutes, matching the 5-minute picker steps and the
        // seconds-free slot end.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        if (isHighlightOnUntil) {
            // If the targeted calendar is null nothing is stored, but the label still shows the
            // picked time.
            selectedUntilCalendar?.time = calendar.time
            selectedUntilView.text = String.format("%s\n%s",
                    PrintHelper.getDateString(calendar),
                    PrintHelper.getTimeString(calendar))
        } else {
            selectedFromCalendar?.time = calendar.time
            selectedFromView.text = String.format("%s\n%s",
                    PrintHelper.getDateString(calendar),
                    PrintHelper.getTimeString(calendar))
        }

        // One preview request per change. Responses can arrive out of order, which is why both
        // callbacks compare against the current selection.
        if (isPricingNeeded) {
            showPricingPreview(selectedFromCalendar, selectedUntilCalendar)
        }
    }

    private fun showPricingPreview(from: Calendar?, until: Calendar?) {
        val activity = activity ?: return
        showPriceLoading()
        val api = Api.getInstance()
        val paramsBuilder = Api.ParamsForGetBookingPreviewBuilder()
        paramsBuilder.setFrom(from)
        paramsBuilder.setUntil(until)
        // Uses bookingId, so previews refer to the booking this fragment was created for.
        api.getBookingPreview(activity, bookingId, paramsBuilder, object : BasicCallback<Booking>(activity) {
            override fun success(booking: Booking) {
                super.success(booking)
                // The price is applied only when the preview's range equals the current selection,
                // so a late reply for an earlier picker position cannot overwrite it. The spinner
                // is hidden either way.
                if (selectedFromCalendar != null &&
                        booking.from != null &&
                        booking.from!!.isSameDateTime(selectedFromCalendar!!) &&
                        selectedUntilCalendar != null &&
                        booking.until != null &&
                        booking.until!!.isSameDateTime(selectedUntilCalendar!!)
                ) {
                    latestPricing = booking.pricing
                    priceText.text = booking.pricing?.totalToPay?.formatted
                }
                hidePriceLoading(true)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                // A failure counts only when its request range still equals the selection; a stale
                // failure is ignored and leaves the spinner to the newer request. Only
                // NO_CONNECTION opens the retry dialog; any counted failure shows the inline
                // failure message.
                if (selectedFromCalendar != null &&
                        paramsBuilder.from != null &&
                        paramsBuilder.from!!.isSameDateTime(selectedFromCalendar!!) &&
                        selectedUntilCalendar != null &&
                        paramsBuilder.until != null &&
                        paramsBuilder.until!!.isSameDateTime(selectedUntilCalendar!!)
                ) {
                    if (error == Callback.Error.NO_CONNECTION) {
                        showPriceLoadingFailed()
                    }
                    hidePriceLoading(false)
                }
            }
        })
    }

    /**
     * Skipped if the activity is gone or finishing. The dialog cannot be cancelled, so the user
     * must retry or leave.
     */
    fun showPriceLoadingFailed() {
        val activity = activity ?: return
        if (activity.isFinishing) return
        val builder = MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
        builder.setTitle(getString(R.string.common_error_failure_error))
        builder.setMessage(getString(R.string.common_error_no_connection_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_retry)
                ) { _, _ ->
                    if (emptyStateText.visibility == View.VISIBLE) {
                        findAvailableRange(bookingId)
                    }
                    showPricingPreview(selectedFromCalendar, selectedUntilCalendar)
                }.setNegativeButton(getString(R.string.common_cancel)
                ) { _, _ -> listener?.onFinish() }
        val alert = builder.create()
        alert.show()
    }

    private fun showPriceLoading() {
        priceLoading.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the pricing row's space, so the layout does not jump
        // while loading.
        pricingLayout.visibility = View.INVISIBLE
        failureMessage.visibility = View.GONE
    }

    fun hidePriceLoading(isSuccess: Boolean) {
        priceLoading.visibility = View.GONE
        if (isSuccess) {
            pricingLayout.visibility = View.VISIBLE
        } else {
            // On failure the pricing row stays invisible and the failure text takes its place.
            failureMessage.visibility = View.VISIBLE
        }
    }

    /**
     * Interface for the communication with the parent component
     */
    interface ChooseTimeRangeListener {
        /**
         * Called from the continue button when opened without a calendar, with dates that passed
         * validation or had a null side.
         */
        fun onSetResultsAndFinish(selectedFromCalendar: Calendar?, selectedUntilCalendar: Calendar?)
        /**
         * Receives a result code such as ChooseTimeRangeModalActivity.CHANGE_SLOT_RESULT.
         */
        fun onSetResult(result: Int)
        fun onFinish()
        /**
         * Receives the most recent pricing, which is either the one passed in or the last matching
         * preview.
         */
        fun onPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean)
    }

    companion object {
        /**
         * Sets every field directly on the new instance, so the values must be in place before
         * onCreateView runs. The same calendar objects are kept and edited in place.
         */
        fun newInstance(selectedFromCalendar: Calendar?,
                        selectedUntilCalendar: Calendar?,
                        disableFromMode: Boolean,
                        defaultOnUntilMode: Boolean,
                        bookingId: Int, carId: Int,
                        isPrivate: Boolean, availableSlot: AvailabilitySlot?,
                        isOpenedWithoutCalendar: Boolean,
                        isVehicleClass: Boolean,
                        isOpenedAutomatically: Boolean,
                        isStaticRange: Boolean,
                        latestPricing: Pricing?,
                        listener: ChooseTimeRangeListener): ChooseTimeRangeFragment {
            val chooseTimeRangeFragment = ChooseTimeRangeFragment()
            chooseTimeRangeFragment.listener = listener
            chooseTimeRangeFragment.selectedFromCalendar = selectedFromCalendar
            chooseTimeRangeFragment.selectedUntilCalendar = selectedUntilCalendar
            // a copy, since the selected until calendar is changed in place while picking
            chooseTimeRangeFragment.originalSelectedUntilCalendar = chooseTimeRangeFragment.selectedUntilCalendar?.clone() as Calendar?
            chooseTimeRangeFragment.disableFromMode = disableFromMode
            chooseTimeRangeFragment.defaultOnUntilMode = defaultOnUntilMode
            chooseTimeRangeFragment.bookingId = bookingId
            chooseTimeRangeFragment.carId = carId
            chooseTimeRangeFragment.isPrivate = isPrivate
            chooseTimeRangeFragment.availableSlot = availableSlot
            chooseTimeRangeFragment.isOpenedWithoutCalendar = isOpenedWithoutCalendar
            chooseTimeRangeFragment.isVehicleClass = isVehicleClass
            chooseTimeRangeFragment.isOpenedAutomatically = isOpenedAutomatically
            chooseTimeRangeFragment.isStaticRange = isStaticRange
            // A non-null pricing here is what turns on preview requests for every picker change.
            chooseTimeRangeFragment.latestPricing = latestPricing
            return chooseTimeRangeFragment
        }
    }
}
