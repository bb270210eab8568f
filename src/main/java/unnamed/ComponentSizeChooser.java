/*
 * Picks an EGL config by component sizes. The constructor hands the wanted sizes to
 * EglConfigChooser as the attribute list for eglChooseConfig and also keeps them. chooseConfig
 * then scans the configs that call returned, in their order, and takes the first one whose red,
 * green and blue sizes are exactly those wanted and whose alpha, depth and stencil sizes are at
 * least those wanted.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first config with exactly the red, green and blue sizes and at least the alpha,
 * depth and stencil sizes asked for.
 */
public class ComponentSizeChooser extends EglConfigChooser
{
    protected int redSize;

    protected int greenSize;

    protected int blueSize;

    protected int alphaSize;

    protected int depthSize;

    protected int stencilSize;

    public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize,
            int multisample1, int multisample2, int multisample3)
    {
        // The six sizes fill indexes 0 to 11 as name/value pairs, so the three multisample values
        // start at index 12, where the list can be cut, and EGL_NONE always ends it.
        super(new int[]{EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
                multisample1, multisample2, multisample3, EGL10.EGL_NONE});
        // chooseConfig compares against these fields and never reads configSpec.
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
    {
        for (EGLConfig config : configs)
        {
            // Colour must match exactly, so asking for 5,6,5 turns down an 8,8,8 config; the last
            // three sizes are only minimums.
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == this.redSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == this.greenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == this.blueSize
                    && attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) >= this.alphaSize
                    && attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= this.depthSize
                    && attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= this.stencilSize)
            {
                return config;
            }
        }
        // No config matches, so the caller gets null.
        return null;
    }

    private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name)
    {
        int[] value = new int[1];
        // A failed query counts as 0, which meets any minimum of 0 and matches only a wanted
        // colour size of 0.
        return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
    }
}
