package unnamed;

import android.view.MotionEvent;

import com.solravia.stoid.SToid;

/**
 * Hands each pointer to the engine, then all of them at once to the pad, indexed by pointer id.
 */
final class MultiTouchHandler extends TouchInputHandler
{
    static final MultiTouchHandler INSTANCE = new MultiTouchHandler();

    @Override
    public void handleTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        boolean[] pointerDown = new boolean[20];
        int[] pointerX = new int[20];
        int[] pointerY = new int[20];
        int lastId = 0;
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int id = event.getPointerId(i);
            // The pointer that the action names gets it; the others are only moving.
            int pointerAction = (i == event.getActionIndex() || action == MotionEvent.ACTION_CANCEL) ? action : MotionEvent.ACTION_MOVE;
            pointerDown[id] = pointerAction != MotionEvent.ACTION_UP && pointerAction != MotionEvent.ACTION_CANCEL
                    && pointerAction != MotionEvent.ACTION_POINTER_UP;
            pointerX[id] = (int) event.getX(i);
            pointerY[id] = (int) event.getY(i);
            lastId = Math.max(lastId, id);
            SToid.TouchEvt(pointerAction, id, pointerX[id], pointerY[id], (int) (event.getPressure(i) * 1024), (int) (event.getSize(i) * 1024));
        }
        if (SToid.gamePad != null)
        {
            SToid.gamePad.onTouch(pointerDown, pointerX, pointerY, lastId);
        }
    }
}
