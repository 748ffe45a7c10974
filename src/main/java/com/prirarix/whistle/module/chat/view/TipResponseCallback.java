/*
 * Receives the tip list for a search term and shows it as suggestions over the chat input. The
 * response data, a list of RobotQBean items, becomes an id-to-question map that LinkedHashMap
 * keeps in server order. That map goes to the shared popup together with the term and a
 * TipItemClickListener, which reaches the fragment back through this callback's watcher.
 */
package com.prirarix.whistle.module.chat.view;

import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.module.chat.model.RobotQBean;

import java.util.LinkedHashMap;
import java.util.List;

final class TipResponseCallback extends HttpCallback {

    final String term;
    final TipSearchWatcher tipSearchWatcher;

    TipResponseCallback(TipSearchWatcher watcher, String term) {
        tipSearchWatcher = watcher;
        this.term = term;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        // A null response or an empty list leaves the popup untouched, so any earlier suggestions
        // remain.
        if(request.response != null) {
            List list = (List)((DataObject)request.response).getData();
            if(!ListUtils.isEmpty(list)) {
                LinkedHashMap<String, String> map = new LinkedHashMap();
                for (RobotQBean bean : (List<RobotQBean>) list) {
                    // A repeated id overwrites the earlier question text but keeps its first
                    // position in the map.
                    map.put(bean.getId(), bean.getStandard_question());
                }

                QuestionTipPopup popup = QuestionTipPopup.getInstance();
                popup.initPopup();
                popup.setList(map, this.term, new TipItemClickListener(this));
                // If the activity is finishing or the input menu is missing, the list is still set
                // on the popup but it is not shown.
                if(this.tipSearchWatcher.aiChatFragment.holderAct != null && !this.tipSearchWatcher.aiChatFragment.holderAct.isFinishing() && this.tipSearchWatcher.aiChatFragment.inputMenu != null) {
                    popup.show(this.tipSearchWatcher.aiChatFragment.inputMenu);
                }
            }
        }

    }
}
