/*
 * Shows a bottom popup for an image, offering save to album, QR code recognition and cancel. The
 * image comes either as a ready bitmap or as a URL, which show resolves through ImageCache or, on
 * a cache miss, ImageLoader. Every finished or failed load sets bitmap or loadFailed and sends the
 * BC_LOAD_FINISH broadcast. Each loaded bitmap is scanned on a QrDecodeThread whose handler stores
 * decodeResult and reveals the QR row if the popup is up. A save tapped before loading ends shows
 * a loading dialog and leaves receiver to finish the save when BC_LOAD_FINISH arrives.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.ImageCache;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.qrcode.decoding.QrDecodeThread;
import com.prirarix.whistle.module.qrcode.decoding.QrResultHandler;

public class QrImagePopup {

    static final String TAG = QrImagePopup.class.getSimpleName();
    /** 二维码解码结果 */
    public Result decodeResult;
    Bitmap bitmap;
    /**
     * Set when the image could not be obtained, so a save reports failure instead of waiting.
     */
    boolean loadFailed;
    private PopupWindow popupWindow;
    /** 识别出二维码后显示的区域 */
    private View qrCodeView;
    private Dialog progressDialog;
    private Activity activity;
    String imageUrl;

    /**
     * URL mode: bitmap stays null until show loads it.
     */
    public QrImagePopup(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        bitmap = null;
        loadFailed = false;
    }

    /**
     * Bitmap mode: imageUrl stays null, so show decodes this bitmap directly and sends no
     * BC_LOAD_FINISH.
     */
    public QrImagePopup(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
        loadFailed = false;
    }

    /**
     * Decoding runs on its own thread; the overridden handleResult reveals the QR row only when
     * the popup and the row exist and the popup is showing, so a result that arrives earlier is
     * only stored.
     */
    final void decodeQrCode(Bitmap bitmap) {

        QrDecodeThread decodeThread = new QrDecodeThread(bitmap);
        QrDecodeOptions options = new QrDecodeOptions();
        options.resultHandler = new QrResultHandler(activity) {

            @Override
            public void handleResult(Result result) {
                decodeResult = result;
                if (popupWindow != null && popupWindow.isShowing() && qrCodeView != null) {
                    qrCodeView.setVisibility(View.VISIBLE);
                }
            }
        };
        decodeThread.options = options;
        decodeThread.start();
    }

    public final void show() {
        if (TextUtils.isEmpty(imageUrl)) {
            decodeQrCode(bitmap);
        } else {
            // Cached bytes are decoded on the calling thread; BitmapFactory returns null for bytes
            // it cannot decode, and that counts as a failed load.
            ImageCache cache = ImageCache.get(imageUrl);
            if (cache == null) {
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        LogUtils.i(TAG, "image loader failed --> " + imageUrl);
                        loadFailed = true;
                        // The broadcast wakes receiver if a save is waiting.
                        BroadcastHelper.sendBroadcast("BC_LOAD_FINISH");
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        LogUtils.i(TAG, "image loader complete --> " + imageUrl);
                        bitmap = arg2;
                        decodeQrCode(bitmap);
                        BroadcastHelper.sendBroadcast("BC_LOAD_FINISH");
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            } else {
                byte[] data = cache.data;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    loadFailed = true;
                } else {
                    decodeQrCode(bitmap);
                }
                BroadcastHelper.sendBroadcast("BC_LOAD_FINISH");
            }
        }
        // The popup is built after loading or decoding has started, so for a cached image or a
        // given bitmap qrCodeView may still be null when the decode result arrives.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.popup_inner_browser_image, null);
        qrCodeView = view.findViewById(R.id.ll_popup_image_qr_code);
        view.findViewById(R.id.btn_popup_save_img).setOnClickListener(
                new ContinuousClickListener(500) {
                    @Override
                    public void onContinuousClick(View paramView) {
                        // Three cases: save a loaded bitmap now, report an earlier failure, or
                        // wait for BC_LOAD_FINISH behind a loading dialog.
                        if (bitmap != null) {
                            Bitmap localBitmap = bitmap;
                            // insertImage returns null when the image could not be added to the
                            // media store, which selects the failure toast.
                            String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                    localBitmap, "", "");
                            LogUtils.i(TAG, "save to album finish --> " + imageUrl);
                            if (saved == null) {
                                ToastHelper.showRes(activity, R.string.image_copy_failure);
                            } else {
                                ToastHelper.show(activity.getString(
                                        R.string.image_copy, "系统相册"));
                            }
                            BroadcastHelper.unregisterReceiver(receiver);
                        } else if (loadFailed) {
                            ToastHelper.showRes(activity, R.string.image_copy_failure);
                        } else {
                            progressDialog = WhistleUtils.showLoadingDialog(activity, "", true);
                            // receiver does the save later; the popup closes now in every case.
                            BroadcastHelper.registerReceiver("BC_LOAD_FINISH", receiver);
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
        view.findViewById(R.id.btn_decode_qr_code).setOnClickListener(
                new ContinuousClickListener(500) {
                    @Override
                    public void onContinuousClick(View paramView) {
                        QrResultHandler resultHandler = new QrResultHandler(activity);
                        resultHandler.handleResult(decodeResult);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
        view.findViewById(R.id.btn_popup_img_cancel).setOnClickListener(
                new ContinuousClickListener(500) {
                    @Override
                    public void onContinuousClick(View paramView) {
                        // Stops the shared ImageLoader's pending work and drops any waiting
                        // receiver before closing.
                        ImageLoader.getInstance().stop();

                        BroadcastHelper.unregisterReceiver(receiver);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
        // Full-screen (-1 is MATCH_PARENT), not focusable, and anchored at the bottom (80 is
        // Gravity.BOTTOM).
        popupWindow = new PopupWindow(view, -1, -1, true);
        popupWindow.setFocusable(false);
        popupWindow.showAtLocation(view, 80, 0, 0);
    }

    /**
     * Completes a save deferred by the save button, using the same three cases, and unregisters
     * itself once the image is saved or known to have failed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bitmap != null) {
                Bitmap localBitmap = bitmap;
                String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), localBitmap, "",
                        "");
                LogUtils.i(TAG, "save to album finish --> " + imageUrl);
                if (saved == null) {
                    ToastHelper.showRes(activity, R.string.image_copy_failure);
                } else {
                    ToastHelper.show(activity.getString(
                            R.string.image_copy, "系统相册"));
                }
                BroadcastHelper.unregisterReceiver(this);
            } else if (loadFailed) {
                ToastHelper.showRes(activity, R.string.image_copy_failure);
                BroadcastHelper.unregisterReceiver(this);
            } else {
                progressDialog = WhistleUtils.showLoadingDialog(activity, "", true);
                BroadcastHelper.registerReceiver("BC_LOAD_FINISH", this);
            }
            // Closes the loading dialog opened while waiting.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
}
