/*
 * Serves three preference screens, chosen by the launching intent's "Menu" extra: "Main" for
 * emulator settings, "Assignkeys" for hardware key bindings and "Loadsave" for the three state
 * slots. onCreate copies the current SToid static fields and native getters into the widgets. Only
 * after that does it register for changes, so that onSharedPreferenceChanged writes later edits
 * back to SToid and its native setters. To remap a key, onPreferenceTreeClick records the pending
 * binding, and onKeyUp stores the released key code and clears any other binding that held it.
 * Results reach the caller through setResult codes, and a TOS pick goes through Loader and returns
 * in onActivityResult.
 */
package com.solravia.stoid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;

import unnamed.PrefsWaitThread;

public class Prefs extends PreferenceActivity implements OnPreferenceClickListener, OnSharedPreferenceChangeListener {

	/**
	 * Key code of the most recent key release. onKeyUp sets it before anything else, and
	 * refreshKeySummaries compares every binding against it.
	 */
	static public int lastKeyCode;

	private SharedPreferences preferences;
	private ListPreference listPref;
	private CheckBoxPreference checkBoxPref;
	private Preference currentPref;
	/**
	 * Preference key of the binding that is waiting for a hardware key, or empty when no wait is
	 * active. onKeyDown uses it to decide whether Back behaves normally.
	 */
	private String pendingKey = "";
	/**
	 * Title of currentPref before it was replaced by the press-key prompt. onKeyUp puts it back.
	 */
	private CharSequence savedTitle = "";
	private Thread keyWaitThread;
	private String menuName;
	private Intent assignKeysIntent;
	private String listValue;

