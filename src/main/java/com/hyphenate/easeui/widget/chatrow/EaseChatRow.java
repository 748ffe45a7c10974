/*
 * Base of every message row. The constructor runs a fixed sequence: the subclass inflates its
 * layout, the shared views are looked up by id, and then come the head views, the subclass's own
 * views and the feedback panel. setUpView, called by EaseMessageAdapter on every bind, decides the
 * time stamp from the previous message in the adapter, fills head and nick, lets the subclass fill
 * the bubble and wires the clicks. Most clicks go to the MessageListItemClickListener. Send and
 * download outcomes return through message status callbacks and redraw the row through
 * onUpdateView.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * One message in the list: the time stamp, the sender's head and nickname, the bubble and the
 * sending state. Subclasses inflate and fill the bubble through the hooks.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected static final String TAG = EaseChatRow.class.getSimpleName();
    /** A time stamp shows when the message comes this long after the one before it. */
    private static final long TIME_STAMP_GAP = 5 * 60 * 1000;

    protected Context context;
    /**
     * The context must be an Activity, because the constructor casts it.
     */
    protected Activity activity;
    protected LayoutInflater inflater;
    /**
     * Rows work only inside EaseMessageAdapter: the constructor casts to it, and setUpView reads
     * the previous message from it.
     */
    protected EaseMessageAdapter adapter;
    /**
     * The bound message, replaced on every setUpView because rows are recycled.
     */
    protected EMMessage message;

    protected TextView timeStampView;
    /**
     * A layout may lack the bubble or the status view; setClickListener checks both for null.
     */
    protected View bubbleLayout;
    protected TextView usernickView;
    protected View progressBar;
    protected View statusView;

    protected MessageListItemClickListener itemClickListener;

    /** What the rows tell the message list. */
    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /** True when the click was handled and the row does nothing more. */
        boolean onBubbleClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.message = message;
        this.adapter = (EaseMessageAdapter) adapter;
        this.inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        // The layout must be inflated before the findViewById calls below, which search it.
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        // These hooks run inside the superclass constructor, before the subclass's own field
        // initialisers and constructor body, so they must not rely on subclass fields set there.
        findUserHeadView();
        onFindViewById();
        addFeedBackPanel();
    }

    /** Binds the row to a message (rows are reused for other messages of their kind). */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.itemClickListener = itemClickListener;
        // The first row has no previous message and so always shows a stamp.
        EMMessage prev = position == 0 ? null : (EMMessage) adapter.getItem(position - 1);
        // Only a gap larger than five minutes shows a stamp: after 10:00:00, a message at 10:05:00
        // hides it and one at 10:05:01 shows it.
        if (prev == null || message.getMsgTime() - prev.getMsgTime() > TIME_STAMP_GAP) {
            setupTimeStamp(timeStampView);
            timeStampView.setVisibility(View.VISIBLE);
        } else {
            // GONE takes no space; the visibility is set on every bind because a reused row keeps
            // whatever it had before.
            timeStampView.setVisibility(View.GONE);
        }
        setUserHeadVisibility(View.VISIBLE);
        setUpHeadAndNick();
        // The subclass fills the bubble after the head and nick are set.
        onSetUpView();
        setClickListener();
        updateFeedBackPanel();
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list's listener gets the click first; the row's own onBubbleClick runs
                    // only when there is no listener or the listener returns false.
                    if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                        onBubbleClick();
                    }
                }
            });
            // The long click is set only when the layout has a bubble.
            setMessageLongClickListener();
        }
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the status view goes to the list as a resend request.
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
        setUserHeadClickListener();
        setUserHeadLongClickListener();
    }

    /** Tells the list the head was clicked: the current user's for a sent message, else the sender's. */
    protected void onHeadClick() {
        if (itemClickListener != null) {
            // A sent message reports the logged-in user from the client, and a received one
            // reports its sender.
            itemClickListener.onUserAvatarClick(message.direct() == EMMessage.Direct.SEND
                    ? EMClient.getInstance().getCurrentUser() : message.getFrom());
        }
    }

    /** The send outcome redraws the row; a failure is shown; a sent message is posted on the event bus. */
    protected void setMessageSendCallback() {
        // Captured now because the row may be rebound to another message before the callback runs,
        // and the event must carry the message that was actually sent.
        final EMMessage sent = message;
        // The row's callback takes the message over from the one sendMessage set in the fragment.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onUpdateView();
                EventBus.getDefault().post(sent);
            }

            @Override
            public void onError(int code, String error) {
                // The error text from the callback is appended to the localized failure string.
                showToast(context.getString(R.string.send_fail) + " " + error);
                onUpdateView();
            }
        });
    }

    /** A download (thumbnail, voice) redraws the row when it ends. */
    protected void setMessageReceiveCallback() {
        // Unlike the send callback, success and failure both only redraw, with no toast and no
        // event.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onUpdateView();
            }

            @Override
            public void onError(int code, String error) {
                onUpdateView();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row that leaves the window closes its popup and stops its voice; both are empty here
        // unless a subclass overrides them.
        super.onDetachedFromWindow();
        dismissPopup();
        stopVoiceIfPlaying();
    }

    protected boolean showToday() {
        // True when the message time falls on the current day.
        return DateUtils.isToday(message.getMsgTime());
    }

    protected void setupTimeStamp(TextView timestamp) {
        // Shows only the time of day, in the device's format, for messages of any date unless a
        // subclass overrides this.
        timestamp.setText(DateUtils.formatDateTime(context, message.getMsgTime(), DateUtils.FORMAT_SHOW_TIME));
    }

    /**
     * Called when the row is detached from the window.
     */
    protected void stopVoiceIfPlaying() {
    }

    public void dismissPopup() {
    }

    protected void showToast(String message) {
    }

    /**
     * addFeedBackPanel runs once in the constructor and updateFeedBackPanel on every bind; both
     * are empty here.
     */
    protected void addFeedBackPanel() {
    }

    protected void updateFeedBackPanel() {
    }

    /**
     * Runs in the constructor after the shared views are found.
     */
    protected abstract void findUserHeadView();

    /**
     * Runs on every bind, before onSetUpView.
     */
    protected abstract void setUpHeadAndNick();

    protected abstract void setUserHeadVisibility(int visibility);

    protected abstract void setUserHeadClickListener();

    protected abstract void setUserHeadLongClickListener();

    /**
     * Called only when the layout has a bubble.
     */
    protected abstract void setMessageLongClickListener();

    /**
     * Must inflate the row's layout into this view; it runs first in the constructor, before any
     * lookup.
     */
    protected abstract void onInflatView();

    /**
     * Runs in the constructor after the head views are found.
     */
    protected abstract void onFindViewById();

    /** The message changed (sent, failed, downloaded). */
    protected abstract void onUpdateView();

    /**
     * Fills the bubble from the bound message on every bind.
     */
    protected abstract void onSetUpView();

    /**
     * Runs on a bubble tap only when the list's listener leaves the click unhandled.
     */
    protected abstract void onBubbleClick();
}
