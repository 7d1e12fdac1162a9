package org.obvedex.gaanboi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on this machine, where Robolectric stands for the phone: a fresh install launched
 * as the launcher does it, and the screens that follow printed. Its name keeps it out of the plain
 * test run; run it with
 *   mvn -B test -Dtest=Start -Dgaanboi.server=http://127.0.0.1:8080
 * The lyrics server address goes into the app's gaanboi preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        GaanBoiTest.pointAppAt(System.getProperty("gaanboi.server", "http://127.0.0.1:8080"));
        MainActivity main = GaanBoiTest.launch();
        HomeActivity home = GaanBoiTest.home(main);
        GaanBoiTest.idleUntil(main::isFinishing);
        System.out.println("Song list: " + GaanBoiTest.rows(home));

        Dialog offer = ShadowDialog.getLatestDialog();
        if (offer != null) {
            System.out.println("Restart offered: yes");
            ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            System.out.println("Song list: " + GaanBoiTest.rows(GaanBoiTest.home(main)));
        }
    }
}
