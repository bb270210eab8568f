package com.solravia.stoid;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.ButtonImage;
import unnamed.PadRefreshThread;

/****************************************************************************
 *									    *
 *  This class draws the game pad and correctly assigns button events	    *
 *									    *
 ****************************************************************************/

public class GamePad extends View {

 /********************** data members (LOTS :( ) *****************************/

 public static PadRefreshThread padThread = null; //the pad's worker thread

 /**
  * Static, so these flags are shared by every GamePad and by the refresh thread.
  */
 public static boolean redrawNeeded = true; //do we need to redraw?
 public static boolean redrawRequested = false; //has a redraw been requested?

 /**
  * Static and cleared on the first touch. Later instances never get this forced redraw.
  */
 private static boolean initialPass = true; //forces a redraw on the first touch

 public static boolean configurationChanged = false; //set by SToid when the configuration changes

 private int activePointer; //the pointer that is currently active on the pad

 private Rect bounds = new Rect(); //my very own bounds

 /**
  * Index 0-7 holds the eight directions (see markDirection), then 8 Button, 9 Switch, 10 Autofire
  * and 11 Keyboard. reloadConfig resets unused slots to -1, which never equals a touched pixel
  * because only colors above 0 are looked up.
  */
 private int[] maskColors; //the color (RGB24) assigned to each direction of pad
 private boolean[] pointerDown; //per pointer pressed flags
 private boolean[] directions; //for each direction, are we going that way on the pad?
 private boolean[] buttonEnabled; //is a button enabled?
 private ButtonImage[] buttons; //the button drawables/info

 /**
  * Each mask is stored column by column. A pixel at column c, row r of a button h pixels tall
  * starts at c*h*4 + r*4. Bytes 1-3 hold its color, low byte first, and byte 0 is ignored.
  */
 private byte[][] maskData; // raw pad masks, 4 bytes per pixel

 private int[] xPercent, yPercent; //the location of X and Y of pad as a percent of the dimensions
 private int buttonCount; //how many buttons are there?
 private Resources resources = null; //the resources of the system we are running on
 private boolean loaded = false; //has the config file been loaded yet?
 private int viewWidth = 0, viewHeight = 0; //the size of the view in pixels

 /**
  * Set in onDraw. In portrait it is 3/4 of the width (480x800 gives 360) and in landscape it is 0.
  * Touch y values are shifted by it so they match button tops.
  */
 private static int topOffset; //vertical offset of the pad area in portrait mode

 /********************** methods ********************************************/

 /**
  * Instantiates a new gamepad/button bar
  * @param resources the system's resources
  */

 public GamePad(Context context,Resources resources) {
  super(context);

  //no pointer is active at the start
  activePointer = -1;

  //the mask colors assigned to each direction/button
  maskColors = new int[20];

  //init pointer down so that nothing is set initially
  pointerDown = new boolean[20];

  //initially no direction is being pointed at
  directions = new boolean[20];
  //initially no button is enabled
  buttonEnabled = new boolean[20];
  //store a maximum of 20 buttons
  buttons = new ButtonImage[20];

  maskData = new byte[20][];

  xPercent = new int[20];
  yPercent = new int[20];

  this.resources = resources; //store the resources
 }

 /**
  * Returns the bounds rectangle of the given pad
  */

 public static Rect getBounds(GamePad gamePad) {
  return gamePad.bounds;
 }

 //direction indices: 0 up, 2 right, 4 down, 6 left; the odd indices are the diagonals
 //gets a match based on a maskColor and sets the appropriate directions to true

 private void markDirection(int color)
 {
  // Only the first matching slot counts. A diagonal slot sets both neighbouring cardinals, so a
  // match on slot 3 sets 2 and 4. Slots 8-11 are copied as they are, which later makes bits 8-11
  // of the direction word.
  int z = 0;
  //go over all possible separate directions to find a color match
  while (z < 20) {
   if (maskColors[z] == color) {
    //make sure to set to the appropriate de-convoluted direction
    if (z == 1) {
     directions[0]=true;
     directions[2]=true;
    } else if (z == 3) {
     directions[2]=true;
     directions[4]=true;
    } else if (z==5) {
     directions[6]=true;
     directions[4]=true;
    } else if (z==7) {
     directions[6]=true;
     directions[0]=true;
    } else { //otherwise we can do a straight copy
     directions[z] = true; //set the apropriate direction
    }
    break;
   }
   z++;
  }//end while

 }

