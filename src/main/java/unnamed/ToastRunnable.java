package unnamed;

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
        // Reads SToid.toastMessage at run time, not when posted.
        Toast toast = Toast.makeText(this.owningActivity.getBaseContext(), SToid.toastMessage, Toast.LENGTH_SHORT);
        // 17 is Gravity.CENTER.
        toast.setGravity(17, 0, 0);
        toast.show();
    }
}
