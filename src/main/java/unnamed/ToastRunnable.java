/*
 * Shows SToid.toastMessage as a short toast centred on screen. The message is read when run
 * executes, not when the runnable is built.
 */
package unnamed;

import android.view.Gravity;
import android.widget.Toast;

import com.solravia.stoid.SToid;

public final class ToastRunnable implements Runnable
{

	private SToid owningActivity;
	
    public ToastRunnable(SToid activity)
    {
    	this.owningActivity = activity;    
    }
    
    @Override
    public final void run()
    {
        Toast toast = Toast.makeText(this.owningActivity.getBaseContext(), SToid.toastMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
