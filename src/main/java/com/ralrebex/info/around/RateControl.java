package com.ralrebex.info.around;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Probe timeout for the subnet scan, fitted to the round trip of one reachable host.
 */
public class RateControl {
    private static final String TAG = "RateControl";

    private static final int DEFAULT_RATE = 500;
    private static final int MIN_RATE = 100;
    private static final int MAX_RATE = 2000;
    // the timeout allows this many round trips
    private static final int RATE_MULT = 5;

    /** address of a reachable host to measure against */
    public String indicator;
    /** probe timeout in ms */
    public int rate = DEFAULT_RATE;

    /**
     * Measures the round trip to indicator and sets rate from it. Blocks up to the current rate.
     */
    public void adaptRate() {
        if (indicator == null) {
            return;
        }
        try {
            long start = SystemClock.elapsedRealtime();
            if (InetAddress.getByName(indicator).isReachable(rate)) {
                long spent = SystemClock.elapsedRealtime() - start;
                rate = (int) Math.max(MIN_RATE, Math.min(MAX_RATE, spent * RATE_MULT));
                Log.d(TAG, "rate = " + rate + " from " + indicator);
            }
        } catch (IOException e) {
            Log.w(TAG, "adaptRate: " + e.getMessage());
        }
    }
}
