/*
 * QrDecodeThread posts decoded results to handleResult on the main thread. The activity passed in
 * is kept for both the URL opener and the dialog, and subclasses can also reach it.
 */
package com.prirarix.whistle.module.qrcode.decoding;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.zxing.Result;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Acts on a decoded QR code: a web address opens in the in-app browser, other text is shown.
 */
public class QrResultHandler {

    protected final Activity activity;

    public QrResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(Result result) {
        if (result == null) {
            return;
        }
        String text = result.getText();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            WhistleUtils.openUrl(activity, text);
        } else {
            new AlertDialog.Builder(activity).setMessage(text)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
