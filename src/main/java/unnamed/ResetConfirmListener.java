/*
 * Deletes conf.ini in SToid.dataDir and exits the process; the finally block makes the exit happen
 * even if building the path or deleting throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.solravia.stoid.SToid;

import java.io.File;

public final class ResetConfirmListener implements DialogInterface.OnClickListener
{

    public ResetConfirmListener(SToid activity)
    {
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        File conf = null;
        try
        {
        	conf = new File(SToid.dataDir + "/conf.ini");        
        	conf.delete();
        }
        finally
        {
        	System.exit(0);
        }
    }
    
}
