/*
 * Sends a one-pointer touch to the engine as pointer 0, with pressure and size scaled by 1024,
 * then to the pad as one-element arrays.
 */
package unnamed;

import android.view.MotionEvent;

import com.solravia.stoid.SToid;

/**
 * The one-pointer form of MultiTouchHandler, for MotionEvents without pointer ids.
 */
final class SingleTouchHandler extends TouchInputHandler
{
    static final SingleTouchHandler INSTANCE = new SingleTouchHandler();

    @Override
    public void handleTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        SToid.TouchEvt(action, 0, x, y, (int) (event.getPressure() * 1024), (int) (event.getSize() * 1024));
        if (SToid.gamePad != null)
        {
            // Only up and cancel count as lifting the finger.
            boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            SToid.gamePad.onTouch(new boolean[]{down}, new int[]{x}, new int[]{y}, 0);
        }
    }
}
