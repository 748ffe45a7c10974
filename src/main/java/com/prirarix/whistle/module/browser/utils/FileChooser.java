/*
 * Lets a page in the in-app browser pick images or files for upload and hands the result back
 * through a WebView ValueCallback. showFileChooser shows a two-option action sheet. The first
 * option runs the app's image picker in single or multi mode, and the second launches
 * AttachmentSelectActivity for a result. Each branch turns the chosen paths into Uris with
 * WhistleUtils.getFileUri and passes a single Uri, a Uri array or null to the callback. A static
 * flag shared by the options and the sheet's dismiss listener makes a plain close report null.
 */
package com.prirarix.whistle.module.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.fileselector.config.SelectorExtras;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.manager.ImagePickManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.widget.ActionSheetPopup;
import com.prirarix.whistle.module.browser.view.InnerBrowser;
import com.prirarix.whistle.module.notice.view.AttachmentSelectActivity;

import java.util.ArrayList;

/**
 * @des 网页中选择图片、文件上传
 */
public class FileChooser {
    private static final String tag = FileChooser.class.getSimpleName();
    private static WhistleApplication app = WhistleApplication.getInstance();

    /**
     * Shared across calls. It is reset at the start of each showFileChooser, set by whichever
     * option runs, and read by the dismiss listener, so closing the sheet without a choice still
     * answers the callback with null.
     */
    private static boolean clickHandled = false;

    /**
     * 选择网页上传文件
     *
     * @param browser      context
     * @param singleSelect 单选/多选
     * @param callback     返回 uris
     */
    public static void showFileChooser(final InnerBrowser browser, final ValueCallback callback,
                                       final boolean singleSelect) {
        // Built up front and reused by the file option; the extras tell the selector which class
        // called it and whether only one item may be chosen.
        final Intent intent = new Intent(browser, AttachmentSelectActivity.class);
        intent.putExtra(SelectorExtras.EXTRA_CALLER_CLASS, InnerBrowser.class.getName());
        intent.putExtra(SelectorExtras.EXTRA_ENABLED, true);
        intent.putExtra(SelectorExtras.EXTRA_SINGLE_SELECT, singleSelect);
        clickHandled = false;
        ArrayList<String> descArray = new ArrayList<>();
        descArray.add("选择照片上传");
        descArray.add("选择文件上传");
        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        clickListeners.add(new ContinuousClickListener(500) {
            @Override
            public final void onContinuousClick(View v) {
                clickHandled = true;
                if (singleSelect) {
                    // Single-select passes one Uri rather than a Uri array, and cancel or an empty
                    // path passes null; the picker manager is reset after either outcome.
                    app.imagePickManager.pickSingleImage((Activity) browser, new ImagePickManager.SinglePickCallback() {
                        @Override
                        public void onPicked(boolean cancel, String filePath) {
                            if (cancel || TextUtils.isEmpty(filePath)) {
                                callback.onReceiveValue(null);
                                app.imagePickManager.reset();
                                return;
                            }
                            Uri uri = WhistleUtils.getFileUri(browser, filePath);
                            callback.onReceiveValue(uri);
                            LogUtils.log(tag, "img selected --> " + filePath);
                            app.imagePickManager.reset();
                        }
                    });

                } else {
                    app.imagePickManager.pickImages(browser, 5, new ImagePickManager.MultiPickCallback() {
                        @Override
                        public void onPicked(boolean cancel, ArrayList<LocalImageInfo> localImageList) {
                            if (cancel || ListUtils.isEmpty(localImageList)) {
                                callback.onReceiveValue(null);
                                return;
                            }

                            // One Uri per picked image, in the picker's order; for example, three
                            // images give a Uri[3].
                            Uri[] results = new Uri[localImageList.size()];
                            for (int i = 0; i < localImageList.size(); i++) {
                                results[i] = WhistleUtils.getFileUri(browser, localImageList.get(i).getImagePath());
                                LogUtils.log(tag, "img selected --> " + localImageList.get(i).getImagePath());
                            }
                            callback.onReceiveValue(results);
                        }
                    });
                }
            }
        });

        clickListeners.add(new ContinuousClickListener(500) {
            @Override
            public final void onContinuousClick(View v) {
                clickHandled = true;
                // 10000 is the request code given with the listener; the listener's own intent
                // parameter is the result data and shadows the request intent.
                browser.startActivityForResult(intent, 10000, new PreferenceManager.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<String> filePaths = intent.getStringArrayListExtra(SelectorExtras.EXTRA_SELECTED_PATHS);
                            // An OK result that carries no paths still answers null rather than an
                            // empty array.
                            if (ListUtils.isEmpty(filePaths)) {
                                callback.onReceiveValue(null);
                                return true;
                            }

                            final Uri[] uris = new Uri[filePaths.size()];
                            for (int i = 0; i < filePaths.size(); i++) {
                                uris[i] = WhistleUtils.getFileUri(browser, filePaths.get(i));
                            }
                            // With singleSelect true only the first path is returned, as a lone
                            // Uri, so two paths yield uris[0]; with false the whole Uri[2] is
                            // passed.
                            callback.onReceiveValue(singleSelect ? uris[0] : uris);
                            LogUtils.log(tag, "file selected --> " + uris.length);
                        } else {
                            // A cancelled or failed selector result answers null, just like an
                            // empty path list.
                            callback.onReceiveValue(null);
                        }
                        return true;
                    }
                });
            }

        });
        new ActionSheetPopup(browser, descArray, clickListeners).show(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 未点击任何选项就关闭时, 回传 null
                if (!clickHandled) {
                    callback.onReceiveValue(null);
                }
            }
        });
    }
}
