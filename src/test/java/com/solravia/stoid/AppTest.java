package com.solravia.stoid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        SToid.restartPending = false;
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
}
