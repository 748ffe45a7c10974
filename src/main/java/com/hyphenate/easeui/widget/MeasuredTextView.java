/*
 * A TextView subclass that can be inflated from XML and adds no behaviour of its own.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of one question tip. */
public class MeasuredTextView extends TextView {

    public MeasuredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
