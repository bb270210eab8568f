/*
 * The emulator's main activity, which keeps nearly all of its state in static fields shared with
 * the renderer and view classes. On the first creation in a process it loads the native libraries,
 * reads settings from SharedPreferences, copies bundled files into the data directory and sends
 * the user to a disclaimer or to the TOS or disk picker. Result codes from those screens drive
 * onActivityResult, and picking a disk builds the GL view and the gamepad overlay. Key,
 * mouse-hover and touch input become native calls, focus changes pause and resume emulation, and
 * savePreferences writes the settings back.
 */
package com.solravia.stoid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DeviceFingerprint;
import unnamed.DeviceIdentityWrapper;
import unnamed.ExitConfirmListener;
import unnamed.InstructionsListener;
import unnamed.LicenseChecker;
import unnamed.LicenseResultCallback;
import unnamed.MenuClickListener;
import unnamed.OrientationListener;
import unnamed.ResetConfirmListener;
import unnamed.TouchInputHandler;
import unnamed.ToastRunnable;

public class SToid extends Activity {
    public static native void binarywrite(String filePath, byte[] data, int len);

    public static native void quit();

    public static native void savestate(int slot);

    public static native void loaddsk();

    public static native void doinput();

    public static native void setcompat(int compat);

    public static native void seteditpad(boolean flag);

    public static native void settoast(SToid mainActivity);

    public static native void settospath(String path);

    public static native String gettoast();

    public static native void setsound(boolean flag);

    public static native void setGLFlip(SToid$DemoRenderer demoRenderer);

    public static native void setGLResize(int width, int height);

    public static native void setKeyboard(SToid mainActivity);

    /**
     * Receives one direction or button bit: 1 up, 2 down, 4 left, 8 right, 16 button, 32 left
     * mouse, 64 right mouse. keyup takes the same bits.
     */
    public static native boolean keydown(int joystickBits);

    public static native boolean keyup(int joystickBits);

    /**
     * Takes a nonzero value from KEYCODES. keyrelease is the matching release call.
     */
    public static native boolean keypress(int scancode);

    public static native boolean keyrelease(int scancode);

    public static native void frameskip(boolean flag);

    public static native void TouchEvt(int action, int id, int x, int y, int pressure, int size);

    public static native void setnumload(int slot);

    public static native void setdraw();

    public static native void seteditscreen(boolean flag);

    public static native void setGLAspectratio(int aspectRatio);

    public static native void setinput(boolean flag);

    public static native void Orientation(int degrees);

    static native void nativeInit(String dataDir);

    public static native String Clearsave();

    static native boolean Checktos(String path);

    static native int Render(Bitmap renderTarget);

    public static native void InsertNext();

    public static native boolean getsound();

    public static native boolean getmonochrome();

    public static native void monochrome(boolean flag);

    public static native void drawbutton(int drawBits);

    public static native void setaaa(boolean flag);

    public static native void updatePads(int directionBits);

    /**
     * Called with 1 to pause and 0 to resume.
     */
    public static native void PauseEmu(int paused);

    public static native boolean getinput();

    public static native int getcompat();

    public static native void mouseslow(boolean flag);

    /**
     * Read from prefs in onCreate, passed to native setsound, and written back by savePreferences.
     */
    public static boolean soundEnabled;

    public static boolean frameSkipEnabled;

    public static boolean mouseSlowEnabled;

    public static String toastMessage;

    public static String diskDirectory;

    public static String tosPath;

    public static Bitmap frameBitmap;

    static SurfaceHolder surfaceHolder = null;

    public static boolean pendingRestart;

    public static Rect screenRect;

    /**
     * The disk directory returned with result 666. It is stored under keyOldPath.
     */
    public static String savePath;

    /**
     * The TOS file returned with result 777 or 888. It is saved and checked before use.
     */
    public static String selectedPath;

    public static String dataDir;

    static Thread watchdogThread = null;

    public static int surfaceWidth = 0;

    public static int surfaceHeight = 0;

    public static String diskPath;

    private static DisplayMetrics displayMetrics;

    public static SharedPreferences prefs;

    static Paint overlayPaint = null;

    static Paint dimPaint = null;

    /**
     * 0 means landscape, 1 means portrait, and any other value follows the sensor. It is read from
     * the "orientation" preference with a default of 2.
     */
    private static int orientationSetting;

    private static LicenseChecker licenseChecker;

