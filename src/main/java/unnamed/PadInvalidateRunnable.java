/*
 * UI-thread task that sets GamePad.redrawRequested and invalidates the pad from its origin.
 */
package unnamed;

import com.solravia.stoid.GamePad;

final class PadInvalidateRunnable implements Runnable
{

    private PadRefreshThread refreshThread;

    PadInvalidateRunnable(PadRefreshThread refreshThread)
    {
        this.refreshThread = refreshThread;
    }

    public final void run()
    {
        GamePad.redrawRequested = true;
        // Size is the bounds' width and height plus 2: bounds 10..110 by 20..70 invalidate 0,0 to
        // 102,52.
        this.refreshThread.pad.invalidate(0, 0, GamePad.getBounds(refreshThread.pad).right - GamePad.getBounds(refreshThread.pad).left + 2, GamePad.getBounds(refreshThread.pad).bottom - GamePad.getBounds(refreshThread.pad).top + 2);
    }
}
