/*
 * Callbacks that GLThread invokes on its own thread; GLThread's constructor sets glThread.
 */
package unnamed;

public abstract class RendererCallback
{

    public abstract void onSurfaceCreated();

    public abstract void onSurfaceChanged(int width, int height);

    public abstract void onDrawFrame();

    public abstract void onSurfaceDestroyed();

    public GlThreadHost glThread = null;
    
}
