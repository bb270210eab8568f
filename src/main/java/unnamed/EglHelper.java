package unnamed;

import com.solravia.stoid.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The EGL objects of one render thread; GLThread fills them in.
 */
public final class EglHelper
{
    public EGL10 egl;

    public EGLDisplay eglDisplay;

    public EGLConfig eglConfig;

    public EGLContext eglContext;

    public EGLSurface eglSurface;

    public final GLSurfaceView surfaceView;

    public EglHelper(GLSurfaceView surfaceView)
    {
        this.surfaceView = surfaceView;
    }

    /**
     * Unbinds and releases the surface, the context and the display, skipping any part that was
     * never made.
     */
    public final void finish()
    {
        if (this.eglSurface != null)
        {
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
            this.eglSurface = null;
        }
        if (this.eglContext != null)
        {
            this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
            this.eglContext = null;
        }
        if (this.eglDisplay != null)
        {
            this.egl.eglTerminate(this.eglDisplay);
            this.eglDisplay = null;
        }
    }
}
