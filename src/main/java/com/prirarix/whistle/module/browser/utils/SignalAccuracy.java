/*
 * Turns a signal strength and a reference transmit power into a distance estimate, and sorts that
 * estimate into four levels.
 */
package com.prirarix.whistle.module.browser.utils;

import com.prirarix.whistle.common.utils.LogUtils;

public class SignalAccuracy {
    public final static String tag = SignalAccuracy.class.getSimpleName();
    private static final char[] chars = {};

    protected static double calculateAccuracy(final int rssi, final double txPower) {
        // An RSSI of 0 counts as no reading and returns -1, which accuracyLevel maps to level 0.
        if (rssi == 0) {
            return -1.0d;
        }
        LogUtils.log(tag, "calculating accuracy based on rssi of " + txPower);
        double result;
        final double ratio = rssi * 1.0d / txPower;
        // For example, rssi -60 with txPower -59 gives a ratio of about 1.017, so the curve
        // returns about 1.14 (level 2). rssi -50 gives a ratio of 0.847, and 0.847^10 is about
        // 0.19 (level 1).
        if (ratio < 1.0d) {
            result = Math.pow(ratio, 10);
        } else {
            final double accuracy = (0.89976d) * Math.pow(ratio, 7.7095d) + 0.111d;
            result = accuracy;
            LogUtils.log(tag, " avg rssi: " + txPower + " accuracy: " + accuracy);
        }

        return result;
    }

    // maps a distance value to one of four levels (0..3)
    protected static int accuracyLevel(final double proximityValue) {
        int result;
        if (proximityValue < 0) {
            result = 0;
        } else if (proximityValue < 0.5) {
            result = 1;
        } else if (proximityValue <= 4.0) {
            result = 2;
        } else {
            result = 3;
        }
        return result;
    }

}
