/*
 * Exposes an AliyunListPlayerView to uni-app scripts as a component, mostly by forwarding each
 * script method to the host view. initListPlayer is the setup call. It stores the script callback
 * and the views template in the ASVListPlayerManager singleton, applies page size and STS
 * credentials, and registers the manager for refresh and load-more notices. Data-loading methods
 * return early, and initListPlayer reports onError, while CheckUtil.enable is false. Playback
 * controls skip that check. Player-level settings reach the underlying AliListPlayer only when the
 * host view has one.
 */
package com.daldatix.listplayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.aliyun.player.source.StsInfo;
import com.daldatix.listplayer.util.CallbackUtil;
import com.daldatix.listplayer.util.CheckUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class ASVListPlayerComponent extends UniComponent<AliyunListPlayerView> {

    public ASVListPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public AliyunListPlayerView initComponentHostView(Context context) {
        AliyunListPlayerView view = new AliyunListPlayerView(context);
        // Fills the parent in both directions.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases the host view's resources when the activity is destroyed.
        getHostView().destroy();
    }

    @UniJSMethod
    public void initListPlayer(JSONObject opts, UniJSCallback callback) {
        if (!CheckUtil.enable) {
            // Reports onError with CheckUtil.msg and stops before any callback, template or
            // listener is stored.
            CallbackUtil.onCallback("onError", CheckUtil.msg, callback);
            return;
        }
        // The manager is a singleton, so a later component's callback replaces this one for every
        // event.
        ASVListPlayerManager.getInstance().setEventCallback(callback);
        if (opts != null) {
            if (opts.containsKey("views")) {
                JSONArray viewsArray = opts.getJSONArray("views");
                // Must run before items are created, because each item view reads this template in
                // its constructor.
                ASVListPlayerManager.getInstance().setViewsArray(viewsArray);
            }
            if (opts.containsKey("pageSize")) getHostView().setPageSize(opts.getIntValue("pageSize"));
            if (opts.containsKey("stsInfo")) {
                // fastjson maps the JSON fields onto StsInfo by name.
                StsInfo stsInfo = JSON.toJavaObject(opts.getJSONObject("stsInfo"), StsInfo.class);
                getHostView().setStsInfo(stsInfo);
            }
        }
        // Registered even when opts is null, so refresh and load-more still reach the script.
        getHostView().setOnRefreshDataListener(ASVListPlayerManager.getInstance());
    }

    @UniJSMethod
    public void setPageSize(int pageSize) {
        getHostView().setPageSize(pageSize);
    }

    @UniJSMethod
    public void setStsInfo(JSONObject stsInfoJson) {
        StsInfo stsInfo = JSON.toJavaObject(stsInfoJson, StsInfo.class);
        getHostView().setStsInfo(stsInfo);
    }

    @UniJSMethod
    public void showRefresh() {
        getHostView().showRefresh();
    }

    @UniJSMethod
    public void hideRefresh() {
        getHostView().hideRefresh();
    }

    @UniJSMethod
    public void loadDatas(JSONArray datas) {
        // Silently ignored while the check flag is off, with no error callback.
        if (!CheckUtil.enable) return;
        getHostView().loadDatas(datas);
    }

    @UniJSMethod
    public void loadMoreDatas(JSONArray datas) {
        if (!CheckUtil.enable) return;
        getHostView().loadMoreDatas(datas);
    }

    @UniJSMethod
    public void setItemData(int position, JSONObject data) {
        if (!CheckUtil.enable) return;
        getHostView().setItemData(position, data);
    }

    @UniJSMethod
    public void setItemView(int position, JSONObject viewData) {
        if (!CheckUtil.enable) return;
        // Wraps the single description in a one-element array so it shares the multi-view path.
        JSONArray array = new JSONArray();
        array.add(viewData);
        getHostView().setItemViews(position, array);
    }

    @UniJSMethod
    public void setItemViews(int position, JSONArray viewsData) {
        if (!CheckUtil.enable) return;
        getHostView().setItemViews(position, viewsData);
    }

    @UniJSMethod
    public void stopPlay() {
        getHostView().stopPlay();
    }

    @UniJSMethod
    public void setOnBackground(boolean onBackground) {
        getHostView().setOnBackground(onBackground);
    }

    @UniJSMethod
    public void pausePlay() {
        getHostView().pausePlay();
    }

    @UniJSMethod
    public void resumePlay() {
        getHostView().resumePlay();
    }

    @UniJSMethod
    public void setScaleMode(int scaleMode) {
        getHostView().setScaleMode(scaleMode);
    }

    @UniJSMethod
    public void moveToNext() {
        getHostView().moveToNext();
    }

    @UniJSMethod
    public void moveToPrev() {
        getHostView().moveToPrev();
    }

    @UniJSMethod
    public void moveTo(int position) {
        getHostView().moveTo(position);
    }

    @UniJSMethod
    public void getDuration(UniJSCallback callback) {
        AliListPlayer aliListPlayer = getHostView().getAliListPlayer();
        // Reports 0 when no player exists yet. Any other value is whatever the player reports.
        Long duration = aliListPlayer!=null ? aliListPlayer.getDuration() : 0L;
        if (callback!=null) callback.invoke(duration);
    }

    @UniJSMethod
    public void setLoop(boolean isLoop) {
        AliListPlayer aliListPlayer = getHostView().getAliListPlayer();
        if (aliListPlayer!=null) aliListPlayer.setLoop(isLoop);
    }

    @UniJSMethod
    public void setPreloadCount(int preloadCount) {
        AliListPlayer aliListPlayer = getHostView().getAliListPlayer();
        if (aliListPlayer!=null) aliListPlayer.setPreloadCount(preloadCount);
    }
}
