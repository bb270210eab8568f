/*
 * Dialog listener that, on any button, opens a second alert with the instructions title, message
 * and small icon. Its OK button hands off to LoaderLaunchListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solravia.stoid.R;
import com.solravia.stoid.SToid;

public final class InstructionsListener implements DialogInterface.OnClickListener
{
	/**
	 * Package-visible so that LoaderLaunchListener can start activities through it.
	 */
	final SToid activity;

	public InstructionsListener(SToid activity)
	{
	    this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
	    AlertDialog instructions = new AlertDialog.Builder(this.activity).create();
	    instructions.setTitle(this.activity.getString(R.string.Titleinstructions));
	    instructions.setMessage(this.activity.getString(R.string.Msginstructions));
	    instructions.setIcon(R.drawable.small_icon);
	    instructions.setButton(this.activity.getString(R.string.Msgok), new LoaderLaunchListener(this));
	    instructions.show();
	}
}
