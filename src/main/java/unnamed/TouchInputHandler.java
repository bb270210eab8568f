/*
 * Abstract touch dispatcher with a factory that returns one of two shared singleton handlers.
 * Subclasses process each MotionEvent in handleTouchEvent.
 */
package unnamed;

import android.view.MotionEvent;

import java.lang.reflect.Method;

public abstract class TouchInputHandler
{
    /**
     * The package-private constructor keeps subclasses inside this package.
     */
    TouchInputHandler()
    {
    }

    // Multi-touch is used only when MotionEvent offers both pointer methods
    public static TouchInputHandler create()
    {

        boolean hasPointerCount = false;
        boolean hasPointerId = false;

        // getDeclaredMethods lists only methods declared on MotionEvent itself, not inherited
        // ones, and this scan runs on every create call.
        for (Method method : MotionEvent.class.getDeclaredMethods())
        {

            if (method.getName().equals("getPointerCount"))
            {
                hasPointerCount = true;
            }

            if (method.getName().equals("getPointerId"))
            {
                hasPointerId = true;
            }
        }

        if (hasPointerCount && hasPointerId)
        {
        	return MultiTouchHandler.INSTANCE;
        }
        else
        {
            return SingleTouchHandler.INSTANCE;
        }
    }

    public abstract void handleTouchEvent(MotionEvent event);

}
