package unnamed;

/**
 * The render thread as the renderer sees it through RendererCallback.glThread.
 */
public interface GlThreadHost
{
    boolean guardedRun();

    /**
     * True once the EGL context and the window surface are up.
     */
    boolean isReady();
}
