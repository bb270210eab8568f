/*
 * Passes each orientation reading to the static SToid.Orientation, at the given sensor rate.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.solravia.stoid.SToid;

public final class OrientationListener extends OrientationEventListener
{
    public OrientationListener(SToid stoid, Context context, int rate)
    {
        super(context, rate);
    }
    
    @Override
	public final void onOrientationChanged(int orientation)
    {
		// Values are degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies flat;
		// both are passed on unchanged.
		SToid.Orientation(orientation);
    }
}