 //utility method to read file
 private static byte [] readFile(File file) throws IOException {
  // Open file
  InputStream f = new FileInputStream(file);

  // The whole file goes into one array sized from File.length(). read may return fewer bytes than
  // asked for, so it loops until the array is full or end of stream.
  byte[] b = new byte[(int) file.length()];
  int total = 0;
  while (total < b.length) {
   int read = f.read(b, total, b.length-total);
   if (read < 0) {
    break;
   }
   total += read;
  }//end while read

  // A file shorter than its reported length is an error rather than a partial mask.
  if (total < b.length) {
   throw new IOException("Could not completely read file "+file.getName());
  }//end if we did not read the whole thing

  // Close the input stream
  f.close();

  return b;

 }

 /* utility method to reload the configuration file
  and subsequently color/etc mappings should the file have changed
 */
 public final void reloadConfig() {

  //reset the buttons list
  buttons = new ButtonImage[20];

  xPercent = new int[20];
  yPercent = new int[20];

  // Button slots: 0 pad, 1 button, 2 switch, 3 autofire, 4 keyboard. Loops over 0..buttonCount-1
  // assume the sections present fill these slots from 0 upward.
  buttonCount = 0; //have we processed any buttons yet?

  for (int z = 0; z < 20; z++) {
   buttonEnabled[z] = false;
  }

  //enable each button whose bit is set in the button mask, or all of them in portrait mode
  if (((SToid.drawButtonBits & 1) == 1)||(viewWidth<viewHeight))
  {
   // Bits 0, 1 and 3 of drawButtonBits enable slots 0, 1 and 3; bit 2 enables the keyboard (slot 4)
   // and bit 4 the switch (slot 2), as Prefs sets them. So a value of 5 enables the pad and the keyboard.
   buttonEnabled[0] = true;
  }

  if (((SToid.drawButtonBits & 2) == 2)||(viewWidth<viewHeight))
  {
   buttonEnabled[1] = true;
  }

  if (((SToid.drawButtonBits & 4) == 4)||(viewWidth<viewHeight))
  {
   buttonEnabled[4] = true;
  }

  if (((SToid.drawButtonBits & 8) == 8)||(viewWidth<viewHeight))
  {
   buttonEnabled[3] = true;
  }

  if (((SToid.drawButtonBits & 16) == 16)||(viewWidth<viewHeight))
  {
   buttonEnabled[2] = true;
  }

  // Zeroed only after the portrait checks above, which read the last drawn size.
  viewWidth = 0;
  viewHeight = 0;

  loaded = false;

  //if we have a pad thread running
  if (padThread != null) {
   // The old refresh thread is asked to stop through its flags and given at most 500 ms. A
   // replacement is started whether or not it has ended.
   padThread.running = false;
   padThread.redrawRequested = false;
   padThread.flag = false;
   try {
    padThread.join(500); //make sure to wait
   } catch (InterruptedException ine) {
    //ignore this
   }//end ie
  }//end if thread not null

  padThread = new PadRefreshThread(this);
  padThread.start();

  //fill all the values with stubby dummy ones
  for (int z = 0; z < 20; z++) {
   maskColors[z] = -1;
   pointerDown[z] = false;
  }

  //fill all the values with stubby dummy ones
  for (int z = 0; z < 20; z++) {
   directions[z] = false;
  }

  String toParse;

  //parse the pad configuration file
  DataInputStream in = null;
  try {
   //if we can read the file open it
   FileInputStream fstream = new FileInputStream(SToid.dataDir+"/conf.ini");
   // Get the object of DataInputStream
   in = new DataInputStream(fstream);
   BufferedReader br = new BufferedReader(new InputStreamReader(in));
   //read in the entire file
   while ((toParse = br.readLine()) != null) {
    // When a section loop stops, the header line that stopped it is still in toParse. The later if
    // checks in this iteration see that header, but earlier ones do not, because the next outer
    // readLine replaces it.
    if ((toParse.length() > 0)) {
     if (toParse.equals("[GLOBAL]")) {

      //now that we got the global handle, parse lines...
      while (((toParse = br.readLine()) != null)
       &&( !toParse.contains("["))) {
       try {
        // contains() finds the key anywhere in the line, but the fixed substring offset assumes
        // the key starts the line. A value that will not parse is skipped through
        // NumberFormatException.
        if (toParse.contains("screensizex=")) {
         SToid.screenSizeX=Integer.valueOf(toParse.substring(12,toParse.length()));
         continue;
        } else if (toParse.contains("screensizey=")) {
         SToid.screenSizeY=Integer.valueOf(toParse.substring(12,toParse.length()));
         continue;
        } else if (toParse.contains("screenposx=")) {
         SToid.screenPosX=Integer.valueOf(toParse.substring(11,toParse.length()));
         continue;
        } else if (toParse.contains("screenposy=")) {
         SToid.screenPosY=Integer.valueOf(toParse.substring(11,toParse.length()));
         continue;
        }//end if
       } catch (NumberFormatException nfe) {
       }//end catch
      }//end while not next section or end of file
     }//end if GLOBAL

     if (toParse.equals("[MASK_COLOR]")) {

      //now that we got the mask handle, parse lines...
      while (((toParse = br.readLine()) != null)
       &&( !toParse.contains("["))) {
       try {
        // Diagonal keys must be tested before the single ones, because "LeftUp=" contains "Up=",
        // "RightDown=" and "LeftDown=" contain "Down=", and "UpRight=" contains "Right=".
        if (toParse.contains("UpRight=")) {
         maskColors[1]=Integer.valueOf(toParse.substring(8,toParse.length()));
         continue;
        } else if (toParse.contains("RightDown=")) {
         maskColors[3]=Integer.valueOf(toParse.substring(10,toParse.length()));
         continue;
        } else if (toParse.contains("LeftDown=")) {
         maskColors[5]=Integer.valueOf(toParse.substring(9,toParse.length()));
         continue;
        } else if (toParse.contains("LeftUp=")) {
         maskColors[7]=Integer.valueOf(toParse.substring(7,toParse.length()));
         continue;
        } else if (toParse.contains("Up=")) {
         maskColors[0]=Integer.valueOf(toParse.substring(3,toParse.length()));
         continue;
        } else if (toParse.contains("Right=")) {
         maskColors[2]=Integer.valueOf(toParse.substring(6,toParse.length()));
         continue;
        } else if (toParse.contains("Down=")) {
         maskColors[4]=Integer.valueOf(toParse.substring(5, toParse.length()));
         continue;
        } else if (toParse.contains("Left=")) {
         maskColors[6]=Integer.valueOf(toParse.substring(5, toParse.length()));
         continue;
        } else if (toParse.contains("Button=")) {
         maskColors[8]=Integer.valueOf(toParse.substring(7, toParse.length()));
         continue;
        } else if (toParse.contains("Switch=")) {
         maskColors[9]=Integer.valueOf(toParse.substring(7, toParse.length()));
         continue;
        } else if (toParse.contains("Autofire=")) {
         maskColors[10]=Integer.valueOf(toParse.substring(9, toParse.length()));
         continue;
        } else if (toParse.contains("Keyboard=")) {
         maskColors[11]=Integer.valueOf(toParse.substring(9, toParse.length()));
         continue;
        }//end if
       } catch (NumberFormatException nfe) {
       }//end catch
      }//end while not next section or end of file
     }//end if MASK_COLOR

     if (toParse.equals("[PAD]")) {

      //load the image for the appropriate button
      buttons[0] = new ButtonImage(this,this.resources, SToid.dataDir + "/imgp.png");
      // Section layout: one ignored line, then two lines whose text from the third character on is
      // the default x and y percentage. Values saved under com.solravia.stoid.b<slot>x/y take
      // precedence over these defaults.
      maskData[0] = readFile(new File(SToid.dataDir+"/maskp.raw"));

      toParse = br.readLine(); //skipped line

      toParse = br.readLine(); //default x
      xPercent[0] = SToid.prefs.getInt("com.solravia.stoid.b0x", Integer.valueOf(toParse.substring(2,toParse.length())));
      toParse = br.readLine(); //default y
      yPercent[0] = SToid.prefs.getInt("com.solravia.stoid.b0y", Integer.valueOf(toParse.substring(2,toParse.length())));
      buttonCount++;
     }

     if (toParse.equals("[BUTTON]")) {

      //load the image for the appropriate button
      buttons[1] = new ButtonImage(this,this.resources, SToid.dataDir + "/imgb.png");
      maskData[1] = readFile(new File(SToid.dataDir+"/maskb.raw"));

      toParse = br.readLine(); //skipped line

      toParse = br.readLine(); //default x
      xPercent[1] = SToid.prefs.getInt("com.solravia.stoid.b1x", Integer.valueOf(toParse.substring(2,toParse.length())));
      toParse = br.readLine(); //default y
      yPercent[1] = SToid.prefs.getInt("com.solravia.stoid.b1y", Integer.valueOf(toParse.substring(2,toParse.length())));
      buttonCount++;
     }

     if (toParse.equals("[SWITCH]")) {

      //load the image for the appropriate button
      buttons[2] = new ButtonImage(this,this.resources, SToid.dataDir + "/imgs.png");
      maskData[2] = readFile(new File(SToid.dataDir+"/masks.raw"));


      toParse = br.readLine(); //skipped line

      toParse = br.readLine(); //default x
      xPercent[2] = SToid.prefs.getInt("com.solravia.stoid.b2x", Integer.valueOf(toParse.substring(2,toParse.length())));
      toParse = br.readLine(); //default y
      yPercent[2] = SToid.prefs.getInt("com.solravia.stoid.b2y", Integer.valueOf(toParse.substring(2,toParse.length())));
      buttonCount++;

     }

     if (toParse.equals("[AUTOFIRE]")) {

      //load the image for the appropriate button
      buttons[3] = new ButtonImage(this,this.resources, SToid.dataDir + "/imga.png");
      maskData[3] = readFile(new File(SToid.dataDir+"/maska.raw"));

      toParse = br.readLine(); //skipped line

      toParse = br.readLine(); //default x
      xPercent[3] = SToid.prefs.getInt("com.solravia.stoid.b3x", Integer.valueOf(toParse.substring(2,toParse.length())));
      toParse = br.readLine(); //default y
      yPercent[3] = SToid.prefs.getInt("com.solravia.stoid.b3y", Integer.valueOf(toParse.substring(2,toParse.length())));
      buttonCount++;
     }

     if (toParse.equals("[KEYBOARD]")) {

      //load the image for the appropriate button
      buttons[4] = new ButtonImage(this,this.resources, SToid.dataDir + "/imgk.png");
      maskData[4] = readFile(new File(SToid.dataDir+"/maskk.raw"));

      toParse = br.readLine(); //skipped line

      toParse = br.readLine(); //default x
      xPercent[4] = SToid.prefs.getInt("com.solravia.stoid.b4x", Integer.valueOf(toParse.substring(2,toParse.length())));
      toParse = br.readLine(); //default y
      yPercent[4] = SToid.prefs.getInt("com.solravia.stoid.b4y", Integer.valueOf(toParse.substring(2,toParse.length())));
      buttonCount++;
     }

    }//end if valid line
   }//end while reading lines

   //close our connection
   in.close();
  } catch (Exception e) {//Catch exception if any
   // Any failure, including a missing file, is only logged. Loading still ends as loaded with
   // whatever was parsed up to that point.
   Log.e("GamePad", "Exception, error message: " + e.getMessage());
   try {
    if (in != null) in.close(); //close the file that the failure left open
   } catch (IOException ioe) {
   }
  }//end try reading from file or catch exception

  loaded = true;
  redrawNeeded = true;
  invalidate();
 }

