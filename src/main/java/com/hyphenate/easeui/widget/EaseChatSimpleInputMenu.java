/*
 * Input row whose text field reports typing timeouts; the send button passes the text on and then
 * empties the field.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;

import com.hyphenate.easeui.R;
import com.prirarix.baselib.widget.AnanEditText;

/**
 * The input row of the AI service chat: a text field that reports typing pauses and the send
 * button, which hands on the text and clears it.
 */
public class EaseChatSimpleInputMenu extends EaseChatPrimaryMenuBase {
    /**
     * Its timeout listener is set through setTimeOutListener.
     */
    private final AnanEditText editText;

    public EaseChatSimpleInputMenu(Context context) {
        super(context);
        inflate(context, R.layout.ease_widget_chat_simple_input_menu, this);
        editText = (AnanEditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String content = editText.getText().toString();
                    // Cleared before the listener runs, so the listener gets the text while the
                    // field is already empty.
                    clearEdit();
                    listener.onSendBtnClicked(content);
                }
            }
        });
    }

    public void setTimeOutListener(AnanEditText.OnTimeOutListener timeOutListener) {
        editText.setOnTimeOutListener(timeOutListener);
    }

    /**
     * Public so the holder can empty the field without a send; the send button uses it too.
     */
    public void clearEdit() {
        editText.setText("");
    }
}
