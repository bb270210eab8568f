/*
 * Maps a menu dialog's item index to an action on the shared SToid state. Index 0 opens the home
 * screen, 1 and 2 clear emulatorRunning and call quit, and 3 pauses.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.solravia.stoid.SToid;

public final class MenuClickListener implements DialogInterface.OnClickListener
{
	private SToid activity;
	
	public MenuClickListener(SToid activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
	    // Indices outside 0 to 3 match no case and have no effect.
	    switch (which)
	    {
	        // Launching the home screen sends the app to the background; no emulator state
	        // changes.
	        case 0:
	            Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            activity.startActivity(intent);
	            break;
	        // Like case 2, except clearSaveRequested is set to true and PauseEmu is not called
	        // first.
	        case 1:
	            SToid.emulatorRunning = false;
	            SToid.clearSaveRequested = true;
	            SToid.quit();
	            SToid.pendingRestart = false;
	            break;
	        case 2:
	            SToid.PauseEmu(0);
	            SToid.emulatorRunning = false;
	            SToid.clearSaveRequested = false;
	            SToid.quit();
	            SToid.pendingRestart = false;
	            break;
	        case 3:
	            SToid.pendingRestart = false;
	            SToid.PauseEmu(0);
	    }
	}
}
