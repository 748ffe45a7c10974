/*
 * Ties each calendar fragment to its activity and to the event bus for its lifetime: onCreate
 * registers, onDestroy unregisters, and onResume calls onShow. Voice input runs in steps a
 * subclass calls in order. initViews creates the recognizer, startVoiceInput clears the last
 * words, and startVoiceRecognition and stopVoiceSpread drive listening. The callback keeps the
 * last result, and submitVoiceInput opens the agenda screen with it.
 */
package com.prirarix.calendar.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.easeui.utils.AIServiceRecogListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.EventBusUtil;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.calendar.R;
import com.prirarix.calendar.recog.VoiceRecognizer;

import java.util.Collections;
import java.util.Map;

/**
 * The calendar's screens: on the bus while created, {@link #onShow()} each time they come to the
 * front, and the voice input that turns a long press into a new agenda.
 */
public abstract class BaseFragment extends Fragment {

    protected PermissionActivity activity;
    protected BaseFragment statPage = this;

    VoiceRecognizer voiceController;
    boolean pressedLong;
    boolean pendingRelease;
    boolean swipeUp;
    private String heardWords;

    /**
     * Called from onCreateView; the view it returns becomes the fragment's view.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public void onShow() {
    }

    public Map<String, String> getStatInfo() {
        // Returns an immutable one-entry map holding the page class name; subclasses override this
        // to report more.
        return Collections.singletonMap("page", getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity is not a PermissionActivity.
        activity = (PermissionActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a subscriber without any @Subscribe method, so every subclass needs at
        // least one.
        EventBusUtil.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onDestroy() {
        EventBusUtil.getInstance().unregister(this);
        super.onDestroy();
    }

    void initViews() {
        voiceController = new VoiceRecognizer(activity, new AIServiceRecogListener(new AIServiceRecogListener.RecogCallBack() {
            @Override
            public void onSuccessResult(String result) {
                // Each result replaces the previous one, so submitVoiceInput sends the most recent
                // text.
                heardWords = result;
            }

            @Override
            public void onVolumeChange(int volume) {
            }

            @Override
            public void onErrorRecog(int errorCode) {
                // Error code 1 gets the network message; any other code gets the general voice
                // error.
                Toast.makeText(activity, errorCode == 1 ? R.string.network_unavailable : R.string.calendar_voice_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    void startVoiceInput() {
        pressedLong = true;
        heardWords = null;
    }

    void startVoiceRecognition() {
        // voiceController is null until initViews has run.
        voiceController.start();
    }

    /** Stops listening, so the words heard so far arrive as the final result. */
    void stopVoiceSpread() {
        voiceController.stop();
    }

    void submitVoiceInput() {
        if (heardWords != null) {
            // Nothing opens when no words were heard. The agenda starts at the current time
            // rounded up to the hour, whichever day is selected.
            ARouter.getInstance().build("/app/calendar/createAgenda")
                    .withLong("key_calender_start_time", TimeUtils.roundTime(System.currentTimeMillis()))
                    .withString(CreateAgendaActivity.KEY_TITLE, heardWords).navigation();
        }
    }
}
