/*
 * A click listener that passes a click on to onClick() only when more than 500 ms have passed
 * since the last accepted click.
 */
package com.velvotro.project.uilibrary.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnAvoidDoulbeClickListener implements View.OnClickListener {

    private static final long DELAYED_TIME = 500;
    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        // lastTime moves only on accepted clicks. With clicks at 1000, 1300 and 1600 ms, the one
        // at 1300 is dropped and the one at 1600 passes.
        if (SystemClock.elapsedRealtime() - lastTime > DELAYED_TIME) {
            lastTime = SystemClock.elapsedRealtime();
            onClick();
        }

    }

    public abstract void onClick();
}
