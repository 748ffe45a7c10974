/*
 * Carries one public handler field, unset until a caller assigns it.
 */
package com.prirarix.whistle.module.browser.view;

import com.prirarix.whistle.module.qrcode.decoding.QrResultHandler;

/**
 * What a QrDecodeThread does with a decoded result.
 */
public class QrDecodeOptions {
	public QrResultHandler resultHandler;
}
