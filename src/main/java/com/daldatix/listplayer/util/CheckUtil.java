/*
 * Holds a process-wide static flag and message that gate the plug-in's work until it is started.
 */
package com.daldatix.listplayer.util;

/**
 * The gate of the plug-in: closed until ASVListPlayerAppProxy.onCreate opens it.
 */
public class CheckUtil {

    public static boolean enable = false;

    /**
     * What initListPlayer reports while the gate is closed.
     */
    public static String msg = "asv_list_player is not started: ASVListPlayerAppProxy.onCreate was not called";
}
