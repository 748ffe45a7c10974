/*
 * Robolectric test for the QR image popup: it saves the image, decodes a QR code, and handles a
 * failed or still loading image. qrBitmap renders real QR codes so decoding has something to find.
 * The test covers a popup built from a bitmap, one built from a missing file URL, and one built
 * with no bitmap that waits for a load-finished broadcast.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.prirarix.whistle.TestSupport.idleUntil;
import static com.prirarix.whistle.module.browser.view.InnerBrowserTest.popup;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrImagePopupTest {

	static Bitmap qrBitmap(String text) throws Exception {
		// Encodes a 200×200 module matrix; pixel i is at x = i % 200 and y = i / 200, opaque black
		// for set bits and white otherwise.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = matrix.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
		}
		return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void saveStatesAndQrRow() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String saved = activity.getString(R.string.image_copy, "系统相册");

		QrImagePopup loaded = new QrImagePopup(activity, qrBitmap("http://127.0.0.1:1/join"));
		loaded.show();
		View view = popup().getContentView();
		// The QR row appears only after decoding has found a code in the bitmap.
		idleUntil(() -> view.findViewById(R.id.ll_popup_image_qr_code).getVisibility() == View.VISIBLE);
		view.findViewById(R.id.btn_popup_save_img).performClick();
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());
		// A decoded URL opens InnerBrowser with the URL as its extra.
		view.findViewById(R.id.btn_decode_qr_code).performClick();
		assertEquals("http://127.0.0.1:1/join", shadowOf(activity).getNextStartedActivity().getStringExtra(InnerBrowser.EXTRA_URL));
		// A result that is not a URL is shown as the message of an alert dialog.
		loaded.decodeResult = new com.google.zxing.Result("room 101", null, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.findViewById(R.id.btn_decode_qr_code).performClick();
		assertEquals("room 101", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		QrImagePopup failed = new QrImagePopup(activity, "file:///none/missing.png");
		failed.show();
		// A missing file sets loadFailed, and saving then toasts the failure text.
		idleUntil(() -> failed.loadFailed);
		popup().getContentView().findViewById(R.id.btn_popup_save_img).performClick();
		assertEquals(activity.getString(R.string.image_copy_failure), ShadowToast.getTextOfLatestToast());

		// With no bitmap yet, saving shows a waiting dialog; once a bitmap is set and
		// "BC_LOAD_FINISH" is sent, the dialog closes and the image is saved.
		QrImagePopup loading = new QrImagePopup(activity, (Bitmap) null);
		loading.show();
		popup().getContentView().findViewById(R.id.btn_popup_save_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		loading.bitmap = qrBitmap("later");
		BroadcastHelper.sendBroadcast("BC_LOAD_FINISH");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
	}
}
