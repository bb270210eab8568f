/*
 * Checks the launch sequence from a fresh start through to the end of a run. One test runs a first
 * launch with no saved data; the others use launch() with a saved TOS path. Tests that call
 * newProcess again take a second launch within the same test. Pickers are answered with pick, and
 * idle runs the work that has been posted to the UI thread.
 */
package com.solravia.stoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTest {

    /**
     * The dialog that was shown most recently.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Peeks rather than takes the request, so a later pick can still answer it.
     */
    private static String nextType(SToid activity) {
        return shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("Type");
    }

    @Test
    public void firstLaunchWritesTheDataFolderThenDisclaimerInstructionsAndTosPicker() throws Exception {
        // No conf.ini or saved preferences exist yet, so this is a true first run.
        SToid activity = Robolectric.buildActivity(SToid.class).setup().get();
        for (String name : new String[]{"imgp.png", "maskp.raw", "imgb.png", "maskb.raw", "imgs.png", "masks.raw",
                "imga.png", "maska.raw", "imgk.png", "maskk.raw", "read.png", "write.png", "conf.ini"}) {
            assertTrue(name, new File(SToid.dataDir, name).length() > 0);
        }
        // The mask is 120x120 pixels at 4 bytes each, 57600 bytes.
        assertEquals(120 * 120 * 4, new File(SToid.dataDir, "maskp.raw").length());
        // 4 is the sensor-driven orientation constant.
        assertEquals(4, activity.getRequestedOrientation());
        assertEquals(activity.getString(R.string.Titledisclaimer), shadowOf(dialog()).getTitle());

        // Dismissing the disclaimer with its negative button still leads on to the instructions.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.Titleinstructions), shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Tos", nextType(activity));
    }

    @Test
    public void laterLaunchPushesStoredSettingsAndOpensTheDiskPickerForAnExistingTos() throws Exception {
        // The saved settings reach the engine's getters without going through Options.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solravia.stoid", 0).edit()
                .putBoolean("com.solravia.stoid.valuesetsound", false).putBoolean("com.solravia.stoid.valuemonochrome", true).commit();
        SToid activity = launch(tos().getPath());
        assertFalse(SToid.getsound());
        assertTrue(SToid.getmonochrome());
        assertEquals("Disk", nextType(activity));

        newProcess();
        // Both a TOS path that no longer exists and a file whose first byte is not 0x60 send the
        // user back to the TOS picker.
        assertEquals("Tos", nextType(launch(new File(folder.getRoot(), "gone.img").getPath())));
        newProcess();
        assertEquals("Tos", nextType(launch(file("bad.img", 0).getPath())));
    }

    @Test
    public void tosPickIsCheckedThenTheDiskPickerOpens() throws Exception {
        // The saved TOS path is a folder and not an image, so the TOS picker opens.
        SToid activity = launch(folder.getRoot().getPath());
        file("bad.rom", 0);
        pick(activity, "bad.rom");
        idle();
        assertEquals("Bad tos file.\nChoose another one.", ShadowToast.getTextOfLatestToast());
        assertEquals("Tos", nextType(activity));

        newProcess();
        activity = launch(folder.getRoot().getPath());
        String tos = tos().getPath();
        pick(activity, "tos.img");
        // The accepted pick becomes tosPath, and only then does the disk picker open.
        assertEquals(tos, SToid.tosPath);
        assertEquals("Disk", nextType(activity));
    }

    @Test
    public void emulationRunsUntilTheLicenceRefusalThenSavesAndSaysGoodbye() throws Exception {
        // firstRun is set before emulating, and the run then ends with the licence refusal that
        // the toast below shows.
        SToid.firstRun = true;
        SToid activity = emulate();
        assertNotNull(SToid.gamePad);
        // The folder of the picked disk is saved for the next launch.
        assertEquals(folder.getRoot().getPath(), SToid.prefs.getString(SToid.keyOldPath, null));
        surface(800, 480);
        // Greet is started while the run ends, so the test waits for it, then for the render
        // thread, then idles to show the toast.
        waitFor(() -> nextStarted(activity).endsWith("Greet"));
        awaitRenderThread();
        idle();
        assertEquals("Not licensed", ShadowToast.getTextOfLatestToast());
        // The state saved on quitting records the 800x480 surface and aspect 0.
        File quit = new File(SToid.dataDir, "quit.sst");
        assertEquals("800x480", state(quit, "gl"));
        assertEquals("0", state(quit, "aspect"));
        assertEquals(SToid.tosPath, SToid.prefs.getString("com.solravia.stoid.tosrom", null));

        // Handing Greet's result back brings up the greetings dialog.
        Intent greet = shadowOf(activity).getNextStartedActivityForResult().intent;
        Greet done = Robolectric.buildActivity(Greet.class, greet).setup().get();
        shadowOf(activity).receiveResult(greet, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertEquals(activity.getString(R.string.Titlegreetings), shadowOf(dialog()).getTitle());
    }

    @Test
    public void aDiskThatCannotBeReadGivesAToastAndTheDiskPickerThenRestartsOnThePick() throws Exception {
        SToid activity = launch(tos().getPath());
        File disk = file("game.st", 0);
        pick(activity, "game.st");
        // The disk is deleted after the pick, so the engine cannot read it once the surface
        // starts.
        disk.delete();
        surface(800, 480);
        waitFor(() -> nextStarted(activity).endsWith("Loader"));
        // The failed run ends and waits for no pick; the picked disk's new GL view runs the engine.
        awaitRenderThread();
        idle();
        // The toast reports that the run has exited.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("has exited"));
        assertEquals("Disk", nextType(activity));

        // The disk is made again and picked, and this run gets to a frame and ends normally with
        // Greet.
        file("game.st", 0);
        pick(activity, "game.st");
        startRun(800, 480);
        endRun();
        assertTrue(nextStarted(activity).endsWith("Greet"));
    }

    @Test
    public void engineMessagesShowAsToastsOnTheUiThread() throws Exception {
        SToid activity = launch(tos().getPath());
        file("game.st", 0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the click is made here and no result is handed back; the engine's state is saved
        // from a thread other than the UI thread.
        click(Robolectric.buildActivity(Loader.class, request).setup().get(), "game.st");
        Thread engine = new Thread(() -> SToid.savestate(2));
        engine.start();
        engine.join();
        // The toast is posted to the main looper, so it shows only after idle.
        idle();
        assertEquals("State 2 saved", ShadowToast.getTextOfLatestToast());
        // The state file takes the disk's name plus the slot number, beside the disk.
        assertTrue(new File(folder.getRoot(), "game2.sst").exists());
    }
}
