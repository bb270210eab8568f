package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Holds the attribute list that GLThread passes to eglChooseConfig and picks one of the configs
 * that it returns.
 */
public abstract class EglConfigChooser
{
    /**
     * Attribute/value pairs ending in EGL_NONE. Index 12 starts the optional multisample
     * attributes, which GLThread cuts off when nothing matches them.
     */
    public int[] configSpec;

    EglConfigChooser(int[] configSpec)
    {
        this.configSpec = configSpec;
    }

    public abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
