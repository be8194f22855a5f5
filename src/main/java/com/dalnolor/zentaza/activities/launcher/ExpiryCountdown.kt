/*
 * Shows the remaining time as HH:MM:SS in a TextView, updating every second, and clears the text
 * when the time runs out.
 */
package com.dalnolor.zentaza.activities.launcher

import android.os.CountDownTimer
import android.widget.TextView

class ExpiryCountdown(millis: Long, private val view: TextView) :
    CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        try {
            // For 3,725,000 ms: 3725 % 60 = 5 s, 62 % 60 = 2 min and 1 h, giving "01:02:05"; hours
            // wrap at 24.
            val seconds = String.format("%02d", millisUntilFinished / 1000 % 60)
            val minutes = String.format("%02d", millisUntilFinished / (1000 * 60) % 60)
            val hours = String.format("%02d", millisUntilFinished / (1000 * 60 * 60) % 24)
            view.text = hours + ":" + minutes + ":" + seconds

        } catch (ignored: Exception) {

        }
    }

    override fun onFinish() {
        view.text = ""
    }
}
