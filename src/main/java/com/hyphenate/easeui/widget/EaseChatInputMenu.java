/*
 * Frame at the bottom of the chat that holds one input row. The caller may set a custom row and
 * must then call init, which falls back to the plain EaseChatPrimaryMenu and adds the row. Only
 * after init may the send listener be set, because it is passed straight on to that row.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bottom of the chat screen: the chosen input row (the plain one unless a custom one is set
 * before init).
 */
public class EaseChatInputMenu extends FrameLayout {
    private EaseChatPrimaryMenuBase primaryMenu;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase customPrimaryMenu) {
        primaryMenu = customPrimaryMenu;
    }

    public void init() {
        if (primaryMenu == null) {
            primaryMenu = new EaseChatPrimaryMenu(getContext());
        }
        addView(primaryMenu);
    }

    public void setChatInputMenuListener(EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener listener) {
        primaryMenu.setChatPrimaryMenuListener(listener);
    }
}
