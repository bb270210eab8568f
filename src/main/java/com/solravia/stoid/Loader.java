package com.solravia.stoid;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

import unnamed.DirectoryFilter;
import unnamed.DiskImageFilter;
import unnamed.FileListAdapter;
import unnamed.RomFileFilter;

public class Loader extends ListActivity {

	public class FileListTextView extends LinearLayout {

		private TextView textView;

		public FileListTextView(Context context) {
			super(context);
			this.setOrientation(VERTICAL);
			textView = new TextView(context);
			textView.setTextSize(20);
			textView.setPadding(10, 10, 10, 10);
			LayoutParams lpa = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			this.addView(textView, lpa);
		}

		public void setText(String text) {
			textView.setText(text);
		}
	}

	private native static void setisopath(String path);

	private FileListAdapter adapter;
	private String currentDirectory;
	private String fileType;
	private FileFilter dirFilter;
	private FileFilter fileFilter;
	private String browsePath;

	private void refreshList() {
		adapter = new FileListAdapter(this, this);
		adapter.clearItems();
		adapter.addItem("..");

		File[] files, dirs;

		dirs = new File(browsePath).listFiles(dirFilter);			
		files = new File(browsePath).listFiles(fileFilter);

		if (dirs != null) {
			Arrays.sort(dirs);
			Arrays.sort(files);
			for (int i = 0; i < dirs.length; i++) {
				// Names starting with "." or "~" are hidden.
				if ((!dirs[i].getName().startsWith(".")) && (!dirs[i].getName().startsWith("~"))) {
					adapter.addItem(dirs[i].getName());
				}
			}
			// In Savepath mode only directories are listed, and clicking a non-directory does
			// nothing.
			if (fileType.matches("Savepath") == false) {
				for (int i = 0; i < files.length; i++) {
					adapter.addItem(files[i].getName());
				}
			}
		}
		setListAdapter(adapter);
	}


	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SToid.applyOrientation(this,2);
        // loaderOpen lets only one Loader live at a time. It is set here and cleared in
        // onDestroy, so a second Loader started while one is open finishes at once.
        if (SToid.loaderOpen)
			finish();
		else {
			SToid.loaderOpen = true;

			dirFilter = new DirectoryFilter(this);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.loader);


			String title = "Select disk file to load...";
			String defaultDir = "/sdcard";

			// Get inputs from intent that launched this activity.
			Intent intent = getIntent();
			if (intent != null) {
				title = intent.getExtras().getString("Title");
				defaultDir = intent.getExtras().getString("DefaultDirectory");
				fileType = intent.getExtras().getString("Type");
				// If defaultDir is no directory, fall back to the root
				if(new File(defaultDir).isDirectory() == false) {
					defaultDir = "/";
				}
			}

			// Select appropriate file extensions
			if (fileType.matches("Disk") || fileType.matches("NewDisk")) {
				fileFilter = new DiskImageFilter(this);
			}
			if (fileType.matches("Tos")) {
				fileFilter = new RomFileFilter(this);
			}
			setTitle(title);
			browsePath = defaultDir;
			currentDirectory = defaultDir;
			refreshList();
			getListView().setItemsCanFocus(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag allows the next Loader to open. Only the Loader that set it (and so
		// built its dirFilter) clears it.
		if (dirFilter != null)
			SToid.loaderOpen=false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // While the emulator runs, default handling is called and the checks below still run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (SToid.emulatorRunning==false) {
              setResult(222, new Intent());
              return super.onKeyDown(keyCode, event);
           } else super.onKeyDown(keyCode, event);
        }		
		
		
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (fileType.matches("Iso"))) {
			setResult(666, new Intent());
			setisopath("");
			finish();
		}

		// Only the menu key reaches default handling. Every other key is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return (super.onKeyDown(keyCode, event));

		return (true);
	}



	@Override
	protected void onListItemClick (ListView l, View v, final int position, long id) {

		super.onListItemClick(l, v, position, id);

		String selectedFileString = (String) l.getItemAtPosition(position);

		// At "/", a ".." click leaves browsePath unchanged. Other names get a single leading slash
		// rather than "//".
		if (currentDirectory.matches("/")) { //Can't truncate at upper directory level
			if (selectedFileString.equals("..")==false) {
				browsePath = "/" + selectedFileString; 
			}
		} else {
			if (selectedFileString.equals("..")==false) {
				browsePath = currentDirectory + "/" + selectedFileString; 
			} else { 
				// Goes up one level, e.g. "/sdcard/roms" gives "/sdcard". "/sdcard" has its only
				// slash at index 0, so it becomes "/".
				if (currentDirectory.lastIndexOf("/") > 0) {
					browsePath = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
				} else {
					browsePath = "/";
				}											
			}
		}

		File currentFile = new File(browsePath);

		if (currentFile.isDirectory()) {

			try {
				// The canonical path resolves the ".." segments. If it fails, currentDirectory
				// keeps its old value while the list shows browsePath.
				currentDirectory = currentFile.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}

			refreshList();

		} else {
			if (fileType.matches("Savepath")) { //only choose directory, not file
			} else {
				Intent result = new Intent();
				// Result codes seen by the caller: Disk 666, Tos 888 while the emulator runs or
				// 777 otherwise, NewDisk 999. Prefs acts on 777 and 888.
				if (fileType.matches("Disk")) {
					// savePath holds the directory only. diskPath holds the full path, from
					// which Prefs derives the state file names.
					SToid.savePath = currentDirectory;//Save filepath without filename 
					setResult(666, result);
					setisopath(browsePath);
					SToid.diskPath = browsePath;//Save path with filename
				}

				if (fileType.matches("Tos")) {
					SToid.tosPath = SToid.selectedPath= browsePath;//Save path with filename
					if (SToid.emulatorRunning == true)
						setResult(888, result);
					else
						setResult(777, result);
				}
				if (fileType.matches("NewDisk")) {
					SToid.savePath = currentDirectory;//Save filepath without filename
					setResult(999, result);
					setisopath(browsePath);
					SToid.loaddsk();
					SToid.diskPath = browsePath;//Save path with filename
				}


				finish();
			}
		}
	}
}
