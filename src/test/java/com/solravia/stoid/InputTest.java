/*
 * Drives a running emulation through the activity and checks what reaches the engine. Before each
 * test the disk is picked, the surface is started at 800x480 and the pad is drawn, and afterwards
 * the run is ended. Each check reads a field of the engine's state through engine(), which saves
 * and re-reads slot 9 every time.
 */
package com.solravia.stoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * An 800x480 landscape run with conf.ini's default places: pad centre (120,360) with its up
 * region at (120,310), fire at (704,384), switch at (704,72), autofire at (600,384), keys at (600,72).
 */
public class InputTest extends AppTest {

    /**
     * Set again by run() before each test.
     */
    private SToid activity;

    /**
     * The order matters: emulate builds the GL view and the pad, startRun waits for a first frame,
     * and drawPad places the buttons that the taps below aim at.
     */
    @Before
    public void run() throws Exception {
        activity = emulate();
        // The pad must already span the whole 800 pixel screen that the places in the class
        // comment assume.
        assertEquals(800, SToid.gamePad.getWidth());
        startRun(800, 480);
        drawPad();
    }

    /**
     * Waiting for the render thread means no run from this test is still going when the next test
     * resets the statics.
     */
    @After
    public void end() throws Exception {
        endRun();
    }

    /** A touch event with one pointer (id i) at each x,y pair. */
    private void touch(int action, int... xy) {
        // Values come in x,y pairs, so four values make two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The event is dispatched through the activity, as a device would dispatch it, and is
        // marked as coming from a touchscreen.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private int pads() throws Exception {
        return Integer.parseInt(engine("pads"));
    }

    /**
     * Returns the bits held while the finger is down and also checks that lifting it clears every
     * bit.
     */
    private int tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        int pads = pads();
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(0, pads());
        return pads;
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void padRegionsGiveTheirBitsAndBlackGivesNone() throws Exception {
        // From centre (120,360), (120,310) is straight up and gives 1, while (150,330) is up and
        // to the right and gives 1|4. The centre itself gives 0.
        assertEquals(1, tap(120, 310));
        assertEquals(1 | 4, tap(150, 330));
        assertEquals(256, tap(704, 384));
        assertEquals(1024, tap(600, 384));
        assertEquals(0, tap(120, 360));

        // The switch button flips the engine's input between 1 and 0, and the keys button toggles
        // the soft keyboard.
        String input = engine("input");
        tap(704, 72);
        assertEquals(input.equals("1") ? "0" : "1", engine("input"));
        boolean shown = keyboardShown();
        tap(600, 72);
        assertEquals(!shown, keyboardShown());
    }

    @Test
    public void aFingerDraggedOffThePadKeepsSteeringFromItsCentre() throws Exception {
        // The finger starts on the up region. At (400,360) it is level with the centre, so only 4
        // is set; at (400,80) it is also above the centre, so 1|4 is set.
        touch(MotionEvent.ACTION_DOWN, 120, 310);
        touch(MotionEvent.ACTION_MOVE, 400, 360);
        assertEquals(4, pads());
        touch(MotionEvent.ACTION_MOVE, 400, 80);
        assertEquals(1 | 4, pads());
        touch(MotionEvent.ACTION_UP, 400, 80);
        assertEquals(0, pads());
    }

