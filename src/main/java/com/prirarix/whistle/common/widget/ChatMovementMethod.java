/*
 * A shared LinkMovementMethod for chat text views. On finger-up it maps the touch to a character
 * offset, and if a URLSpan covers that offset it opens the span's URL in the in-app browser.
 */
package com.prirarix.whistle.common.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Opens a link of a chat text in the app when it is tapped; other touches go to the text view, so
 * its long press still works.
 */
public class ChatMovementMethod extends LinkMovementMethod {
	private static ChatMovementMethod instance;

	public static ChatMovementMethod getInstance() {
		if (instance == null) {
			instance = new ChatMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		// Touch coordinates are moved into the text layout's space by taking off the padding and
		// adding the scroll, then turned into a line and a character offset within it.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = widget.getLayout().getLineForVertical(y);
		int offset = widget.getLayout().getOffsetForHorizontal(line, x);
		URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
		if (links.length == 0) {
			return false;
		}
		WhistleUtils.openUrl(widget.getContext(), links[0].getURL());
		return true;
	}
}
