/*
 * UI-thread task that sets GamePad.redrawNeeded and invalidates the entire pad view so that it is
 * drawn again.
 */
package unnamed;

import com.solravia.stoid.GamePad;

final class PadRedrawRunnable implements Runnable
{
    private PadRefreshThread refreshThread;

    PadRedrawRunnable(PadRefreshThread refreshThread)
    {
        this.refreshThread = refreshThread;
    }

    public final void run()
    {
        GamePad.redrawNeeded = true;
        this.refreshThread.pad.invalidate();
    }
}
