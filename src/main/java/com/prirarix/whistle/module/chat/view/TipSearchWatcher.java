/*
 * Starts a tip search each time the simple input menu reports a typing pause. The trimmed text is
 * sent to the tips endpoint, and TipResponseCallback receives the results; it holds this watcher
 * to reach the fragment.
 */
package com.prirarix.whistle.module.chat.view;

import android.text.TextUtils;

import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpRequestQueue;

import java.lang.reflect.Type;
import java.util.HashMap;

final class TipSearchWatcher implements AnanEditText.OnTimeOutListener {

    final AiChatFragment aiChatFragment;

    TipSearchWatcher(AiChatFragment fragment) {
        aiChatFragment = fragment;
    }

    @Override
    public final void onTimeOut(String keyword) {
        String term = keyword.trim();
        // Input that is empty or only whitespace, such as "   ", closes any open popup instead of
        // sending a search.
        if(TextUtils.isEmpty(term)) {
            QuestionTipPopup.getInstance().dismiss();
            return;
        }

        TipResponseCallback callback = new TipResponseCallback(this, term);
        HashMap<String, String> map = new HashMap();
        map.put("term", term);
        Type type = new HttpApiClient.TipListResultType(HttpApiClient.getInstance()).getType();
        // A new request is queued on every pause and carries its own term, so each response is
        // shown with the term it was searched for.
        HttpRequestQueue.add(new ApiRequest(500004, "m=intelligence&a=tips", map, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * Nothing is done when the timer resets, so an open popup stays until the next pause or a tap.
     */
    @Override
    public final void onTimeOutReset() {
    }
}
