/*
 * Callback for the welcome request that AiChatFragment sends at most once every ten minutes. On
 * success it only writes a debug log, so the response itself is not used.
 */
package com.prirarix.whistle.module.chat.view;

import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.utils.LogUtils;

final class WelcomeRequestCallback extends HttpCallback2 {

    final AiChatFragment aiChatFragment;

    WelcomeRequestCallback(AiChatFragment containerAct) {
        aiChatFragment = containerAct;
    }

    @Override
    public final void onSuccess(ApiRequest request) {
        LogUtils.debug(AiChatFragment.TAG, "get welcome success !");
    }
}
