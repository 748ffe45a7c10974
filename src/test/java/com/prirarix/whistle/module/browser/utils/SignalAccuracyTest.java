/*
 * Checks SignalAccuracy's distance estimate from a signal reading and a reference power, and the
 * level buckets used for distances.
 */
package com.prirarix.whistle.module.browser.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignalAccuracyTest {

	@Test
	public void distanceAndLevel() {
		// A reading of 0 gives -1, which maps to level 0.
		assertEquals(-1.0, SignalAccuracy.calculateAccuracy(0, -59), 0);
		// Ratio -40 / -80 = 0.5 is below 1, so the result is 0.5^10.
		assertEquals(Math.pow(0.5, 10), SignalAccuracy.calculateAccuracy(-40, -80), 1e-12);
		// Ratio 2 takes the curve branch, 0.89976 × 2^7.7095 + 0.111.
		assertEquals(0.89976 * Math.pow(2, 7.7095) + 0.111, SignalAccuracy.calculateAccuracy(-80, -40), 1e-9);
		assertEquals(0, SignalAccuracy.accuracyLevel(-1.0));
		// Level 1 below 0.5, level 2 from 0.5 up to 4, and level 3 above 4.
		assertEquals(1, SignalAccuracy.accuracyLevel(0.49));
		assertEquals(2, SignalAccuracy.accuracyLevel(0.5));
		assertEquals(2, SignalAccuracy.accuracyLevel(4.0));
		assertEquals(3, SignalAccuracy.accuracyLevel(4.01));
	}
}
