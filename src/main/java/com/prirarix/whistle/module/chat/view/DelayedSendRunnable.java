/*
 * Performs the delayed auto-send that AiChatFragment schedules from its arguments. A non-empty
 * question id makes it an action 2 through onActionClick, as if a suggested question were tapped,
 * with the draft text or an empty string as its text. Otherwise a non-empty draft goes through
 * sendTextMessage. When both are empty, nothing is sent.
 */
package com.prirarix.whistle.module.chat.view;

import android.text.TextUtils;

import com.prirarix.whistle.common.entity.SpanActionBean;

final class DelayedSendRunnable implements Runnable {

    final String questionId;
    final String text;
    final AiChatFragment aiChatFragment;

    DelayedSendRunnable(AiChatFragment argFragment, String questionId, String text) {
        aiChatFragment = argFragment;
        this.questionId = questionId;
        this.text = text;
    }

    @Override
    public final void run() {
        if(!TextUtils.isEmpty(this.questionId)) {
            SpanActionBean bean = new SpanActionBean();
            String text = "";
            String beanText;
            if(!TextUtils.isEmpty(this.text)) {
                beanText = this.text;
            }else{
                beanText = text;
            }

            bean.setText(beanText);
            bean.setQuestionId(this.questionId);
            bean.setActionType(2);
            this.aiChatFragment.onActionClick(bean);
        }else if(!TextUtils.isEmpty(this.text)){
            this.aiChatFragment.sendTextMessage(this.text);
        }
    }
}