    private static LicenseResultCallback licenseCallback;

    static OrientationEventListener orientationListener;

    public static Intent loaderIntent;

    private static GLSurfaceView glView;

    private boolean showDisclaimer = false;

    /**
     * Set by the Video view's surface callbacks and read by Blit and onDraw.
     */
    public boolean surfaceReady = false;

    public static int screenSizeX;

    public static int screenSizeY;

    public static int screenPosX;

    public static int screenPosY;

    public static int orientationDelay;

    public static int upKeyCode;

    public static int rightKeyCode;

    public static int downKeyCode;

    public static int leftKeyCode;

    public static int buttonKeyCode;

    public static int leftMKeyCode;

    public static int rightMKeyCode;

    public static int switchKeyCode;

    public static int keyboardKeyCode;

    /**
     * A bit mask passed to native drawbutton. It defaults to 255 and is persisted under
     * keyValueDrawButton.
     */
    public static int drawButtonBits = 0;

    /**
     * Picks the screen layout. The Video view reads 0, 1 and 2 in landscape, and the renderer
     * sends 2 minus this value as the GL aspect mode.
     */
    public static int screenSizeMode;

    public static int lastScreenSizeMode = 0;

    /**
     * Defaults to 100 and is read and saved with the other settings.
     */
    public static int transparency;

    public static boolean antialiasEnabled = false;

    public static boolean monochromeEnabled = false;

    // Salt for the license data obfuscator (placeholder values)
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    static {
        (new byte[1])[0] = -91;
        (new byte[1])[0] = -121;
    }

    /**
     * Also read by the renderer when it reopens the disk picker after a failed start.
     */
    static String keyOldPath = "com.solravia.stoid.oldpath";

    private static String keyTosRom = "com.solravia.stoid.tosrom";

    private static String keyValueUp = "com.solravia.stoid.valueup";

    private static String keyValueRight = "com.solravia.stoid.valueright";

    private static String keyValueDown = "com.solravia.stoid.valuedown";

    private static String keyValueLeft = "com.solravia.stoid.valueleft";

    private static String keyValueButton = "com.solravia.stoid.valuebutton";

    private static String keyValueLeftM = "com.solravia.stoid.valueleftm";

    private static String keyValueRightM = "com.solravia.stoid.valuerightm";

    private static String keyValueSwitch = "com.solravia.stoid.valueswitch";

    private static String keyValueKeyboard = "com.solravia.stoid.valuekeyboard";

    private static String keyValueAntialias = "com.solravia.stoid.valueantialias";

    private static String keyValueDrawButton = "com.solravia.stoid.valuedrawbutton";

    private static String keyValueMonochrome = "com.solravia.stoid.valuemonochrome";

    private static String keyValueSetSound = "com.solravia.stoid.valuesetsound";

    private static String keyValueTransparency = "com.solravia.stoid.valuetransparency";

    private static String keyValueFrameSkip = "com.solravia.stoid.valueframeskip";

    private static String keyValueMouseSlow = "com.solravia.stoid.valuemouseslow";

    private static String keyValuePadSize = "com.solravia.stoid.valuepadsize";

    private static String keyValueScreenSize = "com.solravia.stoid.valuescreensize";

    private static AudioThread audioThread = null;

    /**
     * Set to the newest activity on every onCreate.
     */
    public static SToid instance = null;

    public static GamePad gamePad = null;

    /**
     * Set outside this class. onTouchEvent checks it and clears it after reattaching the root
     * layout.
     */
    public static boolean needsRelayout = false;

    /**
     * The 1.5 initial value lasts only until onCreate loads the stored size, whose default is 1.0.
     */
    public static float padSize = 1.5f;

    private static TouchInputHandler touchHandler = null;

    /**
     * Lives for the whole process, so a recreated activity skips library loading and the pickers
     * and goes straight to the GL view.
     */
    private static boolean initialized = false;

    /**
     * Cleared whenever the loader returns a TOS or disk result.
     */
    public static boolean loaderOpen = false;

    /**
     * The renderer sets this before each nativeInit. It also gates touch forwarding in the GL
     * view, and while it is false Back or Camera ends the process.
     */
    public static boolean emulatorRunning = false;

    public static boolean editPadMode = false;

    private static boolean editScreenMode = false;

    /**
     * Consumed by the renderer's first swapBuffers call to start the watchdog thread once.
     */
    public static boolean firstRun = true;

