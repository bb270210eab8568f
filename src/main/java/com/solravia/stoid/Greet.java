/*
 * Closes at once when created, returning result code 222 and an empty Intent to its caller, after
 * making its window full screen, without a title and kept awake. Back finishes the activity and is
 * passed to the superclass, Menu is passed to the superclass, and any other key is consumed by
 * returning true.
 */
package com.solravia.stoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 * This activity reports result code 222 to its caller and finishes at once
 *
 */

public class Greet extends Activity
{
public Greet()
{
super();
}

@Override
protected void onCreate(Bundle icicle)
{
super.onCreate(icicle);
// Android requires window features to be requested before any content is set, so this comes first.
this.requestWindowFeature(Window.FEATURE_NO_TITLE);

getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
WindowManager.LayoutParams.FLAG_FULLSCREEN);
getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
this.setResult(222, new Intent());
this.finish();
}

@Override
public boolean onKeyDown(int keyCode,KeyEvent

event)
{
boolean done = true;

switch(keyCode)
{
case KeyEvent.KEYCODE_BACK:
finish();
done=super.onKeyDown(keyCode, event);
break;

case KeyEvent.KEYCODE_MENU:
done=super.onKeyDown(keyCode, event);
break;

default:
break;
}//end switch

return done;
}
@Override
public boolean onKeyUp(int keyCode, KeyEvent event)
{
boolean done = true;

switch(keyCode)
{
case KeyEvent.KEYCODE_BACK:
done=super.onKeyDown(keyCode, event);
break;

case KeyEvent.KEYCODE_MENU:
done=super.onKeyUp(keyCode, event);
break;

default:
break;
}//end switch

return done;
}

}