 /**
  * Handles touches: moves the buttons while editing the pad,
  * otherwise maps the touches to pad directions
  *
  * @param pointerDown whether each pointer is pressed
  * @param pointerX x coordinate of each pointer
  * @param pointerY y coordinate of each pointer
  * @param pointerCount index of the last pointer to handle (inclusive)
  */

 public final void onTouch(boolean[] pointerDown,int[] pointerX,int[] pointerY,int pointerCount) {
  //set all button flags to not pressed
  for (int z = 0; z < 18; z++) {
   this.pointerDown[z] = false;
  }

  //unset all directions
  for (int z = 0; z < 20; z++) {
   this.directions[z] = false;
  }

  if (initialPass) {
   initialPass = false;
   redrawNeeded = true;
  }

  //if we are editing the pad rather than just seeing it
  if (SToid.editPadMode) {
   // pointerCount is the last index handled, not the count, hence <=.
   for (int v = 0; v <= pointerCount; v++) {
    int x=pointerX[v];
    int y=pointerY[v];
    //check to see which button is being pressed
    for (int z = 0; z < buttonCount; z++) {
     //if we got x & y in the button bounds
     if ((x >= buttons[z].left) && (x < (buttons[z].left+(int)(buttons[z].width * SToid.padSize)))
      && ((y-topOffset) >= buttons[z].top) && ((y-topOffset) < (buttons[z].top+(int)(buttons[z].height * SToid.padSize)))) {

      //handle the case where the middle is near the edges first
      if((x-(buttons[z].halfWidth * SToid.padSize))<0)
       buttons[z].left = 0;
      else
       if((x+(buttons[z].halfWidth * SToid.padSize))>viewWidth)
        buttons[z].left = viewWidth-(int)(buttons[z].width * SToid.padSize);
       else
        buttons[z].left = x - (int)(buttons[z].halfWidth * SToid.padSize);

      // The button is re-centred under the finger and clamped inside the pad area. Its top is kept
      // relative to topOffset.
      if(((y-topOffset)-(buttons[z].halfHeight * SToid.padSize))<0)
       buttons[z].top = 0;
      else
       if((y+(buttons[z].halfHeight * SToid.padSize))>viewHeight)
        buttons[z].top = viewHeight-(int)(buttons[z].height * SToid.padSize)-topOffset;
       else
        buttons[z].top = (y-topOffset) - (int)(buttons[z].halfHeight * SToid.padSize);

      //convert to a percentage
      xPercent[z]=((buttons[z].left+(int)(buttons[z].halfWidth * SToid.padSize))*100)/viewWidth;
      // Stored as onDraw reads it: the centre as a percentage of the pad area. With viewWidth 800, a
      // scaled width of 200 and left 300, that is 400*100/800 = 50.
      yPercent[z]=((buttons[z].top+(int)(buttons[z].halfHeight * SToid.padSize))*100)/(viewHeight-topOffset);

      // Every move during editing commits both preferences at once.
      SToid.prefs.edit().putInt("com.solravia.stoid.b"+z+"x", xPercent[z]).commit();
      SToid.prefs.edit().putInt("com.solravia.stoid.b"+z+"y", yPercent[z]).commit();

      //request a redraw of the now modified pad
      padThread.redrawRequested = true;
      redrawNeeded = true;
      SToid.needsRelayout = true;
      this.invalidate();
      break;
     }//end if in current button

    }//end for all buttons on pad
   }//end for v
  }//end if editing pad
  else { //get keyboard/normal input
   for (int v = 0; v <= pointerCount; v++) {
    //if we ever let go of the active pointer
    if((v==activePointer)&&!pointerDown[v])
     activePointer=-1;//deactivate it

    int x=pointerX[v];
    // Shifted into pad-area coordinates to match button tops.
    int y=pointerY[v]-GamePad.topOffset;

    if(pointerDown[v])
     for (int z = 0; z < buttonCount; z++) {
      //if we got x & y in the button bounds
      if ((x >= buttons[z].left) && (x < (buttons[z].left+(int)(buttons[z].width * SToid.padSize)))
       && (y >= buttons[z].top) && (y < (buttons[z].top+(int)((buttons[z].height*SToid.padSize))))
       && buttonEnabled[z]) {

       //get the pixel under the curr position
       int currPixel = ((maskData[z][((int)((x - buttons[z].left)/SToid.padSize))*buttons[z].height*4+((int)((y - buttons[z].top)/SToid.padSize))*4+1]&0xFF) << 0)
        | (((maskData[z][((int)((x - buttons[z].left)/SToid.padSize))*buttons[z].height*4+((int)((y - buttons[z].top)/SToid.padSize))*4+2]&0xFF)<<8))
        | (((maskData[z][((int)((x - buttons[z].left)/SToid.padSize))*buttons[z].height*4+((int)((y - buttons[z].top)/SToid.padSize))*4+3]&0xFF)<<16));

       // Example index: padSize 2, x-left 40 and y-top 10 give column 20 and row 5. With a height
       // of 100, that reads bytes 8021-8023.
       currPixel &= 0xFFFFFF; //keep only the 24 color bits

       //make sure to not accept black, which is interpreted as "no press"
       if(currPixel>0)
       {
        //mark active pointer if pad
        if(z == 0)
         activePointer=v;
        //get the appropriate direction
        markDirection(currPixel);
       }//end if any color but black
      }
      //else if the pad area is not in bounds and we have an active pointer performing the tracking
      else if(z==0&&(activePointer!=-1)&&(v==activePointer))
      {
       //assume that we are trying to calculate the middle when dragging beyond the pad
       float xDiff=x-(buttons[z].left+(int)(buttons[z].halfWidth * SToid.padSize));
       // The pointer that last touched a colored pad pixel keeps steering after it leaves the pad,
       // measured from the pad centre. Screen y grows downward, so a positive yDiff means down.
       float yDiff=y-(buttons[z].top+(int)(buttons[z].halfHeight* SToid.padSize));

       //positive x
       if(xDiff>=0)
       {
        // The smaller offset is divided by the larger. A ratio of 0.5 or less (within about 26.6
        // degrees of an axis) gives one direction, anything above gives a diagonal. xDiff 100,
        // yDiff 40 gives right; yDiff 80 gives right plus down. At the exact centre 0/0 is NaN, so
        // it falls to right plus down.
        if(yDiff>=0)
        {
         //compress to 0-45 degree angle from above
         if(xDiff>yDiff)
          if(yDiff/xDiff<=0.5f)
          {
           //just go right
           directions[2]=true;
          }
          else
          {
           //perform diagonal loop
           directions[4]=true; //down
           directions[2]=true; //right
          }
         else
          if(xDiff/yDiff<=0.5f)
          {
           //just go down
           directions[4]=true;
          }
          else
          {
           //perform diagonal loop
           directions[2]=true; //right
           directions[4]=true; //down
          }
        }
        else
        {
         if(xDiff>(-yDiff))
          if((-yDiff)/xDiff<=0.5f)
          {
           //just go right
           directions[2]=true;
          }
          else
          {
           //perform diagonal loop
           directions[0]=true; //up
           directions[2]=true; //right
          }
         else
          if(xDiff/(-yDiff)<=0.5f)
          {
           //just go up
           directions[0]=true;
          }
          else
          {
           //perform diagonal loop
           directions[0]=true; //up
           directions[2]=true; //right
          }

        }
       }
       else //negative x
       {
        if(yDiff>=0)
        {
         //compress to 0-45 degree angle from above
         if((-xDiff)>yDiff)
          if(yDiff/(-xDiff)<=0.5f)
          {
           //just go left
           directions[6]=true;
          }
          else
          {
           //perform diagonal loop
           directions[4]=true; //down
           directions[6]=true; //left
          }
         else
          if((-xDiff)/yDiff<=0.5f)
          {
           //just go down
           directions[4]=true;
          }
          else
          {
           //perform diagonal loop
           directions[6]=true; //left
           directions[4]=true; //down
          }
        }
        else
        {
         if((-xDiff)>(-yDiff))
          if((-yDiff)/(-xDiff)<=0.5f)
          {
           //just go left
           directions[6]=true;
          }
          else
          {
           //perform diagonal loop
           directions[0]=true; //up
           directions[6]=true; //left
          }
         else
          if((-xDiff)/(-yDiff)<=0.5f)
          {
           //just go up
           directions[0]=true;
          }
          else
          {
           //perform diagonal loop
           directions[0]=true; //up
           directions[6]=true; //left
          }

        }
       }
      }//end if not in bounds so do extrapolation instead
     }//end for all buttons on pad
   }//end for v

   //build the direction byte
   int dirByte=0;
   // Bit z is set for each direction z. Up plus right gives 1|4 = 5, and the button slots (8-11)
   // land in bits 8-11.
   for(int z=0;z<16;z++)
   {
    if(directions[z])
    {
     dirByte|=1<<z;
    }
   }
   SToid.updatePads(dirByte);

  }//end if doing keyboard/normal input
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
 }

