// Stand-in for the speech recognition SDK's listener (the recognizer's callbacks, in the order
// recognition runs: ready, begin, partial results, volume, audio, end, final result or error,
// finish, exit).
package com.prirarix.calendar.recog;

public interface AsrListener {
	void onAsrReady();

	void onAsrBegin();

	void onAsrEnd();

	void onAsrPartialResult(String[] results, RecogResult recogResult);

	void onAsrFinalResult(String[] results, RecogResult recogResult);

	void onAsrFinish(RecogResult recogResult);

	void onAsrFinishError(int errorType, int errorCode, String errorMessge, String descMessage, RecogResult recogResult);

	void onAsrLongFinish();

	void onAsrVolume(int volumePercent, int volume);

	void onAsrAudio(byte[] data, int offset, int length);

	void onAsrExit();

	void onOfflineLoaded();

	void onOfflineUnLoaded();

	void onAsrOnlineNluResult(String nluResult);
}
