/*
 * Thread that runs the static SToid.checkLicense call off the caller's thread, keeping the
 * renderer it was given.
 */
package unnamed;

import com.solravia.stoid.SToid;
import com.solravia.stoid.SToid$DemoRenderer;

public final class DemoThread extends Thread
{

    private SToid$DemoRenderer demoRenderer;

    public DemoThread(SToid$DemoRenderer renderer)
    {

        super();

        this.demoRenderer = renderer;
    }

    public final void run()
    {
        SToid.checkLicense();
    }
}
