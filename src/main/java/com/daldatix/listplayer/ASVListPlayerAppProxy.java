/*
 * At app startup, registers the list player component under the tag "asv_list_player" and sets
 * CheckUtil.enable, the flag the component checks before its data calls run. Starting a
 * sub-process does nothing.
 */
package com.daldatix.listplayer;

import android.app.Application;

import com.daldatix.listplayer.util.CheckUtil;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class ASVListPlayerAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerComponent("asv_list_player", ASVListPlayerComponent.class);
        } catch (Exception e) {
            // A failed registration is printed and ignored, so startup continues and the flag
            // below is still set.
            e.printStackTrace();
        }
        CheckUtil.enable = true;
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
