/*
 * Before every test, run() gets SToid from emulate() and starts a run at 800x480, and end() stops
 * it, so a run is live for the whole test. Helpers open a Prefs screen from a menu item, then
 * click or flip its preferences. counting() tells whether frames still advance, which is how
 * pauses and resumes are checked. Effects are read back through engine() values, SToid's static
 * fields, result codes and toasts.
 */
package com.solravia.stoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test runs game.st and reaches the screens from SToid's options menu. */
public class MenuTest extends AppTest {

    /**
     * Set again by run() before each test.
     */
    private SToid activity;

    @Before
    public void run() throws Exception {
        activity = emulate();
        startRun(800, 480);
    }

    @After
    public void end() throws Exception {
        endRun();
    }

    /** The Prefs screen that this menu item opens. */
    private Prefs open(int item) {
        shadowOf(activity).clickMenuItem(item);
        return started(activity, Prefs.class).get();
    }

    private static void click(Prefs prefs, String key) {
        // Calls the same handler a tap would reach, with the root screen as the parent.
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.findPreference(key));
    }

    private static void toggle(Prefs prefs, String key) {
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(key);
        // Flips the stored value directly rather than through a click.
        box.setChecked(!box.isChecked());
    }

    /**
     * Samples the frame count 150 ms apart, so it answers true only if the emulator drew at least
     * one frame in that time; a paused run gives false.
     */
    private boolean counting() throws Exception {
        long before = frames();
        Thread.sleep(150);
        return frames() > before;
    }

    @Test
    public void optionsCheckBoxesReachTheEngineAndThePad() throws Exception {
        SToid.monochrome(true);
        Prefs prefs = open(R.id.Options);
        // Opening the Options screen pauses the emulation.
        assertFalse(counting());
        // The screen shows the current state, here the monochrome(true) set just before it opened.
        assertTrue(((CheckBoxPreference) prefs.findPreference("Monochrome")).isChecked());
        // Each box is flipped once, so every expected value below is the opposite of its starting
        // state; Monochrome starts checked and so ends as "0".
        for (String key : new String[]{"Mouseslow", "Frameskip", "Monochrome", "Sound", "Antialias", "Transparency", "Drawkeyboard"}) {
            toggle(prefs, key);
        }
        assertEquals("1", engine("mouseslow"));
        assertEquals("1", engine("frameskip"));
        assertEquals("0", engine("monochrome"));
        assertEquals("0", engine("sound"));
        assertEquals("0", engine("aaa"));
        assertEquals(180, SToid.transparency);
        assertEquals("251", engine("drawbutton"));

        // The keyboard button is hidden, the switch button is still there.
        drawPad();
        // (600,72) gives no pad bits, while (704,72) gives 512.
        SToid.gamePad.onTouch(new boolean[]{true}, new int[]{600}, new int[]{72}, 0);
        assertEquals("0", engine("pads"));
        SToid.gamePad.onTouch(new boolean[]{true}, new int[]{704}, new int[]{72}, 0);
        assertEquals("512", engine("pads"));
        SToid.gamePad.onTouch(new boolean[]{false}, new int[]{704}, new int[]{72}, 0);

        prefs.onBackPressed();
        // Leaving the screen hands result code 1 back to SToid.
        assertEquals(1, shadowOf(prefs).getResultCode());
    }

    @Test
    public void listsSetCompatAndPadSizeWithTheirSummaries() throws Exception {
        Prefs prefs = open(R.id.Options);
        ListPreference compat = (ListPreference) prefs.findPreference("Compat");
        compat.setValue("3");
        // Setting a list value reaches the engine at once, and the summary shows the chosen value.
        assertEquals("3", engine("compat"));
        assertEquals("3", compat.getSummary());

        ListPreference padSize = (ListPreference) prefs.findPreference("Editpad");
        padSize.setValue("big");
        // "big" sets a pad scale of 1.25.
        assertEquals(1.25f, SToid.padSize, 0);
        assertEquals("big", padSize.getSummary());
    }

    @Test
    public void tosEntryPicksAndChecksATosWhileEmulating() throws Exception {
        Prefs prefs = open(R.id.Options);
        click(prefs, "Tos");
        Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, request).setup();
        // bad.rom is written with 0 and the Loader answers with code 888.
        clickPath(loader.get(), file("bad.rom", 0));
        assertEquals(888, shadowOf(loader.get()).getResultCode());
        // The result is handed to Prefs by hand with the same request intent.
        shadowOf(prefs).receiveResult(request, 888, null);
        assertEquals("Bad Tos file", ShadowToast.getTextOfLatestToast());
        loader.destroy();

        String tos = file("good.rom", 0x60).getPath();
        click(prefs, "Tos");
        request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        loader = Robolectric.buildActivity(Loader.class, request).setup();
        clickPath(loader.get(), new File(tos));
        // Both picks come back with 888 and no data, so the different outcome comes from the file
        // that was picked, not from the code.
        shadowOf(prefs).receiveResult(request, 888, null);
        assertEquals(tos, prefs.findPreference("Tos").getSummary());
        assertEquals(tos, engine("tos"));
        assertEquals(activity.getString(R.string.Msgrestart), ShadowToast.getTextOfLatestToast());
        loader.destroy();
    }

    @Test
    public void aRemappedKeyIsBoundAndTakenFromTheActionThatHeldIt() throws Exception {
        Prefs main = open(R.id.Options);
        click(main, "Input");
        Prefs keys = started(main, Prefs.class).get();
        Preference left = keys.findPreference("1LEFT");
        CharSequence title = left.getTitle();

        // -1 lets the wait below see the click reset it to 0, which shows Prefs is waiting for a
        // key.
        Prefs.lastKeyCode = -1;
        click(keys, "1LEFT");
        assertEquals(keys.getString(R.string.Titlepresskey), left.getTitle());
        waitFor(() -> Prefs.lastKeyCode == 0);
        // MENU is not taken as a binding, so the title still asks for a key.
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(keys.getString(R.string.Titlepresskey), left.getTitle());
        // DPAD_UP is key code 19. It becomes the left key, and UP, which held 19 before, is
        // cleared to 0 so no two actions share a key.
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(title, left.getTitle());
        assertEquals(19, SToid.leftKeyCode);
        assertEquals(0, SToid.upKeyCode);
        assertEquals("Value:19", left.getSummary());
        assertEquals("Value:0", keys.findPreference("1UP").getSummary());
    }

    @Test
    public void slotsShowTheirDateOrFreeThenSaveAndLoadGoThroughTheEngine() throws Exception {
        // Saving slot 2 writes game2.sst next to the game, and the frame count stored in it is
        // read back as saved.
        click(open(R.id.Loadsave), "Save2");
        File slot = new File(folder.getRoot(), "game2.sst");
        assertTrue(slot.exists());
        long saved = Long.parseLong(state(slot, "frames"));

        Prefs loadsave = open(R.id.Loadsave);
        // An empty slot shows "Free Slot" and a used one shows its file's modified time.
        assertEquals("Free Slot", loadsave.findPreference("Load1").getSummary());
        assertEquals(android.text.format.DateFormat.format("MM/dd/yyyy h:mm:ss", slot.lastModified()).toString(),
                loadsave.findPreference("Load2").getSummary().toString());

        // Running on past saved+50 means a successful load must bring the count back down. For
        // example, saved 1000 waits until above 1050, then expects below 1050.
        waitFor(() -> frames() > saved + 50);
        click(loadsave, "Load2");
        waitFor(() -> {
            // idle() runs on each poll, so the toast posted for the load can appear.
            idle();
            return ShadowToast.showedToast("State 2 loaded");
        });
        assertTrue(frames() < saved + 50);
        // Loading a slot does not write quit.sst.
        assertFalse(new File(SToid.dataDir, "quit.sst").exists());
        assertTrue(counting());
    }

    @Test
    public void helpShowsTheFaqAndBackClosesIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.Help);
        Info info = started(activity, Info.class).get();
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/faq.html", shadowOf(page).getLastLoadedUrl());
        RuntimeEnvironment.getApplication().getAssets().open("faq.html").close();
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(info.isFinishing());
    }

    private void exitItem(int which) {
        shadowOf(activity).clickMenuItem(R.id.Exit);
        // which is the index of the item in the Exit dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void exitMenuMinimizesRestartsCancelsAndQuits() throws Exception {
        // Item 0 sends the user Home while the emulation keeps running.
        exitItem(0);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(counting());

        // Item 1 restarts the emulator without writing quit.sst.
        exitItem(1);
        waitFor(() -> SToid.emulatorRunning);
        assertFalse(new File(SToid.dataDir, "quit.sst").exists());
        assertTrue(counting());

        // Item 3 resumes even a run paused before the menu was opened.
        SToid.PauseEmu(1);
        exitItem(3);
        assertTrue(counting());

        // Item 2 quits. Greet starts next, and quit.sst exists once the render thread has
        // finished.
        exitItem(2);
        waitFor(() -> nextStarted(activity).endsWith("Greet"));
        awaitRenderThread();
        assertTrue(new File(SToid.dataDir, "quit.sst").exists());
    }

    @Test
    public void settingsSavedAtTheEndOfARunAreReadByTheNextLaunch() throws Exception {
        SToid.upKeyCode = 51;
        SToid.drawButtonBits = 7;
        SToid.soundEnabled = false;
        SToid.padSize = 1.25f;
        SToid.screenSizeMode = 0;
        // Quitting saves these values, and waiting for the render thread lets that finish before
        // newProcess().
        exitItem(2);
        waitFor(() -> nextStarted(activity).endsWith("Greet"));
        awaitRenderThread();

        newProcess();
        // Different values here prove the asserts below come from the saved settings and not from
        // fields left over.
        SToid.upKeyCode = 0;
        SToid.drawButtonBits = 0;
        SToid.soundEnabled = true;
        SToid.padSize = 1;
        SToid.screenSizeMode = 2;
        launch(tos().getPath());
        assertEquals(51, SToid.upKeyCode);
        assertEquals(7, SToid.drawButtonBits);
        assertFalse(SToid.soundEnabled);
        assertEquals(1.25f, SToid.padSize, 0);
        assertEquals(0, SToid.screenSizeMode);
    }

    @Test
    public void ejectInsertsThePickedDiskAndNextTakesTheFollowingOneRoundTheFolder() throws Exception {
        // With game.st and other.st in the folder, Next switches between the two.
        file("other.st", 0);
        shadowOf(activity).clickMenuItem(R.id.Eject);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("NewDisk", request.getStringExtra("Type"));
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, request).setup();
        // A NewDisk pick answers 999 and inserts the disk at once.
        click(loader.get(), "other.st");
        assertEquals(999, shadowOf(loader.get()).getResultCode());
        assertTrue(engine("disk").endsWith("/other.st"));
        loader.destroy();

        shadowOf(activity).clickMenuItem(R.id.Next);
        // The toast naming the disk shows only after idle().
        idle();
        assertEquals("Disk game.st", ShadowToast.getTextOfLatestToast());
        assertTrue(engine("disk").endsWith("/game.st"));
        // After game.st, Next wraps back round to other.st.
        shadowOf(activity).clickMenuItem(R.id.Next);
        assertTrue(engine("disk").endsWith("/other.st"));
    }

    @Test
    public void losingTheWindowFocusPausesAndRegainingItResumes() throws Exception {
        // Losing focus pauses and regaining it resumes, with no menu involved.
        activity.onWindowFocusChanged(false);
        assertFalse(counting());
        activity.onWindowFocusChanged(true);
        assertTrue(counting());
    }
}
