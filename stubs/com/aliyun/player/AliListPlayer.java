// Stand-in for the video player SDK (a renderer and its video service): no decoding or drawing.
// It keeps the player's real state and prints one line for each call it gets. A source's
// duration comes from a table that the host example fills in place of the video service.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.source.StsInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AliListPlayer {

    public enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    public enum State { IDLE, PREPARED, PLAYING, PAUSED, STOPPED, RELEASED }

    public interface OnRenderingStartListener {
        /** The first frame of the current source is on the display. */
        void onRenderingStart();
    }

    private static final Map<String, Long> DURATIONS = new HashMap<>();

    /** Fills the duration table, in place of the video service. */
    public static void putDuration(String vid, long durationMs) {
        DURATIONS.put(vid, durationMs);
    }

    private final Map<String, String> mSources = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCurrentUid;
    private StsInfo mStsInfo;
    private State mState = State.IDLE;
    private boolean mLoop;
    private int mPreloadCount;
    private ScaleMode mScaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private SurfaceHolder mDisplay;
    private OnRenderingStartListener mRenderingStartListener;

    private void log(String call) {
        System.out.println("AliListPlayer: " + call);
    }

    public void addVid(String vid, String uid) {
        log("addVid " + vid + " " + uid);
        mSources.put(uid, vid);
    }

    public void clear() {
        log("clear");
        mSources.clear();
        mCurrentUid = null;
        mState = State.IDLE;
    }

    public void moveTo(String uid, StsInfo stsInfo) {
        log("moveTo " + uid + " vid=" + mSources.get(uid) + " sts=" + (stsInfo != null ? stsInfo.getAccessKeyId() : null));
        mCurrentUid = mSources.containsKey(uid) ? uid : null;
        mStsInfo = stsInfo;
        // Here moveTo marks a known source prepared at once, while the SDK's player prepares it in
        // the background and reports through a prepared listener.
        mState = mCurrentUid != null ? State.PREPARED : State.IDLE;
    }

    public void setDisplay(SurfaceHolder holder) {
        log("setDisplay");
        mDisplay = holder;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        mRenderingStartListener = listener;
    }

    public void start() {
        log("start");
        if (mCurrentUid == null || mState == State.RELEASED) return;
        // A source that was not playing shows its first frame once it runs on a display.
        boolean firstFrame = mState != State.PAUSED && mDisplay != null && mRenderingStartListener != null;
        mState = State.PLAYING;
        // The listener is posted to the main looper straight away, whereas the SDK calls it only
        // when a decoded frame has actually been drawn.
        if (firstFrame) mHandler.post(mRenderingStartListener::onRenderingStart);
    }

    public void pause() {
        log("pause");
        if (mState == State.PLAYING) mState = State.PAUSED;
    }

    public void stop() {
        log("stop");
        if (mState != State.IDLE && mState != State.RELEASED) mState = State.STOPPED;
    }

    public void release() {
        log("release");
        mState = State.RELEASED;
        mSources.clear();
        mCurrentUid = null;
    }

    public long getDuration() {
        String vid = mSources.get(mCurrentUid);
        long duration = vid != null ? DURATIONS.getOrDefault(vid, 0L) : 0L;
        log("getDuration " + duration);
        return duration;
    }

    public void setLoop(boolean loop) {
        log("setLoop " + loop);
        mLoop = loop;
    }

    public void setPreloadCount(int count) {
        log("setPreloadCount " + count);
        // The count is only stored and nothing is preloaded, while the SDK keeps that many
        // neighbouring sources loading ahead.
        mPreloadCount = count;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        log("setScaleMode " + scaleMode);
        mScaleMode = scaleMode;
    }

    public String getCurrentVid() { return mSources.get(mCurrentUid); }

    public StsInfo getStsInfo() { return mStsInfo; }

    public State getState() { return mState; }

    public boolean isLoop() { return mLoop; }

    public int getPreloadCount() { return mPreloadCount; }

    public ScaleMode getScaleMode() { return mScaleMode; }
}
