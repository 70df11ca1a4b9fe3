package com.calnelia.survivordangerzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cabbage.server.SdkServer;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: with the SDK server stand-in running, launches the app under Robolectric through the
 * manifest's launcher intent and prints what Unity received and the dialog on screen.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        SdkServer.start(CabbageSDKAPP.appKey);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Unity received: " + UnityPlayer.messages);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("On screen: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
    }
}
