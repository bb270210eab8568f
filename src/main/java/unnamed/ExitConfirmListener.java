/*
 * Dialog button listener that ends the whole process with exit status 0 on any click, whichever
 * button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.solravia.stoid.SToid;

public final class ExitConfirmListener implements DialogInterface.OnClickListener
{

    public ExitConfirmListener(SToid activity)
    {
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        System.exit(0);
    }

}
