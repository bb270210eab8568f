/*
 * Render thread that owns an EGL display, context and window surface for a GLSurfaceView, and
 * drives a RendererCallback through surface-created, surface-changed, draw and destroyed calls.
 * Other threads call setSize, setRenderMode, onResume, onPause and requestExitAndWait; each
 * changes fields under this thread's own monitor and then notifies it. guardedRun waits on that
 * monitor until it is resumed, has a positive size and has a reason to render. run takes a permit
 * from a semaphore shared through GLSurfaceView before any EGL work, and releases it only after
 * teardown.
 */
package unnamed;

import android.view.SurfaceHolder;

import com.solravia.stoid.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public final class GLThread extends Thread implements GlThreadHost
{
    /**
     * Holds the EGL objects. It is created in run, so it stays null until the thread starts, which
     * isReady reports.
     */
    private EglHelper eglHelper;

    /**
     * When true, the next pass of guardedRun builds the display, config and context from scratch;
     * run sets it, and so does a lost context.
     */
    private boolean needsEglInit;

    private GL10 gl;

    /**
     * Set by requestExitAndWait; once set, the wait loop returns false.
     */
    private boolean finished;

    /**
     * Starts true, so the first pass proceeds even when renderMode is 0.
     */
    private boolean sizeChanged;

    private int width;

    private int height;

    /**
     * With 1, guardedRun loops without waiting; with 0, it waits until the size changes. Starts at
     * 1.
     */
    private int renderMode;

    /**
     * False until onResume is called; while it is false, the thread sleeps in the wait loop.
     */
    private boolean resumed;

    private RendererCallback renderer;

    private GLSurfaceView surfaceView;

    public GLThread(GLSurfaceView view, RendererCallback renderer)
    {

        super();

        this.surfaceView = view;

        width = 0;

        height = 0;

        gl = null;

        needsEglInit = false;

        finished = false;

        sizeChanged = true;

        renderMode = 1;

        this.renderer = renderer;
        // Links the callback back to this thread, so the renderer can reach it through the
        // GlThreadHost interface.
        this.renderer.glThread = this;
        this.setName("GLThread");

    }

    public final void setRenderMode(int renderMode)
    {
        // Only 0 and 1 are accepted; anything else throws before the lock is taken.
        if (renderMode < 0 || renderMode > 1)
        {
            throw new IllegalArgumentException("renderMode");
        }

        synchronized (this)
        {

            this.renderMode = renderMode;

            // Wakes the thread only for mode 1; after a switch to 0, the thread blocks on its own
            // at its next pass.
            if (this.renderMode == 1)
            {
                this.notify();
            }
        }
    }

    public final void setSize(int width, int height)
    {

        synchronized (this)
        {
            this.width = width;
            this.height = height;
            this.sizeChanged = true;

            // Raises the flag that guardedRun reads as surfaceNeeded, so the next pass recreates
            // the window surface at the new size.
            GLSurfaceView.setRenderingEnabled(surfaceView, true);

            this.notify();
        }
    }

    /**
     * Runs render passes in a loop. Returns false on exit or interruption, and true when a swap
     * leaves any error other than a lost context.
     */
    @Override
    public final boolean guardedRun()
    {

        try
        {

            boolean needsResize = false;
            boolean contextCreated = false;

            while (true)
            {
                boolean surfaceNeeded;
                int newWidth;
                int newHeight;

                synchronized (this)
                {
                    // Proceeds only when resumed is true, both sizes are above zero, and either the
                    // size changed or renderMode is 1. Otherwise it sleeps until notified.
                    while (!this.finished)
                    {
                        if (this.resumed && this.width > 0 && this.height > 0 && (this.sizeChanged || this.renderMode == 1))
                        {
                            break;
                        }

                        this.wait();
                    }

                    if (this.finished)
                    {
                        return false;
                    }

                    // Reads the flag and the size under the lock, then clears the flags. A setSize
                    // made during the EGL work below is therefore seen on the next pass and not
                    // lost.
                    surfaceNeeded = GLSurfaceView.isRenderingEnabled(surfaceView);
                    newWidth = this.width;
                    newHeight = this.height;
                    GLSurfaceView.setRenderingEnabled(surfaceView, false);
                    this.sizeChanged = false;
                }

                // Full setup: get the default display, initialise EGL, pick a config with the
                // view's chooser, and create a context.
                if (this.needsEglInit)
                {
                    EglHelper helper = this.eglHelper;
                    helper.egl = (EGL10) EGLContext.getEGL();
                    helper.eglDisplay = helper.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                    int[] version = new int[2];
                    helper.egl.eglInitialize(helper.eglDisplay, version);
                    EglConfigChooser chooser = GLSurfaceView.getConfigChooser(helper.surfaceView);
                    EGL10 egl = helper.egl;
                    EGLDisplay display = helper.eglDisplay;
                    int[] numConfigs = new int[1];
                    // This first call passes a null array, so it only counts the matching configs
                    // into numConfigs.
                    egl.eglChooseConfig(display, chooser.configSpec, null, 0, numConfigs);
                    int configCount = numConfigs[0];
                    if (configCount <= 0)
                    {
                        // Nothing matched: end the attribute list early and ask again
                        chooser.configSpec[12] = EGL10.EGL_NONE;
                        egl.eglChooseConfig(display, chooser.configSpec, null, 0, numConfigs);
                        configCount = numConfigs[0];
                    }
                    // Fills an array of exactly the counted size. The chooser then picks one
                    // config, and a null pick aborts with IllegalArgumentException.
                    EGLConfig[] configs = new EGLConfig[configCount];
                    egl.eglChooseConfig(display, chooser.configSpec, configs, configCount, numConfigs);
                    EGLConfig config = chooser.chooseConfig(egl, display, configs);
                    if (config == null)
                    {
                        throw new IllegalArgumentException("No config chosen");
                    }
                    helper.eglConfig = config;
                    // EGL_CONTEXT_CLIENT_VERSION 2
                    helper.eglContext = helper.egl.eglCreateContext(helper.eglDisplay, helper.eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{12440, 2, EGL10.EGL_NONE});
                    // Dropping the surface reference means the surface step below only creates a
                    // surface and skips its destroy path.
                    helper.eglSurface = null;
                    this.needsEglInit = false;
                    // A new context always needs a new surface, and a surface-created callback on
                    // this same pass.
                    surfaceNeeded = true;
                    contextCreated = true;
                }

                if (surfaceNeeded)
                {
                    EglHelper helper = this.eglHelper;
                    SurfaceHolder holder = this.surfaceView.getHolder();
                    // An existing surface is unbound and destroyed before its replacement is made,
                    // since a window can carry only one EGL window surface at a time.
                    if (helper.eglSurface != null)
                    {
                        helper.egl.eglMakeCurrent(helper.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        helper.egl.eglDestroySurface(helper.eglDisplay, helper.eglSurface);
                    }
                    helper.eglSurface = helper.egl.eglCreateWindowSurface(helper.eglDisplay, helper.eglConfig, holder, null);
                    helper.egl.eglMakeCurrent(helper.eglDisplay, helper.eglSurface, helper.eglSurface, helper.eglContext);
                    GL glInterface = helper.eglContext.getGL();
                    // When the view supplies a GL wrapper, the wrapper's GL replaces the context's
                    // own GL.
                    if (GLSurfaceView.getGLWrapper(helper.surfaceView) != null)
                    {
                        glInterface = GLSurfaceView.getGLWrapper(helper.surfaceView).getGL();
                    }
                    this.gl = (GL10) glInterface;
                    // Any new surface leads to onSurfaceChanged with the size captured under the
                    // lock.
                    needsResize = true;
                }

                // Order matters: onSurfaceCreated runs before onSurfaceChanged on the same pass.
                if (contextCreated)
                {
                    this.renderer.onSurfaceCreated();
                    contextCreated = false;
                }

                if (needsResize)
                {
                    this.renderer.onSurfaceChanged(newWidth, newHeight);
                    needsResize = false;
                }

                // The error checked next is the one left by this swap.
                this.eglHelper.egl.eglSwapBuffers(this.eglHelper.eglDisplay, this.eglHelper.eglSurface);

                // Anything but a lost context ends this pass
                if (this.eglHelper.egl.eglGetError() != EGL11.EGL_CONTEXT_LOST)
                {
                    return true;
                }

                // On a lost context, the draw callback runs and EGL is torn down. needsEglInit
                // then makes the next loop rebuild the display, context and surface.
                this.renderer.onDrawFrame();
                this.eglHelper.finish();
                this.needsEglInit = true;
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt during the wait tears down the same way as a lost context, then returns
            // false.
            this.renderer.onDrawFrame();
            this.eglHelper.finish();
            this.needsEglInit = true;
            return false;
        }
    }

    /**
     * True only once run has made the helper and both a context and a surface exist.
     */
    @Override
    public final boolean isReady()
    {
        return this.eglHelper != null && this.eglHelper.eglContext != null && this.eglHelper.eglSurface != null;
    }

    public final void onResume()
    {
        synchronized (this)
        {
            this.resumed = true;
            this.notify();
        }
    }

    public final void onPause()
    {
        synchronized (this)
        {
            this.resumed = false;
            this.notify();
        }
    }

    /**
     * Must not be called from this thread itself, because join would then wait on its own thread
     * forever.
     */
    public final void requestExitAndWait()
    {

        synchronized (this)
        {
            this.finished = true;
            this.notify();
        }

        try
        {
            this.join();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void run()
    {

        try
        {
            // Interrupted while waiting for the permit: the thread returns without touching EGL,
            // so there is nothing to release.
            GLSurfaceView.getRenderSemaphore().acquire();
        }
        catch (InterruptedException e)
        {
            return;
        }

        this.eglHelper = new EglHelper(surfaceView);
        this.needsEglInit = true;
        // Forces the first pass to create a window surface.
        GLSurfaceView.setRenderingEnabled(surfaceView, true);
        // guardedRun runs twice before teardown, and each call returns when its loop ends.
        this.guardedRun();
        this.guardedRun();

        // Teardown order: the destroyed callback runs before eglHelper.finish, and the permit is
        // released last for the next thread.
        this.renderer.onSurfaceDestroyed();
        this.eglHelper.finish();
        GLSurfaceView.getRenderSemaphore().release();
    }
}
