package com.solravia.stoid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (README): SToid created as Android creates it at launch, with a fresh data
 * folder; prints the first screen the user sees. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SToid activity = Robolectric.buildActivity(SToid.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("Data folder: " + SToid.dataDir);
        System.out.println("[" + shadowOf(dialog).getTitle() + "]");
        System.out.println(shadowOf(dialog).getMessage());
        System.out.println("<" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + ">  <"
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ">");
    }
}
