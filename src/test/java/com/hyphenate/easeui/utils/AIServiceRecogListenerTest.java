/*
 * Checks how AIServiceRecogListener reports recognition failures to its RecogCallBack. Of three
 * onAsrFinishError calls, the pair (2, 2100) comes out as 1, while (2, 2001) and (3, 2100) both
 * come out as 0, in call order.
 */
package com.hyphenate.easeui.utils;

import static org.junit.Assert.assertEquals;

import com.prirarix.calendar.recog.RecogResult;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIServiceRecogListenerTest {

	@Test
	public void errorsMapToNetworkOrOther() {
		// Collects the reported error codes in arrival order, so the list's text can be compared
		// with the expected sequence.
		final List<Integer> codes = new ArrayList<>();
		AIServiceRecogListener listener = new AIServiceRecogListener(new AIServiceRecogListener.RecogCallBack() {
			public void onSuccessResult(String result) { }
			public void onVolumeChange(int volume) { }
			public void onErrorRecog(int errorCode) { codes.add(errorCode); }
		});
		RecogResult result = new RecogResult();
		listener.onAsrFinishError(2, 2100, "", "", result);
		listener.onAsrFinishError(2, 2001, "", "", result);
		listener.onAsrFinishError(3, 2100, "", "", result);
		assertEquals("[1, 0, 0]", codes.toString());
	}
}
