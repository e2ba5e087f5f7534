// Stand-in for uni-app's Weex engine: keeps the class registered for each component tag.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<?>> COMPONENTS = new HashMap<>();

    /**
     * This accepts any class and always returns true, while Weex's version checks the class and
     * can throw WXException.
     */
    public static boolean registerComponent(String type, Class<?> clazz) {
        COMPONENTS.put(type, clazz);
        return true;
    }

    /** The class the host creates for a tag, or null. */
    public static Class<?> getComponent(String type) {
        return COMPONENTS.get(type);
    }
}