 @Override
 protected void onDraw(Canvas canvas) {
  if (loaded) {

   if (redrawNeeded) { //redraw request is the first thing
    if ((canvas.getWidth() != viewWidth) || (canvas.getHeight() != viewHeight)) {
     viewWidth = canvas.getWidth();
     viewHeight = canvas.getHeight();
    }

    //recalculate the top offset anytime we redraw
    if(viewWidth < viewHeight)
    {
     // In portrait the pad area starts below a band 3/4 of the width tall, and that area is
     // cleared to opaque black first.
     GamePad.topOffset=(viewWidth*3)/4;
     Paint p=new Paint();
     p.setColor(Color.BLACK);
     canvas.drawRect(0, GamePad.topOffset,viewWidth ,viewHeight, p);
    }
    else
     GamePad.topOffset=0;

    for (int z = 0; z < buttonCount; z++) {
     if (buttonEnabled[z]) {
      ButtonImage image=buttons[z];

      // The stored percentages position the button centre, which is then clamped so the whole
      // scaled image stays inside the pad area.
      int currX=(int)(viewWidth*(xPercent[z]/100f));
      int currY=(int)((viewHeight-topOffset)*(yPercent[z]/100f));
      int b_width=viewWidth;
      int b_height=viewHeight;

      if(topOffset!=0)
       b_height-=topOffset;

      if(currX<(int)(image.halfWidth*SToid.padSize))
       currX=(int)(image.halfWidth*SToid.padSize);

      if(currY<(int)(image.halfHeight*SToid.padSize))
       currY=(int)(image.halfHeight*SToid.padSize);

      //if off to the right
      if(((int)(image.halfWidth*SToid.padSize)+currX)>b_width)
       currX=b_width-(int)(image.halfWidth*SToid.padSize);

      //if off to the bottom
      if(((int)(image.halfHeight*SToid.padSize)+currY)>b_height)
       currY=b_height-(int)(image.halfHeight*SToid.padSize);

      image.left = currX - (int)(image.halfWidth*SToid.padSize);
      image.top = currY - (int)(image.halfHeight*SToid.padSize);
      // left and top are relative to the pad area, so the drawn bounds add topOffset back in.
      image.bounds.set(image.left,image.top+topOffset,image.left + (int)(image.width*SToid.padSize), topOffset+image.top + (int)(image.height*SToid.padSize));
      image.drawable.setBounds(image.bounds);

      //opaque in portrait, user transparency in landscape
      // Portrait draws buttons fully opaque. Landscape uses SToid.transparency.
      int alpha=canvas.getWidth()<canvas.getHeight()?255:SToid.transparency;
      image.drawable.setAlpha(alpha);
      image.drawable.draw(canvas); //draw it
     }
    }
   }

   //we only want a redraw request to force a repaint
   redrawRequested=false; //redraw has happened now

  }//end if loaded
 }

}
