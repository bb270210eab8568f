/*
 * Opens the Loader activity with request code 1, choosing the mode by whether a file exists at
 * SToid.tosPath. If it does, that path goes to settospath and the Loader browses disk images from
 * diskDirectory. Otherwise, the Loader browses for a TOS image starting at tosPath.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.solravia.stoid.Loader;
import com.solravia.stoid.R;
import com.solravia.stoid.SToid;

import java.io.File;

final class LoaderLaunchListener implements DialogInterface.OnClickListener
{
    private InstructionsListener instructionsListener;
    
    LoaderLaunchListener(InstructionsListener instructionsListener)
    {
        this.instructionsListener = instructionsListener;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    	File tosFile = new File(SToid.tosPath);
        
    	if(tosFile.isFile() && tosFile.exists())
        {
    		SToid.settospath(SToid.tosPath);
            // The intent is kept in the shared static loaderIntent, replacing any earlier one.
            SToid.loaderIntent = new Intent(this.instructionsListener.activity, Loader.class);
            SToid.loaderIntent.putExtra("Title",  instructionsListener.activity.getString(R.string.Titledisk));
            SToid.loaderIntent.putExtra("DefaultDirectory", SToid.diskDirectory);
            SToid.loaderIntent.putExtra("Type", "Disk");
            // Both branches use request code 1; only the Type extra, Disk or Tos, tells them
            // apart.
            this.instructionsListener.activity.startActivityForResult(SToid.loaderIntent, 1);
        }
    	else
        {
            SToid.loaderIntent = new Intent(this.instructionsListener.activity, Loader.class);
            SToid.loaderIntent.putExtra("Title", instructionsListener.activity.getString(R.string.Titletos));
            SToid.loaderIntent.putExtra("DefaultDirectory", SToid.tosPath);
            SToid.loaderIntent.putExtra("Type", "Tos");
            this.instructionsListener.activity.startActivityForResult(SToid.loaderIntent, 1);
        }
    	
    }
}
