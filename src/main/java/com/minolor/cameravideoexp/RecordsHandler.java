package com.minolor.cameravideoexp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.minolor.cameravideoexp.camera.CameraFeatControl;

/**
 * Timer handler for recording; splits the recording into parts of a set duration
 */
public class RecordsHandler extends Handler {
    private final static int HANDLER_MESSAGE_CODE_WHAT = 77;
    private final static long UPDATE_DELAY = 1000;
    /**
     * timeCnt counts seconds in the current part, and totalTimeCnt counts seconds since start().
     */
    private int timeCnt = 0, totalTimeCnt = 0;
    /**
     * Part length in seconds, used until setFileDuration is called.
     */
    private int recTimeSec = 300;
    /**
     * false between stopping one part and a successful start of the next.
     */
    private boolean started = true;
    private TextView timeView;
    private CameraFeatControl manager;
    private StartStopButton button;

    public RecordsHandler(TextView time, CameraFeatControl recManager, StartStopButton startStopButton) {
        timeView = time;
        manager = recManager;
        button = startStopButton;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        timeCnt++;
        totalTimeCnt++;
        // if recording full time duration than recording part should be stopped
        if (manager != null && recTimeSec <= timeCnt) {
            manager.stop();
            updateTime();
            timeCnt = 0;
            started = false;
        } else {
            updateTime();
        }
        // On low memory, recording and the timer stop, the screen may sleep again, and no further
        // tick is scheduled.
        if (manager.isLowMemory()) {
            if (started)
                manager.stop();
            button.setStopState();
            StartStopButton.keepScreenOnOff(CameraFeatControl.getActivity(), false);
            stop();
        } else {
            // start the next part after the previous one was stopped
            if (!started && manager.prepareVideoRecorder() && manager.start()) {
                started = true;
                manager.logFreeMemory();
            }
            sendEmptyMessageDelayed(HANDLER_MESSAGE_CODE_WHAT, UPDATE_DELAY);
        }

    }

    private void updateTime() {
        if (timeView != null) {
            // Shows total, current part and part length in whole minutes. Total 3725, part 125 and
            // recTimeSec 300 give "62:05 | 2:05 (5)".
            timeView.setText(new StringBuilder(getTimeFormattedString(totalTimeCnt)).append(" | ")
                    .append(getTimeFormattedString(timeCnt)).append(" (")
                    .append(recTimeSec / 60).append(")").toString());
            if (!timeView.isShown())
                timeView.setVisibility(View.VISIBLE);
        }
    }

    public void stop() {
        if (hasMessages(HANDLER_MESSAGE_CODE_WHAT))
            removeMessages(HANDLER_MESSAGE_CODE_WHAT);
        if (timeView != null)
            timeView.setVisibility(View.GONE);
        timeCnt = 0;
        totalTimeCnt = 0;
        started = true;
    }

    public void start() {
        // Counters reset first, so a restart shows 0:00. Setting started to true assumes the
        // caller has already begun recording.
        stop();
        updateTime();
        if (!hasMessages(HANDLER_MESSAGE_CODE_WHAT))
            sendEmptyMessageDelayed(HANDLER_MESSAGE_CODE_WHAT, UPDATE_DELAY);
    }

    public void setFileDuration(int durationSec) {
        recTimeSec = durationSec;
    }

    /**
     * Return String time from int of seconds with format in exact sequence:
     * minutes:seconds
     *
     * @param seconds - time in seconds
     * @return - string format of time in minutes and seconds
     */
    public static String getTimeFormattedString(int seconds) {
        int mTime[] = getMinuteSecondBySeconds(seconds);
        String timeString = "";
        timeString += mTime[0];
        if (mTime[1] < 10)
            timeString += ":0" + mTime[1];
        else
            timeString += ":" + mTime[1];
        return timeString;
    }

    public static int[] getMinuteSecondBySeconds(int seconds) {
        // Returns {minutes, remaining seconds}, with no hours. For 125 it returns {2, 5}.
        int mTime[] = {seconds / 60, seconds};
        mTime[1] -= mTime[0] * 60;
        return mTime;
    }
}
