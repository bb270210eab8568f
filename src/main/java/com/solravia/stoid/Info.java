/*
 * Shows the FAQ page bundled in the app's assets inside a WebView that fills a full-screen window,
 * without a title and kept awake. Back finishes the activity and is passed to the superclass, Menu
 * goes to the superclass, and any other key is reported as handled by returning true.
 */
package com.solravia.stoid;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 *
 * This activity shows the bundled FAQ page in a full screen web view
 *
 */

public class Info extends Activity
{
 public Info()
 {
  super();
 }

 @Override
 protected void onCreate(Bundle icicle)
 {
  super.onCreate(icicle);
  // This must come before setContentView, because Android requires window features to be requested
  // first.
  this.requestWindowFeature(Window.FEATURE_NO_TITLE);

  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
   WindowManager.LayoutParams.FLAG_FULLSCREEN);
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

  WebView myWebView = new WebView(this);
  myWebView.loadUrl("file:///android_asset/faq.html");
  setContentView(myWebView);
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

   // Returning true here swallows every other key press.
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
