/*
 * Handles a tap on a suggestion in QuestionTipPopup, where the key is the question id and the
 * value is its text, as mapped by TipResponseCallback. It sends the question as action 2 through
 * onActionClick, then closes the popup. Finally it clears the input so the typed search term is
 * not left behind.
 */
package com.prirarix.whistle.module.chat.view;

import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.hyphenate.easeui.widget.EaseChatSimpleInputMenu;
import com.prirarix.whistle.common.entity.SpanActionBean;

final class TipItemClickListener implements QuestionTipPopup.onItemClickListener {

    final TipResponseCallback callback;

    TipItemClickListener(TipResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemClick(String key, String value) {
        AiChatFragment aiChatFragment = this.callback.tipSearchWatcher.aiChatFragment;
        SpanActionBean bean = new SpanActionBean();
        bean.setText(value);
        bean.setQuestionId(key);
        bean.setActionType(2);
        aiChatFragment.onActionClick(bean);
        QuestionTipPopup.getInstance().dismiss();
        ((EaseChatSimpleInputMenu)this.callback.tipSearchWatcher.aiChatFragment.customPrimaryMenu).clearEdit();
    }
}
