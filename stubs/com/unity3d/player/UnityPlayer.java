/*
 * Stand-in for the Unity engine's player view, which can't run here: a plain FrameLayout with the
 * members that the activity calls. It logs each call and keeps the calls in order, and keeps every
 * message sent to the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    /** Every message sent to the game, as "method:message". */
    public static final List<String> messages = new ArrayList<String>();
    /** Every call this player got, by name. */
    public final List<String> calls = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        messages.add(method + ":" + message);
    }

    private void call(String name, Object arg) {
        Log.i(TAG, name + "(" + arg + ")");
        calls.add(name);
    }

    public void quit() { call("quit", ""); }
    public void pause() { call("pause", ""); }
    public void resume() { call("resume", ""); }
    public void start() { call("start", ""); }
    public void stop() { call("stop", ""); }
    public void lowMemory() { call("lowMemory", ""); }
    public void configurationChanged(Configuration newConfig) { call("configurationChanged", newConfig); }
    public void windowFocusChanged(boolean hasFocus) { call("windowFocusChanged", hasFocus); }

    public boolean injectEvent(InputEvent event) {
        call("injectEvent", event);
        return true;
    }
}
