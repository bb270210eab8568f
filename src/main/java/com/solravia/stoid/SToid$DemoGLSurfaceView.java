/*
 * Shows the emulator's GL output: it builds its renderer from the activity, and it passes touch
 * events to a touch handler only while SToid.emulatorRunning is set, consuming every event either
 * way.
 */
package com.solravia.stoid;

import android.view.MotionEvent;

import unnamed.TouchInputHandler;

class SToid$DemoGLSurfaceView
        extends GLSurfaceView
{
    private SToid$DemoRenderer renderer;
    private TouchInputHandler touchHandler = null;

    public SToid$DemoGLSurfaceView(SToid mainActivity, SToid ownerActivity)
    {
        super(ownerActivity);
        this.touchHandler = TouchInputHandler.create();
        // Passing false asks for a config with no depth buffer.
        setEGLConfigChooser(false);
        this.renderer = new SToid$DemoRenderer(mainActivity, ownerActivity);
        setRenderer(this.renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (SToid.emulatorRunning) {
            this.touchHandler.handleTouchEvent(event);
        }
        return true;
    }
}
