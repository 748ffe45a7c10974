// Stand-in for the speech recognizer (the microphone and the recognition service): between start()
// and stop() it hears the words a test or try hands to hear(); stop() delivers them as the final
// result. Errors: type 2 code 2100 when the device has no network, type 3 code 3100 when nothing
// was heard.
package com.prirarix.calendar.recog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class VoiceRecognizer {

	private final Context context;
	private final AsrListener listener;
	private final StringBuilder heard = new StringBuilder();
	private boolean listening;

	public VoiceRecognizer(Context context, AsrListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start() {
		if (listening) {
			return;
		}
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onAsrFinishError(2, 2100, "network unavailable", "", result());
			listener.onAsrExit();
			return;
		}
		heard.setLength(0);
		listening = true;
		listener.onAsrReady();
	}

	public void hear(String words) {
		if (!listening) {
			return;
		}
		if (heard.length() == 0) {
			listener.onAsrBegin();
		}
		byte[] audio = words.getBytes(StandardCharsets.UTF_8);
		listener.onAsrAudio(audio, 0, audio.length);
		listener.onAsrVolume(Math.min(100, words.length() * 10), audio.length);
		heard.append(words);
		RecogResult result = result();
		listener.onAsrPartialResult(result.results, result);
	}

	public void stop() {
		if (!listening) {
			return;
		}
		listening = false;
		listener.onAsrEnd();
		RecogResult result = result();
		if (heard.length() == 0) {
			listener.onAsrFinishError(3, 3100, "no speech", "", result);
		} else {
			listener.onAsrFinalResult(result.results, result);
			listener.onAsrFinish(result);
		}
		listener.onAsrExit();
	}

	private RecogResult result() {
		RecogResult result = new RecogResult();
		result.results = heard.length() == 0 ? new String[0] : new String[]{heard.toString()};
		result.rawResult = new Gson().toJson(Collections.singletonMap("results", result.results));
		return result;
	}
}
