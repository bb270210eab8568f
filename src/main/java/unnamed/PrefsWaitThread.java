/*
 * Zeroes the shared Prefs.lastKeyCode, then spins without sleeping until another thread sets it to
 * a non-zero value.
 */
package unnamed;

import com.solravia.stoid.Prefs;

public final class PrefsWaitThread extends Thread
{

    public PrefsWaitThread(Prefs prefs)
    {
    }

    public final void run()
    {
        Prefs.lastKeyCode = 0;
        while(Prefs.lastKeyCode == 0)
        {
        }

    }
}
