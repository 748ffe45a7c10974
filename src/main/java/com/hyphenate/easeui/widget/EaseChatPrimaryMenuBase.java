/*
 * Base of the input rows; it holds the listener that subclasses call with the text to send.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The input row of the chat screen; it hands the text to send to its listener.
 */
public abstract class EaseChatPrimaryMenuBase extends LinearLayout {
    /**
     * Null until setChatPrimaryMenuListener is called, so subclasses check it before each call.
     */
    protected EaseChatPrimaryMenuListener listener;

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);
    }

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
    }

    /**
     * This constructor lets a row be inflated from XML.
     */
    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }
}
