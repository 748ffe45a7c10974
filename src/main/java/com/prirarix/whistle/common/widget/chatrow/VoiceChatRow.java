/*
 * Shows a voice message whose bubble width grows with its length. The icon is animated while this
 * message is the one playing, and an unread dot marks received messages not yet listened to. Taps
 * go to the adapter's playVoice. Playback is stopped through the adapter on detach, or from
 * stopVoiceIfPlaying, when this message's id equals VoiceUtils.playingMsgId.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Status;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.VoiceUtils;

/**
 * 自定义聊天语音布局显示
 * 
 */
public final class VoiceChatRow extends FileChatRow {
	
	/** 最大长度 */
	private static float maxVoiceSeconds = 60.f;
	
    /**视图显示信息*/
	private TextView lengthView;
	/** 显示图片 */
	private ImageView voiceIcon;
	/** 未读信息 */
    private ImageView unreadIcon;
    
    /**气泡显示*/
    private View bubble;
    /** max bubble width*/
    private int maxBubbleWidth;
    
	public VoiceChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected final void onInflatView() {
		inflater.inflate(message.direct() == Direct.RECEIVE ? R.layout.ease_row_received_voice_ws : R.layout.ease_row_sent_voice_ws, this);
	}

	@Override
	protected final void onFindViewById() {
		voiceIcon = (ImageView) findViewById(R.id.iv_voice);
		lengthView = (TextView) findViewById(R.id.tv_length);
		unreadIcon = (ImageView) findViewById(R.id.iv_unread_voice);
		bubble = findViewById(R.id.bubble);
	}

	@Override
	protected final void onSetUpView() {
		// Room left for the bubble: screen width minus 2 × 68dp minus 80dp. At 1080 px and density
		// 3.0 this is 1080 − 408 − 240 = 432 px.
		maxBubbleWidth = (int) (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() 
				- (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68f, context.getResources().getDisplayMetrics()) * 2) -  
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, context.getResources().getDisplayMetrics())
				);

		
	     EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
	     int len = voiceBody.getLength();
	     // Width grows linearly with length on top of a 60dp base. With 432 px max at density 3.0,
	     // 30 s gives 216 + 180 = 396 px. Lengths over 60 s count as 60 s.
	     int bubbleWidth = ((int)(Math.min(len, maxVoiceSeconds) / maxVoiceSeconds * maxBubbleWidth)) + 
	    		 (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.getResources().getDisplayMetrics());
	     
	     RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubble.getLayoutParams();	     
	     params.width = bubbleWidth;
	     
		// setLayoutParams is called only for a positive length. A zero length hides the label with
		// INVISIBLE, which keeps its space.
		if(len>0){
			lengthView.setText(voiceBody.getLength() + "\"");
			lengthView.setVisibility(View.VISIBLE);
			bubble.setLayoutParams(params);
		}else{
			lengthView.setVisibility(View.INVISIBLE);
		}
		// A re-bound row restarts the animation only if its message is still the one VoiceUtils
		// reports as playing. Otherwise the static icon replaces any animation drawable.
		if(message.getMsgId().equals(VoiceUtils.playingMsgId)){
			startVoiceAnimation();
		}else{
			showStaticVoiceIcon();
		}
		if(message.direct() == Direct.RECEIVE){
			if(message.isListened()){
				unreadIcon.setVisibility(View.INVISIBLE);				
			}else{
				unreadIcon.setVisibility(View.VISIBLE);
			}
			EMLog.d(TAG, "it is receive msg");
			// A received voice still in progress shows the spinner and registers the receive
			// callback; any other status hides the spinner.
			if(message.status() == Status.INPROGRESS){
				progressBar.setVisibility(View.VISIBLE);
				setMessageReceiveCallback();
			}else{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}else{
			updateStatus();
		}
	}

	public void startVoiceAnimation(){
		if (message.direct() == Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.voice_from_icon);
			unreadIcon.setVisibility(message.isListened() ? View.INVISIBLE : View.VISIBLE);
		} else {
			voiceIcon.setImageResource(R.drawable.voice_to_icon);
		}
		// voice_from_icon and voice_to_icon must be animation drawables, or this cast throws
		// ClassCastException.
		AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
		voiceAnimation.start();
	}
	
	public void showStaticVoiceIcon(){
		if (message.direct() == Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
		} else {
			voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
		}
	}

	@Override
	protected final void onUpdateView() {
		super.onUpdateView();
	}

	@Override
	protected final void onBubbleClick() {
		// Playback is delegated to the adapter's playVoice.
		adapter.playVoice(message);
	}

	@Override
	protected final void stopVoiceIfPlaying() {
		// 停止播放语音
		if (message.getType() == Type.VOICE && message.getMsgId().equals(VoiceUtils.playingMsgId)) {
			// Stops playback only when this row is a voice message and is the one playing, so
			// playback started from other rows is left alone.
			adapter.stopPlayVoice();
		}
	}

    /**
     * 视图移除时停止播放语音
     */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops playback on detach only when this row's message is the one playing.
		if (message.getMsgId().equals(VoiceUtils.playingMsgId)) {
			adapter.stopPlayVoice();
		}
	}
}
