/*
 * The default input row, built from its own layout.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.easeui.R;

/**
 * The plain input row: a text field and the send button, which hands on the text and clears it.
 */
public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase {

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        inflate(context, R.layout.ease_widget_chat_primary_menu, this);
        final EditText editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap leaves the text in the field.
                if (listener != null) {
                    String content = editText.getText().toString();
                    // The field is cleared before the listener runs, and the text is passed on
                    // even when blank; the listener decides whether to send it.
                    editText.setText("");
                    listener.onSendBtnClicked(content);
                }
            }
        });
    }
}
