/*
 * Handles GL surface callbacks for the emulator view and also runs the emulator itself. A size
 * change sets the shared surface size and passes the size and an aspect mode to native code. The
 * destroy callback passes this renderer to native code, then calls nativeInit in a loop and
 * finishes by opening either the disk picker or the Greet screen. Native code can call back into
 * dotoast and swapBuffers. The first swapBuffers call starts a watchdog thread, and every call
 * wakes threads waiting on this renderer's monitor. State is shared through the static fields of
 * SToid.
 */
package com.solravia.stoid;

import android.content.Intent;

import java.io.File;

import unnamed.DemoThread;
import unnamed.RendererCallback;

public class SToid$DemoRenderer
        extends RendererCallback
{
    /**
     * Set by onDrawFrame and cleared by swapBuffers when the inherited glThread reports it is
     * ready.
     */
    private boolean redrawPending = false;

    private boolean surfaceActive = false;

    /**
     * Starts true. No shown code sets it to false.
     */
    private boolean renderPaused = true;

    public final SToid activity;

    /**
     * Only mainActivity is kept. ownerActivity is ignored here and is used as the Context by the
     * GL view.
     */
    public SToid$DemoRenderer(SToid mainActivity, SToid ownerActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public final void onSurfaceCreated()
    {
        this.surfaceActive = true;
        if ((this.surfaceActive) && (!this.renderPaused))
            this.renderPaused = false;
    }

    /**
     * The aspect mode is 2 - screenSizeMode in landscape and 0 in portrait. For example, an
     * 800x480 surface with screenSizeMode 2 sends 0, and with mode 0 it sends 2.
     */
    @Override
    public final void onSurfaceChanged(int w, int h) {
        SToid.surfaceWidth = w;
        SToid.surfaceHeight = h;
        SToid.setGLResize(w, h);
        if (w > h) {
            SToid.setGLAspectratio(2 - SToid.screenSizeMode);
        } else {
            SToid.setGLAspectratio(0);
        }
    }

    @Override
    public final void onDrawFrame() {
        this.surfaceActive = false;
        this.redrawPending = true;
    }

    @Override
    public final void onSurfaceDestroyed() {
        SToid.clearSaveRequested = false;
        // The loop reruns nativeInit while it returns with clearSaveRequested set. A failed start
        // (emulatorRunning still set) ends it; otherwise settings are saved and Greet shown.
        SToid.setGLFlip(this);
        while (true) {
            SToid.emulatorRunning = true;
            SToid.nativeInit(SToid.dataDir);
            if (SToid.clearSaveRequested)
                new File(SToid.Clearsave()).delete();
            if (SToid.emulatorRunning) {
                // This is the render thread, which has no Looper: the toast is shown on the UI thread.
                SToid.toastMessage = "FPse has exited\n\nTry using BIOS\n\nPress MENU , SYSTEM\n\nLoad Bios file, save and retry.";
                this.activity.uiHandler.post(this.activity.toastRunnable);
                // The disk picker opens in the last saved disk directory, or in "/" when none is
                // stored.
                String oldPath = SToid.prefs.getString(SToid.keyOldPath, "/");
                SToid.loaderIntent = new Intent(this.activity, Loader.class);
                SToid.loaderIntent.putExtra("Title", "Select ST disk to load...");
                SToid.loaderIntent.putExtra("DefaultDirectory", oldPath);
                SToid.loaderIntent.putExtra("Type", "Disk");
                this.activity.startActivityForResult(SToid.loaderIntent, 1);
                // Ends this run: the disk pick builds a new GL view, whose render thread starts the
                // emulator again.
                break;
            }
            if (!SToid.clearSaveRequested) {
                // Settings are committed before Greet opens, so a clean exit keeps the session's
                // options.
                SToid.savePreferences();
                SToid.loaderIntent = new Intent(this.activity, Greet.class);
                this.activity.startActivityForResult(SToid.loaderIntent, 1);
                break;
            }
        }
    }

    /**
     * Can be called from a non-UI thread: the text is fetched from native code, and the toast is
     * posted through the activity's handler.
     */
    public void dotoast() {
        SToid.toastMessage = SToid.gettoast();
        this.activity.uiHandler.post(this.activity.toastRunnable);
    }

    /**
     * Native code calls this once per frame. The first call flags a gamepad redraw and starts the
     * watchdog DemoThread with this renderer, and firstRun stops that from happening again.
     */
    public void swapBuffers() {
        if (SToid.firstRun) {
            GamePad.padThread.redrawRequested = true;
            SToid.firstRun = false;
            SToid.watchdogThread = new DemoThread(this);
            SToid.watchdogThread.start();
        }
        if ((this.glThread == null) || (!this.glThread.isReady())) {
            // Both branches finish by notifying a thread that is waiting on this renderer's
            // monitor. Without this, that waiter would stay blocked.
            synchronized (this) {
                notify();
            }
        } else {
            if (this.redrawPending)
                this.redrawPending = false;
            synchronized (this) {
                notify();
            }
        }
    }
}
