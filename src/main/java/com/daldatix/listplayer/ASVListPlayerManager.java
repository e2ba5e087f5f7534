/*
 * Holds the state shared between the component and the item views: the script event callback and
 * the views template. Every event, whether a click from an item view or a refresh or load-more
 * from the list, goes out through the one stored callback.
 */
package com.daldatix.listplayer;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.daldatix.listplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class ASVListPlayerManager implements AliyunListPlayerView.OnRefreshDataListener {

    private static ASVListPlayerManager instance = null;

    /**
     * Created lazily on first use. The second null check inside the lock stops two threads from
     * both creating an instance.
     */
    public static ASVListPlayerManager getInstance() {
        if (instance==null) {
            synchronized (ASVListPlayerManager.class) {
                if (instance==null) {
                    instance = new ASVListPlayerManager();
                }
            }
        }
        return instance;
    }

    private ASVListPlayerManager() {

    }

    /**
     * Null until initListPlayer stores one. Events sent before then go to CallbackUtil with a null
     * callback.
     */
    private UniJSCallback mEventCallback = null;
    private JSONArray mViewsArray = null;

    public JSONArray getViewsArray() {
        return mViewsArray;
    }

    public void setViewsArray(JSONArray viewsArray) {
        this.mViewsArray = viewsArray;
    }

    public void setEventCallback(UniJSCallback callback) {
        this.mEventCallback = callback;
    }

    public void onEventNotify(String event, Object data) {
        CallbackUtil.onKeepAliveCallback(event, data, mEventCallback);
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more events carry no data.
        onEventNotify("onRefresh", null);
    }

    @Override
    public void onLoadMore() {
        onEventNotify("onLoadMore", null);
    }
}
