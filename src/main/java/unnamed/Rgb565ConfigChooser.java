/*
 * Config chooser that reuses the parent's setup, then sets the red, green and blue sizes to 5, 6
 * and 5.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;

public final class Rgb565ConfigChooser extends ComponentSizeChooser
{

    public Rgb565ConfigChooser(boolean flag)
    {
        super(4, 4, 4, 0, 0, 0, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SAMPLES, 1);
        this.redSize = 5;
        this.greenSize = 6;
        this.blueSize = 5;
    }
}
