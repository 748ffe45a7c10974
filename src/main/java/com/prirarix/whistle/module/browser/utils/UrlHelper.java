/*
 * Tells when a URL should leave the in-app browser and opens URLs through a system view intent,
 * except one path that goes to WhistleUtils.openAiService.
 */
package com.prirarix.whistle.module.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * @des 处理内部、外部浏览器打开
 */
public final class UrlHelper {
    public static boolean isExternalUrl(String url) {
        return (url.startsWith("mailto:") ||
                url.startsWith("") ||
                url.startsWith("") ||
                (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) && url.contains("://"));
    }

    public static void openUrl(Context ctx, String url) {
        if (!TextUtils.isEmpty(url) && url.contains("op/ai/service")) {
            WhistleUtils.openAiService(ctx);
            return;
        }
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets ctx be a non-Activity context.
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(link);
    }

}
