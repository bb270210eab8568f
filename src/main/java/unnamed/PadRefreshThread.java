/*
 * Polling thread that checks redrawRequested every 100 ms and, when it is set, posts a
 * PadRedrawRunnable to the UI thread of SToid.instance. Setting running to false ends the loop
 * within about one sleep.
 */
package unnamed;

import com.solravia.stoid.GamePad;
import com.solravia.stoid.SToid;

public final class PadRefreshThread extends Thread
{

    public boolean running = true;

    public boolean redrawRequested = false;

    private Runnable redrawTask = new PadRedrawRunnable(this);

    final GamePad pad;
    public boolean flag;

    public PadRefreshThread(GamePad pad)
    {
        this.pad = pad;
    }

    public final void run()
    {
        while (this.running)
        {
            if (this.redrawRequested)
            {
                // Cleared before posting, so a request made meanwhile posts again.
                this.redrawRequested = false;
            	SToid.instance.runOnUiThread(this.redrawTask);
            }

            try
            {
                // An interrupt only cuts this sleep short; the loop then checks running again.
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
            }
        }

    }

}
