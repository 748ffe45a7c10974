/*
 * Keeps one static MediaPlayer and the id of the message it plays, so callers can check
 * playingMsgId to tell which voice message is playing. play always stops the previous one first.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Plays one voice message at a time, through the speaker or the earpiece as set.
 */
public class VoiceUtils {
	/** The id of the voice message playing, or null. */
	public static String playingMsgId;
	private static MediaPlayer player;

	/** Plays the file; onEnd runs when it has played to its end. */
	public static void play(String msgId, String path, final Runnable onEnd) {
		stop();
		WhistleApplication application = WhistleApplication.getInstance();
		// The speaker setting picks both routing and stream: speaker means normal mode with the
		// music stream, and earpiece means communication mode with the voice-call stream.
		boolean speakerOn = application.imSettingManager.isSpeakerOn();
		AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(speakerOn);
		audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		try {
			mediaPlayer.setDataSource(path);
			// prepare runs synchronously. On failure the new player is released, the earlier
			// playback has already been stopped, and the state stays empty.
			mediaPlayer.prepare();
		} catch (Exception e) {
			LogUtils.e("VoiceUtils", "cannot play " + path + ": " + e);
			mediaPlayer.release();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// stop clears player and playingMsgId before onEnd runs, so the callback sees
				// nothing playing.
				stop();
				onEnd.run();
			}
		});
		mediaPlayer.start();
		player = mediaPlayer;
		playingMsgId = msgId;
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		playingMsgId = null;
	}
}
