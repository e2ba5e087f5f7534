/*
 * Wraps an event name and data into one JSON object and hands it to the page's callback, either
 * once or keeping the callback for later events.
 */
package com.daldatix.listplayer.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Sends {"event": event, "data": data} to a page's callback; a null callback gets nothing.
 */
public class CallbackUtil {

    /**
     * The one-shot form, using invoke.
     */
    public static void onCallback(String event, Object data, UniJSCallback callback) {
        if (callback != null) callback.invoke(result(event, data));
    }

    /**
     * Keeps the callback alive for later events.
     */
    public static void onKeepAliveCallback(String event, Object data, UniJSCallback callback) {
        if (callback != null) callback.invokeAndKeepAlive(result(event, data));
    }

    private static JSONObject result(String event, Object data) {
        // A new object is built per call, so one answer never shares its map with another.
        JSONObject result = new JSONObject();
        result.put("event", event);
        result.put("data", data);
        return result;
    }
}