	/**
	 * Keeps each key code bound to one action at most. Every binding other than pendingKey that
	 * equals lastKeyCode is reset to 0. For example, with up at 19, assigning 19 to 1LEFT sets
	 * upKeyCode to 0 and leaves leftKeyCode at 19. It must run while pendingKey still names the
	 * new binding, or that binding would be cleared too. String.matches needs a whole-string
	 * match, so "1LEFT" does not match "1LEFTM".
	 */
	private void refreshKeySummaries() {

		if (pendingKey.matches("1UP")==false) {
			if (SToid.upKeyCode == lastKeyCode) {
				SToid.upKeyCode = 0;
			}
		}
		if (pendingKey.matches("1RIGHT")==false) {
			if (SToid.rightKeyCode == lastKeyCode) {
				SToid.rightKeyCode = 0;
			}
		}
		if (pendingKey.matches("1DOWN")==false) {
			if (SToid.downKeyCode== lastKeyCode) {
				SToid.downKeyCode = 0;
			}
		}
		if (pendingKey.matches("1LEFT")==false) {
			if (SToid.leftKeyCode == lastKeyCode) {
				SToid.leftKeyCode = 0;
			}
		}
		if (pendingKey.matches("1BUTTON")==false) {
			if (SToid.buttonKeyCode == lastKeyCode) {
				SToid.buttonKeyCode = 0;
			}
		}
		if (pendingKey.matches("1LEFTM")==false) {
			if (SToid.leftMKeyCode == lastKeyCode) {
				SToid.leftMKeyCode = 0;
			}
		}		
		if (pendingKey.matches("1RIGHTM")==false) {
			if (SToid.rightMKeyCode == lastKeyCode) {
				SToid.rightMKeyCode = 0;
			}
		}
		if (pendingKey.matches("1SWITCH")==false) {
			if (SToid.switchKeyCode == lastKeyCode) {
				SToid.switchKeyCode = 0;
			}
		}
		if (pendingKey.matches("1KEYBOARD")==false) {
			if (SToid.keyboardKeyCode == lastKeyCode) {
				SToid.keyboardKeyCode = 0;
			}
		}

		// All nine summaries are rewritten because any of them may have just been reset to 0.
		currentPref = findPreference("1UP");
		currentPref.setSummary("Value:" + SToid.upKeyCode);
		currentPref = findPreference("1RIGHT");
		currentPref.setSummary("Value:" + SToid.rightKeyCode);
		currentPref = findPreference("1DOWN");
		currentPref.setSummary("Value:" + SToid.downKeyCode);
		currentPref = findPreference("1LEFT");
		currentPref.setSummary("Value:" + SToid.leftKeyCode);
		currentPref = findPreference("1BUTTON");
		currentPref.setSummary("Value:" + SToid.buttonKeyCode);
		currentPref = findPreference("1LEFTM");
		currentPref.setSummary("Value:" + SToid.leftMKeyCode);		
		currentPref = findPreference("1RIGHTM");
		currentPref.setSummary("Value:" + SToid.rightMKeyCode);
		currentPref = findPreference("1SWITCH");
		currentPref.setSummary("Value:" + SToid.switchKeyCode);
		currentPref = findPreference("1KEYBOARD");
		currentPref.setSummary("Value:" + SToid.keyboardKeyCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both codes come from Loader after a Tos pick. selectedPath is committed to native code
		// only when Checktos accepts it. tosPath was already set by Loader, so the summary shows
		// the picked path.
		switch (resultCode) {
		case 777:
		case 888:
			if (SToid.Checktos(SToid.selectedPath)) { // returns TRUE when path corresponds to tos file
				currentPref = findPreference("Tos");
				currentPref.setSummary(SToid.tosPath);//Shows the full tos path with filename
				SToid.settospath(SToid.selectedPath);
				SToid.tosPath = SToid.selectedPath;
				if (SToid.emulatorRunning) {
					Toast toast = Toast.makeText(this, getString(R.string.Msgrestart), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			} else {//No tos
				// A rejected file while the emulator is stopped gets no message, and the native
				// TOS path is left unchanged.
				if (SToid.emulatorRunning) {//Emulator already running
					Toast toast = Toast.makeText(this, "Bad Tos file", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			}
			break;
		}				
	}

	@Override
	public void onBackPressed() {

		// The result is set before finishing so that the caller receives code 1.
		setResult(1, new Intent());
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        SToid.applyOrientation(this,2);

        // Routes the volume keys to the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras with a "Menu" string. A value matching none of
		// the three names below loads no preference XML.
		menuName = extras.getString("Menu");

		PreferenceManager.getDefaultSharedPreferences(this);

		if (menuName.matches("Main")) {

			addPreferencesFromResource(R.xml.prefs1);

			setTitle(getString(R.string.System));

			checkBoxPref = (CheckBoxPreference) findPreference("Mouseslow");
			checkBoxPref.setChecked(SToid.mouseSlowEnabled);

			checkBoxPref = (CheckBoxPreference) findPreference("Frameskip");
			checkBoxPref.setChecked(SToid.frameSkipEnabled);

			checkBoxPref = (CheckBoxPreference) findPreference("Transparency");      		
			// The checkbox is checked for any value other than 180. onSharedPreferenceChanged maps
			// checked to 140 and unchecked to 180.
			checkBoxPref.setChecked(SToid.transparency != 180);

			checkBoxPref = (CheckBoxPreference) findPreference("Monochrome");      		
			checkBoxPref.setChecked((SToid.monochromeEnabled));

			checkBoxPref = (CheckBoxPreference) findPreference("Antialias");      		
			checkBoxPref.setChecked(SToid.antialiasEnabled);
			
			checkBoxPref = (CheckBoxPreference) findPreference("Drawpad");      		
			// drawButtonBits is a bit mask: bit 0 pad, 1 button, 2 keyboard, 3 autofire, 4
			// switch. For example 19 (binary 10011) checks pad, button and switch.
			// onSharedPreferenceChanged keeps the same bits.
			checkBoxPref.setChecked((SToid.drawButtonBits&1)==1);
			
			checkBoxPref = (CheckBoxPreference) findPreference("Drawbutton");      		
			checkBoxPref.setChecked(((SToid.drawButtonBits>>1)&1)==1);
			
			checkBoxPref = (CheckBoxPreference) findPreference("Drawkeyboard");      		
			checkBoxPref.setChecked(((SToid.drawButtonBits>>2)&1)==1);

			checkBoxPref = (CheckBoxPreference) findPreference("Drawautofire");      		
			checkBoxPref.setChecked(((SToid.drawButtonBits>>3)&1)==1);

			checkBoxPref = (CheckBoxPreference) findPreference("Drawswitch");      		
			checkBoxPref.setChecked(((SToid.drawButtonBits>>4)&1)==1);

			checkBoxPref = (CheckBoxPreference) findPreference("Sound");      		
			checkBoxPref.setChecked(SToid.getsound());

			// This second setting of Monochrome, from the native getter, decides what the box
			// finally shows.
			checkBoxPref = (CheckBoxPreference) findPreference("Monochrome");      		
			checkBoxPref.setChecked(SToid.getmonochrome());

			listPref = (ListPreference) findPreference("Compat");
			// The list value and the summary both show the native compat number as text, e.g. 2
			// gives "2".
			listPref.setValue(String.valueOf(SToid.getcompat()));
			listPref.setSummary(String.valueOf(SToid.getcompat()));


			currentPref = findPreference ("Tos");
			currentPref.setSummary(SToid.tosPath);//Display the full tos path with filename
		}

		if (menuName.matches("Assignkeys")) {

			addPreferencesFromResource(R.xml.prefs2);

			setTitle(getString(R.string.Titlehwkeys));

			currentPref = findPreference("1UP");
			currentPref.setSummary("Value:"+SToid.upKeyCode);
			currentPref = findPreference("1RIGHT");
			currentPref.setSummary("Value:"+SToid.rightKeyCode);
			currentPref = findPreference("1DOWN");
			currentPref.setSummary("Value:"+SToid.downKeyCode);
			currentPref = findPreference("1LEFT");
			currentPref.setSummary("Value:"+SToid.leftKeyCode);
			currentPref = findPreference("1BUTTON");
			currentPref.setSummary("Value:"+SToid.buttonKeyCode);
			currentPref = findPreference("1LEFTM");
			currentPref.setSummary("Value:"+SToid.leftMKeyCode);		
			currentPref = findPreference("1RIGHTM");
			currentPref.setSummary("Value:"+SToid.rightMKeyCode);
			currentPref = findPreference("1SWITCH");
			currentPref.setSummary("Value:"+SToid.switchKeyCode);
			currentPref = findPreference("1KEYBOARD");
			currentPref.setSummary("Value:"+SToid.keyboardKeyCode);
			// Starts the screen with no key wait active, so Back works normally.
			pendingKey = "";
		}

		if (menuName.matches("Loadsave")) {

			addPreferencesFromResource(R.xml.prefs3);

			setTitle(getString(R.string.Loadsave));

			// Slot files are named from diskPath with its extension replaced by the slot
			// number and ".sst", e.g. "/sdcard/game.st" slot 2 gives "/sdcard/game2.sst".
			// diskPath must contain a '.' here.
			for(int currIndex = 1; currIndex<4; currIndex++) {

				int dotIdx=SToid.diskPath.lastIndexOf('.');

				String slotPath = SToid.diskPath.substring(0, dotIdx) + currIndex + ".sst";                    
				File slotFile = new File(slotPath);

				// A slot file that exists shows its last-modified time in both its Save and Load
				// entries. The pattern uses a 12-hour clock without an AM/PM marker.
				if (slotFile.exists()) {					
					Date date = new Date(slotFile.lastModified());

					currentPref = findPreference ("Save"+currIndex);
					currentPref.setSummary(DateFormat.format("MM/dd/yyyy h:mm:ss", date));

					currentPref = findPreference ("Load"+currIndex);
					currentPref.setSummary(DateFormat.format("MM/dd/yyyy h:mm:ss", date));

				} else {
					currentPref = findPreference ("Save"+currIndex);
					currentPref.setSummary("Free Slot");

					currentPref = findPreference ("Load"+currIndex);
					currentPref.setSummary("Free Slot");
				}  
			}
		}

		// Registering only after the setChecked and setValue calls above means those initial
		// writes do not run through onSharedPreferenceChanged.
		preferences=getPreferenceManager().getSharedPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

	}


	@Override
	protected void onDestroy() {

		// Undoes the registration made in onCreate.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back passes through only when no key wait is active, and Menu always passes through.
		// Every other key down, Back during a wait included, is consumed. Its release then reaches
		// onKeyUp, so Back can itself be bound.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (pendingKey.matches("")==true))
			return (super.onKeyDown(keyCode, event));
		else if (keyCode == KeyEvent.KEYCODE_MENU) 
			return (super.onKeyDown(keyCode, event));
		else return (true);
	}    


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Recorded on every release, even when no binding is waiting.
		lastKeyCode = keyCode;

		// Menu is never bound. Releasing it leaves the wait active.
		if ((pendingKey.matches("")==false) && (keyCode != KeyEvent.KEYCODE_MENU)) {
			currentPref.setTitle(savedTitle);

			if (pendingKey.matches("1UP")==true) {
				SToid.upKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			if (pendingKey.matches("1RIGHT")==true) {
				SToid.rightKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			if (pendingKey.matches("1DOWN")==true) {

				SToid.downKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			if (pendingKey.matches("1LEFT")==true) {
				SToid.leftKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			if (pendingKey.matches("1BUTTON")==true) {
				SToid.buttonKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			if (pendingKey.matches("1LEFTM")==true) {
				SToid.leftMKeyCode = lastKeyCode;
				refreshKeySummaries();
			}
			
			if (pendingKey.matches("1RIGHTM")==true) {
				SToid.rightMKeyCode = lastKeyCode;
				refreshKeySummaries();
			}
			
			if (pendingKey.matches("1SWITCH")==true) {
				SToid.switchKeyCode = lastKeyCode;
				refreshKeySummaries();
			}
			
			if (pendingKey.matches("1KEYBOARD")==true) {
				SToid.keyboardKeyCode = lastKeyCode;
				refreshKeySummaries();
			}

			// Ends the wait, so later releases do not rebind.
			pendingKey = "";
		}
		return (super.onKeyUp(keyCode, event));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		String key = preference.getKey();

		// Opens Loader in "Tos" mode, starting at the current TOS path. The pick returns with code
		// 777 or 888 to onActivityResult.
		if (key.matches("Tos")) {

			Intent i = new Intent(this, Loader.class);
			i.putExtra("Title", getString(R.string.Titletos));
			i.putExtra("DefaultDirectory", SToid.tosPath);
			i.putExtra("Type", "Tos");
			startActivityForResult(i, 1);

		}

		// Opens a second Prefs instance on the key-binding screen.
		if (key.matches("Input")) {

			assignKeysIntent = new Intent(this, Prefs.class);
			assignKeysIntent.putExtra("Menu", "Assignkeys");
			startActivityForResult(assignKeysIntent, 1);

		}

		// Each Load slot records the slot number natively, marks the emulator as stopped, sets
		// clearSaveRequested and calls quit before this screen closes.
		if (key.matches("Load1")) {
			SToid.setnumload(1);
			SToid.emulatorRunning=false;
			SToid.clearSaveRequested=true;
			SToid.quit();
			finish();
		}

		if (key.matches("Load2")) {                             	
			SToid.setnumload(2);
			SToid.emulatorRunning=false;
			SToid.clearSaveRequested=true;
			SToid.quit();
			finish();
		}

		if (key.matches("Load3")) {                             	
			SToid.setnumload(3);
			SToid.emulatorRunning=false;
			SToid.clearSaveRequested=true;
			SToid.quit();
			finish();
		}

		// Each Save slot writes the native state for its slot and closes. Reopening Load/Save then
		// shows that slot file's new time.
		if (key.matches("Save1")) {
			SToid.savestate(1);
			finish();
		}

		if (key.matches("Save2")) {
			SToid.savestate(2);
			finish();
		}

		if (key.matches("Save3")) {
			SToid.savestate(3);
			finish();
		}

		// Starts a key wait. The title switches to the press-key prompt, and PrefsWaitThread is
		// started with this activity. The binding itself is stored by onKeyUp.
		if (key.matches("1UP") || key.matches("1RIGHT") || key.matches("1DOWN") || key.matches("1LEFT") || key.matches("1BUTTON") 
			|| key.matches("1LEFTM") || key.matches("1RIGHTM") || key.matches("1SWITCH") || key.matches("1KEYBOARD")) {//Remap hw key

			pendingKey = key;
			currentPref = findPreference(pendingKey);
			savedTitle = currentPref.getTitle();
			currentPref.setTitle(getString(R.string.Titlepresskey));
			keyWaitThread = new PrefsWaitThread(this);
			keyWaitThread.start();
		}     

		// The superclass call still runs for every key, including the handled ones above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (key.matches("Frameskip")) {                      
			checkBoxPref = (CheckBoxPreference) findPreference("Frameskip");      		
			SToid.frameSkipEnabled = sharedPreferences.getBoolean(key, false);
			SToid.frameskip(SToid.frameSkipEnabled);
		}

		if (key.matches("Mouseslow")) {                      
			checkBoxPref = (CheckBoxPreference) findPreference("Mouseslow");      		
			SToid.mouseSlowEnabled = sharedPreferences.getBoolean(key, false);
			SToid.mouseslow(SToid.mouseSlowEnabled);      		
		}

		if (key.matches("Antialias")) {                      
			boolean oldAntialias = SToid.antialiasEnabled;
			checkBoxPref = (CheckBoxPreference) findPreference("Antialias");      		
			SToid.antialiasEnabled = sharedPreferences.getBoolean(key, false);
			// The native antialias setter runs only when the stored value actually differs from
			// the previous one.
			if (oldAntialias!=SToid.antialiasEnabled) 
				SToid.setaaa(SToid.antialiasEnabled);      		
		}

		if (key.matches("Transparency")) {                    
			checkBoxPref = (CheckBoxPreference) findPreference("Transparency");      		
			if (sharedPreferences.getBoolean(key, false)==false) { //Unchecked
				SToid.transparency = 180;
			} else {
				SToid.transparency = 140;
			}
		}

		if (key.matches("Monochrome")) {                      
			checkBoxPref = (CheckBoxPreference) findPreference("Monochrome");      		
			SToid.monochromeEnabled = sharedPreferences.getBoolean(key, false);
			SToid.monochrome(SToid.monochromeEnabled);      		
		}

		if (key.matches("Sound")) {                      
			checkBoxPref = (CheckBoxPreference) findPreference("Sound");      		
			SToid.soundEnabled = sharedPreferences.getBoolean(key, false);
			SToid.setsound(SToid.soundEnabled);      		
		}   


		if (key.matches("Drawpad")) {   
			checkBoxPref = (CheckBoxPreference) findPreference("Drawpad");      		
			if (sharedPreferences.getBoolean(key, false)==true) { 
				// Each Draw key sets or clears only its own bit. For example, with bits 19 (binary
				// 10011), unchecking Drawbutton gives 19 & ~2 = 17.
				SToid.drawButtonBits = SToid.drawButtonBits | 1;
			} else {
				SToid.drawButtonBits = SToid.drawButtonBits & ~1;
			}
		}
		
		if (key.matches("Drawbutton")) {   
			checkBoxPref = (CheckBoxPreference) findPreference("Drawbutton");      		
			if (sharedPreferences.getBoolean(key, false)==true) { 
				SToid.drawButtonBits = SToid.drawButtonBits | 2;
			} else {
				SToid.drawButtonBits = SToid.drawButtonBits & ~2;
			}
		}
		
		if (key.matches("Drawkeyboard")) {   
			checkBoxPref = (CheckBoxPreference) findPreference("Drawkeyboard");      		
			if (sharedPreferences.getBoolean(key, false)==true) { 
				SToid.drawButtonBits = SToid.drawButtonBits | 4;
			} else {
				SToid.drawButtonBits = SToid.drawButtonBits & ~4;
			}
		}

		if (key.matches("Drawautofire")) {   
			checkBoxPref = (CheckBoxPreference) findPreference("Drawautofire");      		
			if (sharedPreferences.getBoolean(key, false)==true) { 
				SToid.drawButtonBits = SToid.drawButtonBits | 8;
			} else {
				SToid.drawButtonBits = SToid.drawButtonBits & ~8;
			}
		}

		if (key.matches("Drawswitch")) {   
			checkBoxPref = (CheckBoxPreference) findPreference("Drawswitch"); 
			if (sharedPreferences.getBoolean(key, false)==true) { 
				SToid.drawButtonBits = SToid.drawButtonBits | 16;
			} else {
				SToid.drawButtonBits = SToid.drawButtonBits & ~16;
			}
		}

		// Runs after every preference change, whatever its key, so the native overlay and the game
		// pad always get the current bit mask.
		SToid.drawbutton(SToid.drawButtonBits);      		
		SToid.gamePad.reloadConfig();      		


		if (key.matches("Compat")) {
			listPref = (ListPreference) findPreference("Compat");
			if (listPref instanceof ListPreference) 
			{

				// Only "1", "2" and "3" call setcompat. Any other value leaves compat unchanged,
				// and the summary reads back whatever the native side now holds.
				listValue = sharedPreferences.getString(key, "");               

				if (listValue.matches("1"))
					SToid.setcompat(1);

				if (listValue.matches("2"))
					SToid.setcompat(2);

				if (listValue.matches("3"))
					SToid.setcompat(3);


				listPref.setSummary(String.valueOf(SToid.getcompat()));
			}		
		}

		if (key.matches("Editpad")) {
			listPref = (ListPreference) findPreference("Editpad");
			if (listPref instanceof ListPreference) {

				listValue = sharedPreferences.getString(key, "");               

				// Maps the label to a pad scale. For example, "big" gives 1.25, and an unknown
				// label gives 1.0.
				if (listValue.matches("very small"))   
					SToid.padSize = 0.25f;
				else if (listValue.matches("small"))  //50 %   
					SToid.padSize = 0.5f;
				else if (listValue.matches("normal"))  // 100 %   
					SToid.padSize = 1.0f;
				else if (listValue.matches("big"))  //125 %   
					SToid.padSize = 1.25f;
				else if (listValue.matches("very big"))  //150 %   
					SToid.padSize = 1.5f;
				else //no match ==> 100 %
					SToid.padSize = 1.0f;

				// Exact float comparisons hold here because padSize was just set from these same
				// literals.
				if (SToid.padSize == 0.25f) listPref.setSummary("very small");
				if (SToid.padSize == 0.5f) listPref.setSummary("small");
				if (SToid.padSize == 1.0f) listPref.setSummary("normal");
				if (SToid.padSize == 1.25f) listPref.setSummary("big");
				if (SToid.padSize == 1.5f) listPref.setSummary("very big");
				// SToid enters edit pad mode on this result.
				setResult(555, new Intent());
				finish();
			}
		}

		if (key.matches("Editscreen")) {
			listPref = (ListPreference) findPreference("Editscreen");
			if (listPref instanceof ListPreference) {

				listValue = sharedPreferences.getString(key, "");               

				// Maps the label to a mode: "small" gives 0, "original" gives 1, and "fullscreen"
				// or any unknown label gives 2.
				if (listValue.matches("small"))   
					SToid.screenSizeMode = 0;
				else if (listValue.matches("original")) 
					SToid.screenSizeMode = 1;
				else if (listValue.matches("fullscreen")) 
					SToid.screenSizeMode = 2;
				else
					SToid.screenSizeMode = 2;

				if (SToid.screenSizeMode == 0) listPref.setSummary("small");
				if (SToid.screenSizeMode == 1) listPref.setSummary("original");
				if (SToid.screenSizeMode == 2) listPref.setSummary("fullscreen");
				// SToid enters edit screen mode on this result.
				setResult(444, new Intent());
				finish();
			}    			
		}
	}
}
