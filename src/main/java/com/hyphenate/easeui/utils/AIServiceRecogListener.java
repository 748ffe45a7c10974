/*
 * Turns speech-recognition events into calls on a RecogCallBack and records a numeric stage in
 * status as the events arrive. A final result passes only its first candidate to onSuccessResult.
 * A failure is reduced to one of two codes before it goes to onErrorRecog. The volume percentage
 * goes to onVolumeChange. Audio, partial and offline-model events reach no callback.
 */
package com.hyphenate.easeui.utils;

import com.prirarix.baselib.util.LogUtil;
import com.prirarix.calendar.recog.AsrListener;
import com.prirarix.calendar.recog.RecogResult;

@SuppressWarnings({"UnnecessaryInterfaceModifier", "SameParameterValue"})
public class AIServiceRecogListener implements AsrListener {

    private static final String TAG = "AIServiceRecogListener";
    // Starts at 2 and goes back to 2 on onAsrExit; ready, begin and end set 3, 4 and 5, and the
    // finishing events set 6. It is protected, so subclasses can read it.
    protected int status = 2;

    public AIServiceRecogListener(RecogCallBack recogCallBack) {
        this.recogCallBack = recogCallBack;
    }

    public interface RecogCallBack {
        void onSuccessResult(String result);

        void onVolumeChange(int volume);

        void onErrorRecog( int errorCode);
    }

    private RecogCallBack recogCallBack;

    @Override
    public void onAsrReady() {
        status = 3;
    }

    @Override
    public void onAsrBegin() {
        status = 4;
    }

    @Override
    public void onAsrEnd() {
        status = 5;
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        status = 6;
        // Only the first candidate is used, so results must hold at least one entry or this throws
        // ArrayIndexOutOfBoundsException.
        String strBest = recogResult.results[0];
        LogUtil.d(TAG, "识别结果： " + strBest);
        recogCallBack.onSuccessResult(strBest);
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
        status = 6;
    }

    @Override
    public void onAsrFinishError(int errorType, int errorCode, String errorMessge, String descMessage, RecogResult recogResult) {
        status = 6;
        LogUtil.d(TAG, "识别错误：" + "------   " + errorType + "   ------   " + errorCode + "   ------   " + errorMessge + "   ------   " + descMessage + "   ------   " + recogResult.rawResult);
        // The code is 1 only for errorType 2 with errorCode 2100. For example, (2, 2100) gives 1,
        // while (2, 2101) or (1, 2100) gives 0.
        int type = 0;
        if (errorType == 2 && errorCode == 2100) {
            type = 1;
        }
        recogCallBack.onErrorRecog(type);
    }

    @Override
    public void onAsrLongFinish() {
        status = 6;
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        LogUtil.v(TAG, "音量百分比" + volumePercent + " ; 音量" + volume);
        // Only the percentage goes to the callback; the raw volume is just logged.
        recogCallBack.onVolumeChange(volumePercent);
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        byte[] newData = data;
        // Copies only when the slice is not the whole array. With offset 0 and length equal to
        // data.length, the array is used as it is.
        if (offset != 0 || data.length != length) {
            newData = new byte[length];
            System.arraycopy(data, offset, newData, 0, length);
        }
        LogUtil.v(TAG, "音频数据回调, length:" + newData.length);
    }


    @Override
    public void onAsrExit() {
        status = 2;
    }

    @Override
    public void onOfflineLoaded() {

    }

    @Override
    public void onOfflineUnLoaded() {

    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        status = 6;

    }
}
