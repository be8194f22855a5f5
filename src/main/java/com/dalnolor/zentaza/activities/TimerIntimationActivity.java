/*
 * Shows a countdown of the seconds left, taken from extra_time_left_in_seconds and defaulting to
 * 30. The screen closes when about one second remains, when it is paused, or when close is tapped.
 * Back is ignored.
 */
package com.dalnolor.zentaza.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.dalnolor.zentaza.R;

public class TimerIntimationActivity extends androidx.appcompat.app.AppCompatActivity {

    private long timeLeftSeconds = 30;
    private TextView secondsText;
    private  CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_intimation);
        secondsText=(TextView) findViewById(R.id.timer_intimation_txt_seconds);
        // When the intent lacks the extra, the default of 30 seconds is kept.
        timeLeftSeconds= getIntent().getLongExtra("extra_time_left_in_seconds",timeLeftSeconds);

    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    public void closeClicked(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing without already finishing cancels the timer and closes the screen, so it never
        // stays behind the user's next app.
        if (isFinishing()==false){
            countDownTimer.cancel();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new timer is built on every resume, with 500 ms ticks. For example, 30 seconds becomes
        // 30000 ms.
        countDownTimer=new CountDownTimer(timeLeftSeconds*1000,500){

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the value; for example, 29600 ms displays as 29.
                secondsText.setText(getString(R.string.timer_intimation_txt_seconds,millisUntilFinished/1000));
                // Closes on the first tick with 1000 ms or less remaining, so the screen finishes
                // about one second before the timer itself ends. For that reason onFinish is left
                // empty.
                if(millisUntilFinished<=1000){
                    countDownTimer.cancel();
                    finish();

                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();

    }
}
