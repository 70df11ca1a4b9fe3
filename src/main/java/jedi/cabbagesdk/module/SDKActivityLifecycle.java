package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

/**
 * One hook per Activity lifecycle callback, each given the activity it concerns. onCreate also
 * takes a permission list and a result callback. onActivityResult and onNewIntent receive only the
 * result or intent, not the activity.
 */
public interface SDKActivityLifecycle {

    /**
     * Invoked when the activity is about to be destroyed.
     *
     * @param act activity that was destroyed.
     */
    void onDestroy(Activity act);

    /**
     * Invoked when the activity is about to be stopped.
     *
     * @param act activity that was stopped.
     */
    void onStop(Activity act);

    /**
     * Invoked when the activity has been paused.
     *
     * @param act activity that was paused.
     */
    void onPause(Activity act);

    /**
     * Invoked when the activity has been started.
     *
     * @param act activity that was started.
     */
    void onStart(Activity act);

    /**
     * Invoked when the activity has been resumed.
     *
     * @param act activity that was resumed.
     */
    void onResume(Activity act);

    /**
     * Invoked when the activity has been created.
     *
     * @param act activity that was created.
     */
    void onCreate(Activity act, List<String> permissionList, CabbageSDKCallback cabbageSDKCallback);

    /**
     * Invoked when the activity has been restarted.
     *
     * @param act activity that was restarted.
     */
    void onRestart(Activity act);

    /**
     * Invoked when the activity is dispatching result to proxy.
     *
     * @param requestCode request code of the finished activity.
     * @param resultCode  result code of the finished activity.
     * @param data        result data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Invoked when onNewIntent
     *
     * @param intent intent
     */
    void onNewIntent(Intent intent);
}