    /**
     * The last hover position, used by onGenericMotionEvent to turn pointer motion into
     * directions.
     */
    private static int lastMouseX = 0;

    private static int lastMouseY = 0;

    /**
     * When native code sets this during a run, the renderer deletes the Clearsave file and calls
     * nativeInit again.
     */
    public static boolean clearSaveRequested = false;

    public static int frameDelay = 0;

    // Maps Android key codes to the emulator's key codes
    private static int[] KEYCODES = new int[]{0, 0, 0, 0, 0, 0, 0, 11, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0, 0, 2, 4, 8, 128, 0, 0, 0, 0, 0, 30,
            48, 46, 32, 18, 33, 34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 29, 20, 22, 31, 17, 45, 21, 44, 51,
            52, 0, 0, 40, 54, 15, 57, 0, 0, 0, 28, 14, 41, 12, 13, 26, 27, 43, 39, 0, 53, 0, 0, 0, 0, 78, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 73, 81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 115, 116, 58, 0,
            0, 0, 0, 0, 0, 71, 79, 82, 0, 0, 0, 0, 0, 0, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 0, 72, 0, 112, 109,
            110, 111, 106, 107, 108, 103, 104, 105, 101, 102, 74, 78, 113, 33, 28, 13, 99, 100, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private FrameLayout rootLayout = null;

    /**
     * Created with the activity on the main thread, so the toasts posted to it from render or
     * native threads are shown on the UI thread.
     */
    final Handler uiHandler = new Handler();

    final Runnable toastRunnable = new ToastRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The display stays on during play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        this.rootLayout = new FrameLayout(this);
        (getWindow()).setContentView(this.rootLayout);
        // A process that already ran this branch only rebuilds the views, because the libraries,
        // settings and extracted files are still in place.
        if (!initialized) {
            // On API level 7 jnigraphics is loaded first, before the emulator libraries.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
                System.loadLibrary("jnigraphics");
            System.loadLibrary("sdl");
            System.loadLibrary("stoid");
            if (audioThread == null)
                audioThread = new AudioThread(this);
            dataDir = getFilesDir().getAbsolutePath();
            // prefs is static and later code in this method, and savePreferences, read it on
            // every pass.
            prefs = getSharedPreferences("com.solravia.stoid", MODE_PRIVATE);
            diskDirectory = prefs.getString(keyOldPath, "/");
            tosPath = prefs.getString(keyTosRom, "/");
            // leftM and rightM default to 0, so they match only events with key code 0.
            upKeyCode = prefs.getInt(keyValueUp, KeyEvent.KEYCODE_DPAD_UP);
            rightKeyCode = prefs.getInt(keyValueRight, KeyEvent.KEYCODE_DPAD_RIGHT);
            downKeyCode = prefs.getInt(keyValueDown, KeyEvent.KEYCODE_DPAD_DOWN);
            leftKeyCode = prefs.getInt(keyValueLeft, KeyEvent.KEYCODE_DPAD_LEFT);
            buttonKeyCode = prefs.getInt(keyValueButton, KeyEvent.KEYCODE_DPAD_CENTER);
            leftMKeyCode = prefs.getInt(keyValueLeftM, 0);
            rightMKeyCode = prefs.getInt(keyValueRightM, 0);
            switchKeyCode = prefs.getInt(keyValueSwitch, KeyEvent.KEYCODE_BACK);
            keyboardKeyCode = prefs.getInt(keyValueKeyboard, KeyEvent.KEYCODE_SEARCH);
            // The defaults turn on all overlay buttons (255), antialiasing and sound, and set
            // screen size mode 2, which fills the landscape surface.
            drawButtonBits = prefs.getInt(keyValueDrawButton, 255);
            antialiasEnabled = prefs.getBoolean(keyValueAntialias, true);
            monochromeEnabled = prefs.getBoolean(keyValueMonochrome, false);
            soundEnabled = prefs.getBoolean(keyValueSetSound, true);
            transparency = prefs.getInt(keyValueTransparency, 100);
            frameSkipEnabled = prefs.getBoolean(keyValueFrameSkip, false);
            mouseSlowEnabled = prefs.getBoolean(keyValueMouseSlow, false);
            padSize = prefs.getFloat(keyValuePadSize, 1.0F);
            screenSizeMode = prefs.getInt(keyValueScreenSize, 2);
            getWindowManager().getDefaultDisplay();
            // Each file is copied only when it is missing, so files already in the data directory
            // are kept.
            extractResourceIfMissing("/imgp.png", R.raw.imgp);
            extractResourceIfMissing("/maskp.raw", R.raw.maskp);
            extractResourceIfMissing("/imgb.png", R.raw.imgb);
            extractResourceIfMissing("/maskb.raw", R.raw.maskb);
            extractResourceIfMissing("/imgs.png", R.raw.imgs);
            extractResourceIfMissing("/masks.raw", R.raw.masks);
            extractResourceIfMissing("/imga.png", R.raw.imga);
            extractResourceIfMissing("/maska.raw", R.raw.maska);
            extractResourceIfMissing("/imgk.png", R.raw.imgk);
            extractResourceIfMissing("/maskk.raw", R.raw.maskk);
            extractResourceIfMissing("/read.png", R.raw.read);
            extractResourceIfMissing("/write.png", R.raw.write);
            this.showDisclaimer = false;
            // Returns true only when conf.ini was missing, so the disclaimer appears when the data
            // directory has no config yet.
            if (extractResourceIfMissing("/conf.ini", R.raw.conf))
                this.showDisclaimer = true;
            getSystemService(INPUT_METHOD_SERVICE);
            // The activity is registered with native code before settings are pushed, so native
            // code has it before the first toast or keyboard call.
            settoast(this);
            setKeyboard(this);
            drawbutton(drawButtonBits);
            monochrome(monochromeEnabled);
            setsound(soundEnabled);
            setaaa(antialiasEnabled);
            String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
            // The device's android_id and the package name feed the fingerprint that the license
            // checker uses.
            licenseCallback = new LicenseResultCallback(this, null);
            licenseChecker = new LicenseChecker(this, new DeviceIdentityWrapper(this, new DeviceFingerprint(SALT, getPackageName(), deviceId)),
                    "YOUR_BASE64_PUBLIC_KEY");
            if (this.showDisclaimer) {
                AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
                alertDialog.setTitle(getString(R.string.Titledisclaimer));
                alertDialog.setMessage(getString(R.string.Msgdisclaimer));
                alertDialog.setIcon(R.drawable.small_icon);
                alertDialog.setButton(getString(R.string.Msgno), new ResetConfirmListener(this));
                alertDialog.setButton2(getString(R.string.Msgyes), new InstructionsListener(this));
                alertDialog.show();
            } else {
                // A saved TOS file that exists and that Checktos accepts leads straight to the disk
                // picker. Otherwise the user must choose a TOS first.
                File sttos = new File(tosPath);
                // isFile is checked first, so the default "/" or a directory never reaches
                // Checktos.
                if (sttos.isFile() && sttos.exists() && Checktos(tosPath)) {
                    settospath(tosPath);
                    loaderIntent = new Intent(this, Loader.class);
                    loaderIntent.putExtra("Title", getString(R.string.Titledisk));
                    loaderIntent.putExtra("DefaultDirectory", diskDirectory);
                    loaderIntent.putExtra("Type", "Disk");
                    startActivityForResult(loaderIntent, 1);
                } else {
                    loaderIntent = new Intent(this, Loader.class);
                    loaderIntent.putExtra("Title", getString(R.string.Titletos));
                    loaderIntent.putExtra("DefaultDirectory", tosPath);
                    loaderIntent.putExtra("Type", "Tos");
                    startActivityForResult(loaderIntent, 1);
                }
            }
        } else {
            // In a later creation the GL view is added before the gamepad, so the pad is drawn on
            // top.
            glView = new SToid$DemoGLSurfaceView(this, this);
            this.rootLayout.addView(glView);
            surfaceHolder = glView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            gamePad = new GamePad(this, getResources());
            gamePad.reloadConfig();
            this.rootLayout.addView(gamePad);
        }
        prefs.getBoolean("sharpoverlays", false);
        orientationSetting = prefs.getInt("orientation", 2);
        // Applied on both paths. onResume applies it again so that it holds after the activity
        // returns.
        applyOrientation(this, orientationSetting);
        orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        touchHandler = TouchInputHandler.create();
        // Set last, so that an exception earlier in onCreate leaves the next creation on the
        // first-run path.
        initialized = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode selects the action. Codes other than those listed are ignored.
        switch (resultCode) {
            case 444:
                Toast.makeText(this, "Edit screen\nthen to quit\npress Back.", Toast.LENGTH_SHORT).show();
                // Stays on until Back is released, which is handled in onKeyUp.
                editScreenMode = true;
                seteditscreen(true);
                break;
            case 555:
                Toast.makeText(this, "Edit pad\nthen to quit\npress Back.", Toast.LENGTH_SHORT).show();
                editPadMode = true;
                seteditpad(true);
                break;
            case 777:
                loaderOpen = false;
                // The path is stored before Checktos, so a rejected file is still saved; the next
                // launch checks it again. Loader has already set tosPath to the picked file.
                prefs.edit().putString(keyTosRom, selectedPath).commit();
                if (Checktos(selectedPath)) {
                    settospath(selectedPath);
                    tosPath = selectedPath;
                    loaderIntent = new Intent(this, Loader.class);
                    loaderIntent.putExtra("Title", getString(R.string.Titledisk));
                    loaderIntent.putExtra("DefaultDirectory", diskDirectory);
                    loaderIntent.putExtra("Type", "Disk");
                    startActivityForResult(loaderIntent, 1);
                    return;
                }
                Toast.makeText(this, "Bad tos file.\nChoose another one.", Toast.LENGTH_SHORT).show();
                loaderIntent = new Intent(this, Loader.class);
                loaderIntent.putExtra("Title", getString(R.string.Titletos));
                loaderIntent.putExtra("DefaultDirectory", tosPath);
                loaderIntent.putExtra("Type", "Tos");
                startActivityForResult(loaderIntent, 1);
                break;
            // This case does exactly the same as 777.
            case 888:
                loaderOpen = false;
                prefs.edit().putString(keyTosRom, selectedPath).commit();
                if (Checktos(selectedPath)) {
                    settospath(selectedPath);
                    tosPath = selectedPath;
                    loaderIntent = new Intent(this, Loader.class);
                    loaderIntent.putExtra("Title", getString(R.string.Titledisk));
                    loaderIntent.putExtra("DefaultDirectory", diskDirectory);
                    loaderIntent.putExtra("Type", "Disk");
                    startActivityForResult(loaderIntent, 1);
                    return;
                }
                Toast.makeText(this, "Bad tos file.\nChoose another one.", Toast.LENGTH_SHORT).show();
                loaderIntent = new Intent(this, Loader.class);
                loaderIntent.putExtra("Title", getString(R.string.Titletos));
                loaderIntent.putExtra("DefaultDirectory", tosPath);
                loaderIntent.putExtra("Type", "Tos");
                startActivityForResult(loaderIntent, 1);
                break;
            // A disk was picked. Building the GL view gives it a new renderer, and that renderer's
            // callbacks start the emulator.
            case 666:
                loaderOpen = false;
                prefs.edit().putString(keyOldPath, savePath).commit();
                // Resets the calling thread, which is the UI thread, to normal priority before the
                // views are built.
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                glView = new SToid$DemoGLSurfaceView(this, this);
                this.rootLayout.addView(glView);
                surfaceHolder = glView.getHolder();
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                gamePad = new GamePad(this, getResources());
                gamePad.reloadConfig();
                this.rootLayout.addView(gamePad);
                break;
            case 222:
                // Shown after a clean exit, through Greet. Its only button uses
                // ExitConfirmListener.
                AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
                alertDialog.setTitle(getString(R.string.Titlegreetings));
                alertDialog.setMessage(getString(R.string.Msggreetings));
                alertDialog.setIcon(R.drawable.small_icon);
                alertDialog.setButton(getString(R.string.Msgok), new ExitConfirmListener(this));
                alertDialog.show();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only sets a flag. GamePad reads it to react to the new configuration.
        GamePad.configurationChanged = true;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Safe to call from any thread, because the toast itself is shown by toastRunnable on the UI
     * thread.
     */
    public void dotoast() {
        toastMessage = gettoast();
        uiHandler.post(toastRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        applyOrientation(this, orientationSetting);
        super.onResume();
    }

    /**
     * setRequestedOrientation is called only when the requested orientation differs. For example,
     * setting 5 means SENSOR, and nothing is called when the activity already requests SENSOR.
     */
    static void applyOrientation(Activity activity, int prefsOrientationSetting) {
        if (prefsOrientationSetting == 0) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (prefsOrientationSetting == 1) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Toggles the soft keyboard instead of only showing it, so pressing the keyboard key twice
     * hides it again.
     */
    public void showScreenKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 0);
    }

    /**
     * Each key is committed on its own, one synchronous write per setting. prefs must already be
     * set by onCreate.
     */
    public static void savePreferences() {
        prefs.edit().putString(keyTosRom, tosPath).commit();
        prefs.edit().putInt(keyValueUp, upKeyCode).commit();
        prefs.edit().putInt(keyValueRight, rightKeyCode).commit();
        prefs.edit().putInt(keyValueDown, downKeyCode).commit();
        prefs.edit().putInt(keyValueLeft, leftKeyCode).commit();
        prefs.edit().putInt(keyValueButton, buttonKeyCode).commit();
        prefs.edit().putInt(keyValueLeftM, leftMKeyCode).commit();
        prefs.edit().putInt(keyValueRightM, rightMKeyCode).commit();
        prefs.edit().putInt(keyValueSwitch, switchKeyCode).commit();
        prefs.edit().putInt(keyValueKeyboard, keyboardKeyCode).commit();
        prefs.edit().putInt(keyValueDrawButton, drawButtonBits).commit();
        prefs.edit().putBoolean(keyValueAntialias, antialiasEnabled).commit();
        prefs.edit().putBoolean(keyValueMonochrome, monochromeEnabled).commit();
        prefs.edit().putBoolean(keyValueSetSound, soundEnabled).commit();
        prefs.edit().putInt(keyValueTransparency, transparency).commit();
        prefs.edit().putBoolean(keyValueFrameSkip, frameSkipEnabled).commit();
        prefs.edit().putBoolean(keyValueMouseSlow, mouseSlowEnabled).commit();
        prefs.edit().putFloat(keyValuePadSize, padSize).commit();
        prefs.edit().putInt(keyValueScreenSize, screenSizeMode).commit();
    }

    /**
     * Returns true only when it wrote the file. The size comes from available(). If that throws,
     * the size stays 0 and an empty file is written through native binarywrite.
     */
    private boolean extractResourceIfMissing(String fileName, int resourceId) {
        boolean extracted = false;
        File targetFile = new File(dataDir + fileName);
        if (!targetFile.exists()) {
            InputStream assetStream = getResources().openRawResource(resourceId);
            int fileSize = 0;
            try {
                fileSize = assetStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] fileBuffer = new byte[fileSize];
            try {
                assetStream.read(fileBuffer);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                assetStream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            binarywrite(dataDir + fileName, fileBuffer, fileSize);
            extracted = true;
        }
        return extracted;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checker is static, so this tears down the instance shared by every activity in the
        // process.
        this.licenseChecker.onDestroy();
    }

    public static void checkLicense() {
        licenseChecker.checkAccess(licenseCallback);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        boolean handled = true;
        // Back ends both edit modes in a single release when both are on.
        if (keyCode == KeyEvent.KEYCODE_BACK && (editPadMode || editScreenMode)) {
            if (editPadMode) {
                seteditpad(false);
                editPadMode = false;
                Toast.makeText(this, "Edit pad mode OFF.", Toast.LENGTH_SHORT).show();
            }
            if (editScreenMode) {
                seteditscreen(false);
                editScreenMode = false;
                Toast.makeText(this, "Edit screen mode OFF.", Toast.LENGTH_SHORT).show();
            }
        } else if (keyCode == switchKeyCode) {
            if (getinput()) {
                setinput(false);
                Toast.makeText(this, "PAD mode", Toast.LENGTH_SHORT).show();
            } else {
                setinput(true);
                Toast.makeText(this, "Mouse mode", Toast.LENGTH_SHORT).show();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = super.onKeyUp(keyCode, msg);
        } else {
            // The chain stops at the first match, so a key code that is assigned to two roles only
            // ever acts as the earlier one.
            if (keyCode == keyboardKeyCode) {
                showScreenKeyboard();
            } else if (keyCode == upKeyCode) {
                keyup(1);
            } else if (keyCode == downKeyCode) {
                keyup(2);
            } else if (keyCode == leftKeyCode) {
                keyup(4);
            } else if (keyCode == rightKeyCode) {
                keyup(8);
            } else if (keyCode == buttonKeyCode) {
                keyup(16);
            } else if (keyCode == leftMKeyCode) {
                keyup(32);
            } else if (keyCode == rightMKeyCode) {
                keyup(64);
            } else if (KEYCODES[keyCode] != 0) {
                keyrelease(KEYCODES[keyCode]);
            }
            handled = super.onKeyUp(keyCode, msg);
        }
        return handled;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled;
        // Back and Camera are always consumed on key down. Without a running emulator they end the
        // process at once.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (!emulatorRunning)
                System.exit(0);
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = super.onKeyDown(keyCode, msg);
        } else {
            // Presses use the same bit values that onKeyUp releases, so every mapped press has a
            // matching release.
            if (keyCode == upKeyCode)
                keydown(1);
            else if (keyCode == downKeyCode)
                keydown(2);
            else if (keyCode == leftKeyCode)
                keydown(4);
            else if (keyCode == rightKeyCode)
                keydown(8);
            else if (keyCode == buttonKeyCode)
                keydown(16);
            else if (keyCode == leftMKeyCode)
                keydown(32);
            else if (keyCode == rightMKeyCode)
                keydown(64);
            else if (KEYCODES[keyCode] != 0)
                keypress(KEYCODES[keyCode]);
            handled = super.onKeyDown(keyCode, msg);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent i;
        switch (item.getItemId()) {
            case R.id.Options:
                // Emulation is paused while the Options screen is open. This case returns true
                // without calling super.
                PauseEmu(1);
                i = new Intent(this, Prefs.class);
                i.putExtra("Menu", "Main");
                startActivityForResult(i, 1);
                return result;
            case R.id.Help:
                i = new Intent(this, Info.class);
                startActivityForResult(i, 1);
                break;
            case R.id.Exit:
                CharSequence[] items = {getString(R.string.Msgminimize), getString(R.string.Msgrestart), getString(R.string.Msgquit), getString(R.string.Msgcancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new MenuClickListener(this));
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.setTitle(getString(R.string.Msgquit2));
                alert.show();
                break;
            case R.id.Loadsave:
                i = new Intent(this, Prefs.class);
                i.putExtra("Menu", "Loadsave");
                startActivityForResult(i, 1);
                break;
            case R.id.Eject:
                loaderIntent = new Intent(this, Loader.class);
                loaderIntent.putExtra("Title", getString(R.string.Titledisk));
                loaderIntent.putExtra("DefaultDirectory", diskDirectory);
                // The "NewDisk" type separates this request from the initial "Disk" pick.
                loaderIntent.putExtra("Type", "NewDisk");
                startActivityForResult(loaderIntent, 1);
                break;
            case R.id.Next:
                InsertNext();
                break;
            default:
                break;
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Any overlap with SOURCE_MOUSE passes. Since pointer-class sources share its 0x2 bit,
        // touchscreen and stylus events qualify too, not only the mouse.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0) {
            int eventAction = event.getAction();
            // dX and dY are the previous position minus the current one, so a positive dX means
            // the pointer moved left. For example, going from (100,100) to (90,105) gives dX=10,
            // which presses left (4) and releases right, and dY=-5, which presses down (2) and
            // releases up.
            if ((eventAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_HOVER_MOVE) {
                int dX = lastMouseX - (int)event.getX();
                int dY = lastMouseY - (int)event.getY();
                // When the pointer does not move, all four directions are released, so a resting
                // pointer sends no input.
                if (dX == 0 && dY == 0) {
                    keyup(1);
                    keyup(2);
                    keyup(4);
                    keyup(8);
                } else {
                    if (dY > 0) {
                        keyup(2);
                        keydown(1);
                    } else if (dY < 0) {
                        keyup(1);
                        keydown(2);
                    } else {
                        keyup(1);
                        keyup(2);
                    }
                    if (dX > 0) {
                        keyup(8);
                        keydown(4);
                    } else if (dX < 0) {
                        keyup(4);
                        keydown(8);
                    } else {
                        keyup(4);
                        keyup(8);
                    }
                }
                lastMouseX = (int)event.getX();
                lastMouseY = (int)event.getY();
            } else {
                // Any other mouse action resets the reference point and releases every direction.
                lastMouseX = (int)event.getX();
                lastMouseY = (int)event.getY();
                keyup(1);
                keyup(2);
                keyup(4);
                keyup(8);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.handleTouchEvent(event);
        // The root layout is reattached at most once per request, because the flag is cleared
        // first.
        if (needsRelayout) {
            needsRelayout = false;
            (getWindow()).setContentView(this.rootLayout);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Emulation runs only while the window has focus, so dialogs, menus and other activities
        // pause it.
        if (hasFocus) {
            PauseEmu(0);
        } else {
            PauseEmu(1);
        }
    }
}