    @Test
    public void twoPointersReachTheEngineAndThePadAtOnce() throws Exception {
        // Pointer 0 at (70,360) is left of the centre and holds 64 before pointer 1 lands on fire.
        touch(MotionEvent.ACTION_DOWN, 70, 360);
        // Putting index 1 into the action's index bits marks pointer 1 as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 360, 704, 384);
        assertEquals(64 | 256, pads());
        // The first 11 characters give the masked action 5 (ACTION_POINTER_DOWN), id 1, x and y;
        // pressure and size follow them.
        assertEquals("5,1,704,384", engine("touch").substring(0, 11));
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 360, 704, 384);
        // Only pointer 1 lifts, so pointer 0 keeps 64, and the engine sees action 6,
        // ACTION_POINTER_UP.
        assertEquals(64, pads());
        assertEquals("6,1,704,384", engine("touch").substring(0, 11));
    }

    @Test
    public void hardwareKeysReachTheEngine() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Up plus centre gives 17 and releasing up leaves 16, so up adds 1 and centre adds 16.
        assertEquals("17", engine("joystick"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("16", engine("joystick"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The engine lists held keys with a trailing space after each one.
        assertEquals("30 ", engine("keys"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("", engine("keys"));

        String input = engine("input");
        // A full Back press flips the input mode and names the new mode in a toast.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(input.equals("1") ? "0" : "1", engine("input"));
        assertEquals(input.equals("1") ? "PAD mode" : "Mouse mode", ShadowToast.getTextOfLatestToast());

        boolean shown = keyboardShown();
        // Search toggles the keyboard on key up; a long press of A is reported as handled.
        activity.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        assertEquals(!shown, keyboardShown());
        assertTrue(activity.onKeyLongPress(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void aPadReloadedInPortraitShowsEveryButton() throws Exception {
        Canvas portrait = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        SToid.gamePad.draw(portrait);
        // The config is reloaded and the pad redrawn, so the buttons are laid out again for the
        // portrait canvas.
        SToid.drawButtonBits = 0;
        SToid.gamePad.reloadConfig();
        // The tap goes to x 422, since 88% of 480 is 422.4, and to y 712, since 80% of 440 is 352
        // below the 360 band.
        SToid.gamePad.draw(portrait);
        // Fire sits at 88%, 80% of the 480x440 pad area below the 360 pixel band.
        assertEquals(256, tap(422, 360 + 352));
    }

    private void hover(int action, int x, int y) {
        // The times are zero and the source is set to mouse, so the activity handles it as a hover
        // rather than a touch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_MOUSE);
        activity.onGenericMotionEvent(event);
    }

    @Test
    public void mouseHoverMovesBecomeDirectionsAndOtherEventsReleaseThem() throws Exception {
        // Each move is compared with the position before it. (90,120) lies left of and below
        // (100,100) and gives 6; (100,110) lies right of and above (90,120) and gives 9. Exit
        // gives 0.
        hover(MotionEvent.ACTION_HOVER_ENTER, 100, 100);
        hover(MotionEvent.ACTION_HOVER_MOVE, 90, 120);
        assertEquals("6", engine("joystick"));
        hover(MotionEvent.ACTION_HOVER_MOVE, 100, 110);
        assertEquals("9", engine("joystick"));
        hover(MotionEvent.ACTION_HOVER_EXIT, 90, 120);
        assertEquals("0", engine("joystick"));
    }

    /** Options, then a new value of this list: Prefs hands back the edit mode's result. */
    private void chooseInOptions(String key, String value) {
        shadowOf(activity).clickMenuItem(R.id.Options);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Loader-style picker is replaced here by Prefs, built from the very intent SToid
        // started.
        Prefs prefs = Robolectric.buildActivity(Prefs.class, request).setup().get();
        ((ListPreference) prefs.findPreference(key)).setValue(value);
        // Prefs finishes as soon as the list value changes, so its result is ready to hand back.
        assertTrue(prefs.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void editPadMovesAButtonUnderTheFingerAndSavesItsPlace() throws Exception {
        chooseInOptions("Editpad", "normal");
        assertEquals("Edit pad\nthen to quit\npress Back.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", engine("editpad"));

        // Drawing again in edit mode places the buttons before the drag begins.
        drawPad();
        // Eleven events move the finger from fire's centre (704,384) to (500,200); step 10 gives
        // 704-204 and 384-184.
        for (int step = 0; step <= 10; step++) {
            touch(step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 704 - 204 * step / 10, 384 - 184 * step / 10);
        }
        // The saved place is the button's centre, under the finger, as onDraw reads it back.
        assertEquals(500 * 100 / 800, SToid.prefs.getInt("com.solravia.stoid.b1x", -1));
        // Places are saved as integer percentages: 200*100/480 gives 41, and 500*100/800 above
        // gives 62.
        assertEquals(200 * 100 / 480, SToid.prefs.getInt("com.solravia.stoid.b1y", -1));
        // The finger goes up to y 0, but the saved centre stops at y 32, which is stored as
        // 32*100/480, or 6.
        for (int y = 180; y >= 0; y -= 20) {
            touch(MotionEvent.ACTION_MOVE, 500, y);
        }
        assertEquals(32 * 100 / 480, SToid.prefs.getInt("com.solravia.stoid.b1y", -1));
        touch(MotionEvent.ACTION_UP, 500, 0);

        // Back leaves edit pad mode and tells the engine so.
        back();
        assertEquals("Edit pad mode OFF.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", engine("editpad"));
        // Reloading and redrawing read back the saved percentages, so fire now answers at
        // (500,32).
        SToid.gamePad.reloadConfig();
        drawPad();
        assertEquals(256, tap(500, 32));
    }

    @Test
    public void editScreenModeIsEnteredFromOptionsAndLeftWithBack() throws Exception {
        chooseInOptions("Editscreen", "original");
        assertEquals("Edit screen\nthen to quit\npress Back.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", engine("editscreen"));
        // Choosing original here gives screen size mode 1.
        assertEquals(1, SToid.screenSizeMode);
        back();
        assertEquals("Edit screen mode OFF.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", engine("editscreen"));
    }
}
