/*
 * A plain SurfaceView for emulator output, drawn through a Canvas. Its constructor publishes its
 * holder and two overlay paints into static fields of SToid. surfaceChanged records the size,
 * works out the emulated screen rectangle from screenSizeMode, starts the orientation listener and
 * marks the owner's surface ready. surfaceCreated and surfaceDestroyed reset the size and the
 * ready flag, which Blit checks before it locks the canvas and asks native code to render. Each
 * onDraw counts frameDelay down and then calls native setdraw.
 */
package com.solravia.stoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SToid$Video
        extends SurfaceView
        implements SurfaceHolder.Callback
{
    private SToid owner;

    public SToid$Video(SToid mainActivity, Context context)
    {
        super(context);
        this.owner = mainActivity;
        SToid.surfaceHolder = getHolder();
        SToid.surfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // The alpha values are on a 0–255 scale, so overlayPaint is about 55% opaque and dimPaint
        // about 39%.
        SToid.overlayPaint = new Paint();
        SToid.overlayPaint.setAlpha(140);
        SToid.dimPaint = new Paint();
        SToid.dimPaint.setAlpha(100);
    }

    @Override
    public void surfaceChanged(SurfaceHolder hh, int format, int w, int h) {
        // Restarts the countdown that onDraw decrements on each call until it reaches zero.
        SToid.frameDelay = 5;
        SToid.surfaceWidth = w;
        SToid.surfaceHeight = h;
        SToid.lastScreenSizeMode = SToid.screenSizeMode;
        if (SToid.surfaceWidth > SToid.surfaceHeight) {
            // In landscape, mode 0 centres a half-size rectangle, mode 1 centres a 4:3 rectangle
            // at full height, and mode 2 fills the surface. For 800x480, mode 0 gives
            // (200,120,600,360) and mode 1 gives width 480*4/3=640, so left=(800-640)/2=80, which
            // gives (80,0,720,480). Any other mode leaves screenRect unchanged.
            switch (SToid.screenSizeMode) {
                case 0:
                    SToid.screenRect = new Rect(SToid.surfaceWidth / 4, SToid.surfaceHeight / 4, SToid.surfaceWidth / 4 + SToid.surfaceWidth / 2, SToid.surfaceHeight / 4 + SToid.surfaceHeight / 2);
                    break;
                case 1:
                    SToid.screenRect = new Rect((SToid.surfaceWidth - SToid.surfaceHeight * 4 / 3) / 2, 0, (SToid.surfaceWidth - SToid.surfaceHeight * 4 / 3) / 2 + SToid.surfaceHeight * 4 / 3, SToid.surfaceHeight);
                    break;
                case 2:
                    SToid.screenRect = new Rect(0, 0, SToid.surfaceWidth, SToid.surfaceHeight);
                    break;
            }
        } else {
            // In portrait the rectangle is a full-width 4:3 band at the top. For example, a
            // 480x800 surface gives (0,0,480,360).
            SToid.screenRect = new Rect(0, 0, SToid.surfaceWidth, SToid.surfaceWidth * 3 / 4);
        }
        if (SToid.orientationListener.canDetectOrientation()) {
            SToid.orientationDelay = 10;
            SToid.orientationListener.enable();
        }
        this.owner.surfaceReady = true;
        SToid.setdraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder hh) {
        // Zeroing the size makes Blit skip its work until surfaceChanged reports the real size.
        SToid.surfaceWidth = 0;
        SToid.surfaceHeight = 0;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder hh) {
        this.owner.surfaceReady = false;
    }

    /**
     * Draws only when the surface is ready and has a known width. lockCanvas can return null, and
     * then only the native Render call runs. frameBitmap is cleared after each pass.
     */
    public void Blit() {
        if ((this.owner.surfaceReady) && (SToid.surfaceWidth > 0)) {
            Canvas c = SToid.surfaceHolder.lockCanvas(null);
            if (c != null) {
                onDraw(c);
                SToid.surfaceHolder.unlockCanvasAndPost(c);
            }
            SToid.Render(null);
            SToid.frameBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (SToid.frameDelay == 0) {
            if ((this.owner.surfaceReady) && (SToid.surfaceHolder != null)) {
            }
        } else {
            SToid.frameDelay -= 1;
        }
        SToid.setdraw();
    }
}
