/*
 * Collects a daily device limit, a per-app limit, a daily start time and an allowed-usage window
 * during onboarding, then moves to the next step. onViewCreated wires two half-hour SeekBars whose
 * listeners keep the app limit at or below the device limit and refresh the labels, the
 * remaining-time text and a recommendation badge. The saved usage total and package set come from
 * default SharedPreferences through the companion, which also holds the matching save methods
 * under the same keys. The launch button turns bar progress into hours and minutes, runs
 * updateUsageTimes on a background thread and enqueues the schedule worker with the slider values.
 * finishSetup then either advances at once or goes through the payment step.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.RangeSlider
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.scheduler.calendar.AllowedUsageScheduleWorker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Onboarding step that sets a daily device limit, a per-app limit and an allowed-hours window. The
 * view fields go through requireView(), so they work only after onCreateView has returned.
 */
class OnboardingTimeLimitFragment : Fragment() {

    /**
     * Filled from the saved package set in onViewCreated and handed to updateUsageTimes when
     * launch is tapped.
     */
    private var selectedPackages = ArrayList<String>()
    /**
     * Saved usage total in milliseconds. updateNoteText raises it to at least 108,000,000 (1,800
     * minutes), and updateRemainingTime subtracts a week of the device limit from it.
     */
    private var usageTime: Long = 0

    /**
     * -1 in either start field means no start time, and updateStartTimeText then shows the
     * rate_never string.
     */
    private var startHour: Int = -1
    private var startMinute: Int = -1

    // Bars/labels
    private val deviceLimitBar: SeekBar get() = requireView().findViewById(R.id.deviceLimit)
    private val appLimitBar: SeekBar get() = requireView().findViewById(R.id.appTimeLimit)
    private val deviceLimitLabel: TextView get() = requireView().findViewById(R.id.textView18)
    private val appLimitLabel: TextView get() = requireView().findViewById(R.id.textView21)
    private val remainingLabel: TextView get() = requireView().findViewById(R.id.saveTime)

    // Start time
    private val startTimeButton: TextView get() = requireView().findViewById(R.id.dailyStartTimeButton)

