package com.brivato.fumanfamilyelectronic.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;

/**
 * Counts 60 seconds down on a verification-code button from its construction on: the button shows
 * the seconds left and can't be tapped, then asks for a code again.
 */
public class TimeCountUtils extends CountDownTimer {
    private final TextView button;

    public TimeCountUtils(TextView button) {
        // 60 000 ms in 1 000 ms ticks; 59 999 ms left shows "59s".
        super(60000, 1000);
        this.button = button;
        // Constructing one is what starts the wait.
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so taps stay off until onFinish.
        button.setClickable(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(R.string.getverificationnumber);
        button.setClickable(true);
    }
}
