package com.solravia.stoid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Shared set-up: each test starts as a new process would, with its own folder of TOS and disk
 * images. Statics in SToid and GamePad, and the engine stand-in's state, live for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void newProcess() throws Exception {
        setStatic("initialized", false);
        setStatic("editScreenMode", false);
        SToid.emulatorRunning = false;
        SToid.loaderOpen = false;
        SToid.clearSaveRequested = false;
        SToid.editPadMode = false;
        SToid.firstRun = false;
        SToid.gamePad = null;
    }

    static void setStatic(String name, Object value) throws Exception {
        Field field = SToid.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    File file(String name, int firstByte) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) firstByte, 0, 0, 0});
        }
        return file;
    }

    /** A valid TOS image: its first byte is the 68000 branch, 0x60. */
    File tos() throws IOException {
        return file("tos.img", 0x60);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The activity that SToid (or another activity) started last, as Android creates it. */
    static <T extends android.app.Activity> ActivityController<T> started(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Clicks the entry with this name in Loader's list. */
    static void click(Loader loader, String name) {
        ListView list = loader.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Picks this entry in the Loader that the activity started last and hands its result back. */
    static void pick(SToid activity, String name) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, request).setup();
        click(loader.get(), name);
        shadowOf(activity).receiveResult(request, shadowOf(loader.get()).getResultCode(), shadowOf(loader.get()).getResultIntent());
        loader.destroy();
    }

    /** A later launch: the data folder holds conf.ini; the disk folder and this TOS path are saved. */
    SToid launch(String savedTos) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream conf = app.getResources().openRawResource(R.raw.conf)) {
            Files.copy(conf, new File(app.getFilesDir(), "conf.ini").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        app.getSharedPreferences("com.solravia.stoid", 0).edit().putString("com.solravia.stoid.tosrom", savedTos)
                .putString("com.solravia.stoid.oldpath", folder.getRoot().getPath()).commit();
        return Robolectric.buildActivity(SToid.class).setup().get();
    }

    /** Launches and picks game.st: the GL view and the pad are built. */
    SToid emulate() throws Exception {
        SToid activity = launch(tos().getPath());
        file("game.st", 0);
        pick(activity, "game.st");
        idle();
        return activity;
    }

    /** Draws the pad on an 800x480 landscape screen, which places its buttons. */
    static void drawPad() {
        SToid.gamePad.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    /** Clicks down from "/" to this file in Loader's list. */
    static void clickPath(Loader loader, File file) {
        for (String name : file.getPath().substring(1).split("/")) {
            click(loader, name);
        }
    }

    /** The class name of the activity started next, or "" while there is none. */
    static String nextStarted(android.app.Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        return next == null ? "" : next.intent.getComponent().getClassName();
    }

    /** Fires the newest GL view's surface callbacks, as a device does. */
    static void surface(int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) SToid.surfaceHolder;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    void startRun(int width, int height) throws Exception {
        surface(width, height);
        long before = frames();
        waitFor(() -> frames() > before);
    }

    long frames() throws IOException {
        return Long.parseLong(engine("frames"));
    }

    /** A value of the engine's state, read back from the slot 9 state that savestate writes beside the disk. */
    String engine(String name) throws IOException {
        for (File old : folder.getRoot().listFiles((dir, file) -> file.endsWith("9.sst"))) {
            old.delete();
        }
        SToid.savestate(9);
        return state(folder.getRoot().listFiles((dir, file) -> file.endsWith("9.sst"))[0], name);
    }

    static String state(File file, String name) throws IOException {
        for (String line : read(file).split("\n")) {
            if (line.startsWith(name + "=")) {
                return line.substring(name.length() + 1);
            }
        }
        throw new AssertionError(name + " not in " + file);
    }

    /** Ends the run as the Exit menu's Quit does and waits until the render thread is done. */
    static void endRun() throws Exception {
        quitRun();
        awaitRenderThread();
    }

    static void quitRun() {
        SToid.PauseEmu(0);
        SToid.emulatorRunning = false;
        SToid.clearSaveRequested = false;
        SToid.quit();
    }

    static void awaitRenderThread() throws Exception {
        Semaphore render = GLSurfaceView.getRenderSemaphore();
        if (!render.tryAcquire(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the render thread did not end");
        }
        render.release();
    }
}