    // Allowed usage hours range slider
    private val rangeSlider: RangeSlider get() = requireView().findViewById(R.id.allowedUsageRangeSlider)
    private val rangeDescription: TextView get() = requireView().findViewById(R.id.allowedUsageRangeDescription)
    private val unrestrictedButton: MaterialButton get() = requireView().findViewById(R.id.allowedUsageUnrestrictedButton)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_time_limit, container, false)

        view.findViewById<View>(R.id.launch).setOnClickListener {
            // Each progress step is half an hour: progress 5 gives 5 / 2 = 2 hours, and the odd
            // remainder adds 30 minutes, so 2h 30m.
            val appH = appLimitBar.progress / 2
            val appM = if (appLimitBar.progress % 2 == 0) 0 else 30
            val devH = deviceLimitBar.progress / 2
            val devM = if (deviceLimitBar.progress % 2 == 0) 0 else 30

            // Only the application context goes to the background task, so the work does not hold
            // the fragment's view or activity.
            val appContext = it.context.applicationContext
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                updateUsageTimes(
                    appContext,
                    selectedPackages,
                    appH,
                    appM,
                    devH,
                    devM
                )
            }
            // shutdown lets the queued task finish and then ends the thread; without it the
            // single-thread executor would keep its thread alive.
            executor.shutdown()

            // This local startHour shadows the field and leaves it unchanged. The two values are
            // the slider's half-hour indices, 0 to 47.
            val startHour = rangeSlider.values[0].toInt()
            val endHour = rangeSlider.values[1].toInt()
            AllowedUsageScheduleWorker.enqueue(
                it.context.applicationContext,
                startHour,
                endHour,
            )

            OnboardingNavigator.trackEvent(it.context, "OnbV3S04SetLimit")
            // finishSetup runs right after enqueue, without waiting for updateUsageTimes to
            // finish.
            finishSetup()
        }

        view.findViewById<View>(R.id.skip).setOnClickListener {
            OnboardingNavigator.trackEvent(it.context, "OnbV3S04NoLimit")
            finishSetup()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bar listeners
        deviceLimitBar.setOnSeekBarChangeListener(deviceLimitListener)
        // Each bar getter calls findViewById on every access, so this wiring needs the view that
        // onCreateView has already returned.
        appLimitBar.setOnSeekBarChangeListener(appLimitListener)

        // Initialize start time to the current hour, minutes snapped to 0 or 30
        val calendar = Calendar.getInstance()
        startHour = calendar.get(Calendar.HOUR_OF_DAY)
        // Minutes up to and including 30 snap to 0, and later minutes snap to 30: 10:30 gives
        // 10:00 and 10:45 gives 10:30.
        startMinute = if (calendar.get(Calendar.MINUTE) <= 30) 0 else 30
        updateStartTimeText()
        startTimeButton.setOnClickListener {
            Utility.logEvent("dailyTimeUpdate")
            val dialog = TimePickerDialogFragment()
            // The -1 fallbacks reopen the picker at the current time after the user has chosen
            // never.
            dialog.setHour(if (startHour == -1) calendar.get(Calendar.HOUR_OF_DAY) else startHour)
            dialog.setMinute(if (startMinute == -1) (if (calendar.get(Calendar.MINUTE) <= 30) 0 else 30) else startMinute)
            dialog.setListener { _, h, m ->
                if (h != -1 && m != -1) {
                    Utility.logEvent("dailyTimeChanged")
                } else {
                    Utility.logEvent("dailyTimeNever")
                }
                // The picker can report -1 for hour and minute. Storing them as they are makes
                // updateStartTimeText show never.
                startHour = h; startMinute = m; updateStartTimeText()
            }
            dialog.show(parentFragmentManager, "TimePicker")
        }

        // Load saved settings and apply defaults
        usageTime = loadUsageTime(view.context)
        selectedPackages.addAll(loadPackages(view.context))
        updateNoteText(view)

        // Progress 6 is 3 hours. When this changes the value, deviceLimitListener fires and fills
        // the labels, the remaining time and the recommendation badge.
        deviceLimitBar.progress = 6

        // Initialize allowed usage hours range slider based on current time.
        val currentHalfHour =
            calendar.get(Calendar.HOUR_OF_DAY) * 2 + if (calendar.get(Calendar.MINUTE) >= 30) 1 else 0
        // Indices count half hours from midnight, so 14 is 7:00 AM and 42 is 9:00 PM. At 15:40 the
        // index is 31, so the window defaults to 7:00 AM to 9:00 PM; at 23:10 it is 46, so the
        // full 0..47 range is used.
        val defaultRange = if (currentHalfHour in 14..42) {
            listOf(14f, 42f)
        } else {
            listOf(0f, 47f)
        }
        rangeSlider.values = defaultRange
        updateRangeDescription()

        rangeSlider.addOnChangeListener { _, _, _ ->
            updateRangeDescription()
        }
        rangeSlider.setLabelFormatter { value ->
            formatTime(value.toInt())
        }
        unrestrictedButton.setOnClickListener {
            // The pair 0 and 47 is the case updateRangeDescription reports as unrestricted.
            rangeSlider.values = listOf(0f, 47f)
        }
    }

    private fun updateLabels() {
        val deviceH = deviceLimitBar.progress / 2
        val appH = appLimitBar.progress / 2
        deviceLimitLabel.text = "${deviceH}h ${if (deviceLimitBar.progress % 2 == 0) "" else "30m"}"
        appLimitLabel.text = "${appH}h ${if (appLimitBar.progress % 2 == 0) "" else "30m"}"

        // Progress 6 (3h) or less counts as within the recommendation.
        updateRecommendation(deviceLimitBar.progress <= 6)
    }

    private fun updateRemainingTime() {
        val progress = deviceLimitBar.progress
        val hours = progress / 2
        val minutes = if (progress % 2 == 0) 0 else 30
        val deviceTime = hours * 60 + minutes
        // Compares a week of the device limit with the saved total. With the floored 1,800 minutes
        // and progress 6, 1,800 - 180 * 7 = 540, shown as 9h in the accent color.
        val remainingMinutes = millisToMinutes(usageTime) - (deviceTime * 7)
        remainingLabel.text = formatMinutes(remainingMinutes)
        setLabelColor(remainingLabel, remainingMinutes >= 0)
    }

    private fun updateNoteText(view: View) {
        val label = view.findViewById<TextView>(R.id.textView14)
        val msg: String
        // Totals up to 108,000,000 ms are raised to that value and use note_3. Larger totals keep
        // their value and use note_1, and both notes show the total through formatMinutes.
        if (usageTime <= 108000000) {
            usageTime = 108_000_000
            msg = getString(R.string.app_selection_note_3, formatMinutes(millisToMinutes(usageTime)))
        } else {
            msg = getString(R.string.app_selection_note_1, formatMinutes(millisToMinutes(usageTime)))
        }
        @Suppress("DEPRECATION")
        val spanned: Spanned = Html.fromHtml(msg)
        label.text = spanned
    }

    private fun millisToMinutes(millis: Long): Int {
        // toInt truncates toward zero and drops any partial minute: 90,500 ms gives 1.
        return (millis * (1.0 / (1000 * 60))).toInt()
    }

    private fun formatMinutes(minutes: Int): String {
        // Negative input keeps its sign in both parts: -90 gives -1h -30m.
        val min = minutes % 60
        val hour = minutes / 60
        return if (min == 0) "${hour}h" else "${hour}h ${min}m"
    }

    private fun setLabelColor(label: TextView, ok: Boolean) {
        if (ok) {
            label.setTextColor(ContextCompat.getColor(label.context, R.color.button_accent))
        } else {
            label.setTextColor(ContextCompat.getColor(label.context, R.color.color_error))
        }
    }

    private fun updateRecommendation(ok: Boolean) {
        val imageView = requireView().findViewById<ImageView>(R.id.icon_recommend)
        val textView = requireView().findViewById<TextView>(R.id.textView20)
        if (ok) {
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.thumb_up_24px))
            imageView.background = ContextCompat.getDrawable(requireContext(), R.drawable.oval_bg_success)
            textView.text = getString(R.string.note_pst_limit_ok)
            setLabelColor(textView, true)
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.thumb_down_24px))
            imageView.background = ContextCompat.getDrawable(requireContext(), R.drawable.oval_bg_error)
            textView.text = getString(R.string.note_pst_limit_nok)
            setLabelColor(textView, false)
        }
    }

    private fun updateStartTimeText() {
        if (startHour == -1 || startMinute == -1) {
            startTimeButton.text = getString(R.string.rate_never)
        } else {
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, startHour)
            cal.set(Calendar.MINUTE, startMinute)
            startTimeButton.text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(cal.time)
        }
    }

    private fun updateRangeDescription() {
        val start = rangeSlider.values[0].toInt()
        val end = rangeSlider.values[1].toInt()

        // Only the exact pair 0 and 47 counts as unrestricted; 0 and 46 still uses the formatted
        // range.
        val message = if (start == 0 && end == 47) {
            getString(R.string.allowed_usage_hours_description_unrestricted)
        } else {
            getString(
                R.string.allowed_usage_hours_description_format,
                formatTime(start),
                formatTime(end)
            )
        }

        @Suppress("DEPRECATION")
        rangeDescription.text = Html.fromHtml(message)
    }

    /**
     * Maps a half-hour index to clock text: 47 gives hour 23 and minute 30, shown as 11:30 PM in
     * the default locale.
     */
    private fun formatTime(halfHourIndex: Int): String {
        val cal = Calendar.getInstance()
        val hour = halfHourIndex / 2
        val minute = if (halfHourIndex % 2 == 0) 0 else 30
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return SimpleDateFormat("h:mm a", Locale.getDefault()).format(cal.time)
    }

    private fun finishSetup() {
        // Does nothing if the host is not an OnboardingActivity.
        val activity = activity as? OnboardingActivity ?: return
        // A licensed user advances at once. Others go through finishOnboardingStep, which advances
        // only from inside the ensurePaymentThen callback.
        if (Utility.isLicensed(requireContext())) {
            OnboardingNavigator.advance(activity)
            return
        }
        finishOnboardingStep()
    }

    private fun finishOnboardingStep() {
        val activity = activity as? OnboardingActivity ?: return
        activity.ensurePaymentThen {
            OnboardingNavigator.advance(activity)
        }
    }

    // 0.5h progress steps; the minimum is 1 (0.5h).
    private val deviceLimitListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Setting the bar's own progress re-enters this listener only when the value changes,
            // so a drag to 0 runs once more with 1 and then stops.
            deviceLimitBar.progress = maxOf(progress, 1)
            // Pulls the app bar down to the new device value and never below 1. If that changes
            // its progress, appLimitListener runs as well.
            appLimitBar.progress = maxOf(1, minOf(progress, appLimitBar.progress))
            updateRemainingTime()
            updateLabels()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    private val appLimitListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Caps the app limit at the device limit: with the device bar at 4, a drag to 7 leaves
            // the app bar at 4 (2h).
            appLimitBar.progress = maxOf(1, minOf(progress, deviceLimitBar.progress))
            updateLabels()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    companion object {
        fun loadUsageTime(context: Context): Long {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // 108,000,000 ms is the default when nothing is saved, the same floor that
            // updateNoteText applies.
            return prefs.getLong("onboarding_time_limit_usageTime", 108_000_000L)
        }

        fun loadPackages(context: Context): Set<String> {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The elvis operator covers a null return, so the result is empty when no set is
            // saved.
            return prefs.getStringSet("onboarding_time_limit_packages", emptySet()) ?: emptySet()
        }

        fun saveUsageTime(context: Context, usageTime: Long) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // apply writes in the background, under the same key that loadUsageTime reads.
            prefs.edit().putLong("onboarding_time_limit_usageTime", usageTime).apply()
        }

        fun savePackages(context: Context, packages: Set<String>) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putStringSet("onboarding_time_limit_packages", packages).apply()
        }
    }
}
