/*
 * Lets the user browse videos from two sources and start playback: local videos read from the
 * MediaStore, shown as one flat list or grouped by parent folder, and the folders and files of a
 * DLNA server reached through the native pfplayer wrapper. Worker threads mostly report by posting
 * numbered messages to m_handle, which does the matching UI work on the main thread. Server
 * browsing keeps its place in m_dlna_path, a stack of folder names under the root "/", and cancels
 * a running folder read through a handshake on NeedExit guarded by that list's lock. Local
 * scanning is handed to ProDVD_FileSearch, which reports back through UpdateFileManager and
 * SearchFileManagerFinish. The native wrapper is set up in onCreate and destroyed in onDestroy
 * after the server read and the local search have been asked to stop.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the search callback, item clicks on every list, tab changes and icon clicks, so all
 * input reaches dispatchers in this one class. Tab index 0 holds the flat local list, 1 the local
 * folders and 2 the server view; m_ActiveType remembers 0 or 1 for the local side, and isDLNA says
 * whether the server side is the one showing.
 */
public class ProDVD_MovieExplorer extends Activity implements
		OnUpdateFileManagerLitsener, AdapterView.OnItemClickListener,
		TabHost.OnTabChangeListener, View.OnClickListener {
	private TabHost mTabHost;
	ProgressDialog progressDialog;
	ProDVD_FileSearch m_FileSearch = null;
	ListView m_VideoList;
	ListView m_FolderListView, m_ChangeListView;
	ListView m_ServerFolderView;
	ListView m_ServerFileView;

	/**
	 * Every local video found by getVideoFiles; m_SelectedFolder is the subset whose parent folder
	 * is m_FolderList at m_aFolderIndex, rebuilt by UpdateFolderFiles.
	 */
	List<MediaItemsOptions> m_AllFiles;
	List<MediaItemsOptions> m_SelectedFolder;
	ArrayList<String> m_FolderList;
	TextView m_Pathtitle, indexingText;
	/**
	 * Playable files of the server folder being read, appended batch by batch by FullChildItems
	 * and cleared at the start of each SearchFromServer.
	 */
	List<MediaItemsOptions> m_ServerFiles;
	/**
	 * Child folder names of the server folder being read. Its monitor is the lock shared by the
	 * download thread, which fills it, and the handler's code 20, which sorts and shows it.
	 */
	ArrayList<String> m_ServerFolderList;
	/**
	 * Index in m_ServerFolderList of the server folder last opened, or -1 once a new listing has
	 * replaced that list; code 23 re-reads the current path on -1 and reopens this folder
	 * otherwise.
	 */
	int m_aIndexServerFolder = 0;
	/**
	 * Stack of server folder names: element 0 is "/" once browsing starts, each descent appends
	 * one name and pops never remove the root. Its monitor also guards NeedExit.
	 */
	List<String> m_dlna_path = null;
	/**
	 * 0 while the flat list is the local view, 1 while the folder view is; it picks the tab the
	 * device icon returns to and the list handed to the player.
	 */
	int m_ActiveType = 0;
	int m_mediaState = MediaState.LOCAL_VIDEO;
	boolean isDLNA = false;
	/**
	 * Index of the selected local folder in m_FolderList; -1 until one is chosen, after which
	 * FolderUpdater keeps it at 0 or more.
	 */
	int m_aFolderIndex = -1;
	String SelecPath;
	/**
	 * Set to -1 when opening a server folder failed or found no subfolders and the path was
	 * already popped back; ServerFolderSelected(-1) then only clears it instead of popping again,
	 * and UpdateServerFiles builds the title from the failed folder's name.
	 */
	int m_ServerFolderExit = 0;
	/**
	 * Built by StartActivity and kept so StartMoviePlayer can launch it later, after the native
	 * open finishes or after the screen comes back on.
	 */
	Intent StartForPlaying = null;
	ProgressBar m_ServerLoading_bar = null;
	TextView m_ServerName;

	private int m_window_width;

	DlnaServer dlna;
	/**
	 * Parallel arrays sized to the child count of the folder being read; slot k holds child k's
	 * name, its id, its folder flag in keys (1 for a folder), its exts value (only 0 entries are
	 * listed as files) and its duration.
	 */
	String[] values;
	String[] IDS;
	int[] keys;
	int[] exts;
	long[] durs;
	LinearLayout navigationLinear;
	ImageView serverIcon, deviceIcon, listMovieIcon, localFolderIcon;

	ListView m_ServerLists;
	LinearLayout m_ServerListLayout;
	/**
	 * Set when a server file is ready to play while the screen is off; onWindowFocusChanged
	 * re-posts code 2 when focus returns.
	 */
	private boolean isScreenLock = false;
	/**
	 * Volatile because worker threads read it to stop posting to m_handle once onDestroy has
	 * begun.
	 */
	private volatile boolean isDestroy = false;
	/**
	 * Makes getLocalLoaded start the local search at most once; onResume also requires it before
	 * calling TryUnLock.
	 */
	private boolean m_isLocalLoaded = false;
	ServerListOptions m_ServerOptions = new ServerListOptions();

	/**
	 * Server picker state: the names bound to the picker, and whether the user has picked a
	 * server, after which ShowServerList stops moving the current server to the top.
	 */
	static class ServerListOptions {
		boolean isFirstSelected = false;
		String[] ServerNames;
	}

	/**
	 * Thread reading the remaining batches of a server folder after the first;
	 * ExitFromDownloadFiles joins it.
	 */
	Thread mServerDownloadThread;
	/**
	 * Lets one refresh or back-folder press through at a time: the click takes it with
	 * compareAndSet(true, false), and UpdateServerFiles sets it back to true after each listing
	 * update.
	 */
	private AtomicBoolean keysEnable = new AtomicBoolean(true);

	/**
	 * Maps message codes posted by worker threads and by this class to UI work on the main thread:
	 * 0 connect failure, 1 server found, 19 read the current folder, 20 batch ready, 21 reading
	 * done, 23 refresh, 2 to 4 result of opening a server file, 201 and 202 show and hide the
	 * server picker, 301 to 303 indexing status text.
	 */
	Handler m_handle = new Handler() {
		public void handleMessage(Message msg) {
			LogManager.WriteText("MovieExplorer Message: " + msg.what);
			// A worker's message that arrives once the explorer is destroyed finds no views: dropped.
			if (isDestroy)
				return;
			switch (msg.what) {
			case 0: // error server connection
				stopLoading();
				ShowMessageBox(LocalLanguage.getValue("id_11",
						"Can not connect to server"));
				break;
			// A server answered: the path is reset to the root and a new read begins there;
			// TryLock is then called on the local search.
			case 1: // update server list
				LogManager.WriteText("Begin set New Server Name ");
				m_ServerName
						.setText(DlnaServer.m_SelectedServerName);
				m_dlna_path.clear();
				m_dlna_path.add("/");
				initServerSearch();
				m_FileSearch.TryLock();
				LogManager.WriteText("End set New Server Name ");
				break;
			// Held so the sort in ServerFolderUpdater never runs while the download thread is
			// adding names to the same list.
			case 20: // Server ended download file.
				synchronized (m_ServerFolderList) {
					UpdateServerFiles();
				}
				break;
			case 2:
				// With the screen off the start waits: isScreenLock makes onWindowFocusChanged
				// post this code again once focus returns.
				PowerManager p = (PowerManager) getSystemService(POWER_SERVICE);
				if (!p.isScreenOn()) {
					isScreenLock = true;
				} else {
					StartMoviePlayer();
				}
				break;// End starting Movie Player From Server
			case 3:
				// Unsupported media type (Server)
				showText(LocalLanguage.getValue("id_12",
						"Unsupported media type. Cannot play."));
				break;
			case 4:
				// File not available (Server)
				showText(LocalLanguage.getValue("id_13",
						"File is not available. Cannot play."));
				break;
			case 19:
				// Server start download Folder Items on Server
				SearchFromServer();
				break;
			case 21:
				m_ServerLoading_bar.setVisibility(ProgressBar.INVISIBLE);
				break;
			// Reached from the refresh button after 200 ms; reopening by index appends that
			// folder's name to the path again through ServerFolderSelected.
			case 23:// Open Folder on Server
				if (m_aIndexServerFolder == -1) {
					initServerSearch();
				} else
					ServerFolderSelected(m_aIndexServerFolder);
				break;
			case 201:// Start Menu Open Server List
				OpenServerListControl();
				break;
			case 202:// Short Menu Close Server List
				CloseServerListControl();
				break;
			case 301:
				indexingText.setText(LocalLanguage
						.getValue("id_101",
								"DLNA Contents list is now updating"));
				if (indexingText.getVisibility() != View.VISIBLE)
					indexingText.setVisibility(View.VISIBLE);
				break;
			case 302:
				indexingText.setText(LocalLanguage.getValue("id_102",
						"DLNA Contents list update completed"));
				if (indexingText.getVisibility() != View.VISIBLE)
					indexingText.setVisibility(View.VISIBLE);
				break;
			case 303:
				indexingText.setText(null);
				break;
			}
		}

	};

	/**
	 * State of the batched server read: startIndex is the next array slot to fill, errorCode the
	 * last batch size or a negative error, m_childCount the total, b_isFolderHas whether a
	 * subfolder has been seen, and NeedExit the cancel handshake (20 running, -3 cancel asked, 0
	 * acknowledged).
	 */
	int startIndex = 0;
	int errorCode = -1;
	boolean b_isFolderHas = false;
	int m_childCount = 0;
	int NeedExit = -1;

	/**
	 * Hides the progress dialog but keeps the object, so StartLoading shows the same dialog again
	 * next time.
	 */
	public void stopLoading() {
		LogManager.WriteText("StopLoading() called...");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showText(String txt) {
		Toast.makeText(this, txt, 1000).show();
	}

	/**
	 * Modal message with a single OK button; Back and Search are swallowed and outside touches are
	 * ignored, so only the button closes it.
	 */
	private void ShowMessageBox(String mesageText)// Show Messages
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						|| (keyCode == KeyEvent.KEYCODE_BACK))
					return true;
				return false;
			}
		});
		builder.setMessage(mesageText);
		builder.setNegativeButton(LocalLanguage.getValue("id_9", "OK"),
				null);
		builder.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Starts the local search the first time the device side is shown; the spinner appears only
	 * when the MediaStore scan in onCreate found nothing, since otherwise a list is already on
	 * screen.
	 */
	private void getLocalLoaded() {
		if (!m_isLocalLoaded) {
			if (m_AllFiles.size() == 0) {
				StartLoading();
			}
			m_FileSearch.execute();
			m_isLocalLoaded = true;
		}
	}

	/**
	 * Looks for a DLNA server on a background thread unless one is already loaded. It shows the
	 * spinner and switches to the server tab first, then the thread reports through code 1 on
	 * success or code 0 on failure.
	 */
	private void StartLoadingServer() {

		LogManager.WriteText("Begin StartLoadingServer");
		if (dlna.isServerLoaded()) {
			LogManager.WriteText(" m_isServerLoaded StartLoadingServer");
			return;
		}

		StartLoading();
		openServerControls();

		m_aIndexServerFolder = 0;
		Thread startLoadingServer = new Thread(new Runnable() {

			@Override
			public void run() {
				int k = 3;
				while (k > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					k--;
					// Once the explorer is closed its handler is gone: no more tries, no result.
					if (isDestroy)
						return;
					// Up to three tries one second apart; getServerNames receives the tries left
					// (2, 1, then 0) and a true result ends the loop early.
					if (dlna.getServerNames(k)) {
						break;
					}
				}
				if (isDestroy)
					return;
				if (dlna.isServerLoaded()) {
					m_handle.sendEmptyMessage(1);
				} else
					m_handle.sendEmptyMessage(0);// Not Connected To Server

				LogManager.WriteText("startLoadingServer THREAD FINISH.");
			}
		});
		startLoadingServer.start();

	}

	private void OpenServerListControl() {
		if (m_ServerListLayout != null) {

			m_ServerListLayout.setVisibility(View.VISIBLE);
			m_ServerListLayout.setEnabled(true);
		}
	}

	private void CloseServerListControl() {
		if (m_ServerListLayout != null
				&& m_ServerListLayout.getVisibility() == View.VISIBLE) {
			m_ServerListLayout.setVisibility(View.GONE);
			m_ServerListLayout.setEnabled(false);
		}
	}

	private void openServerControls() {
		LogManager.WriteText("openServerControls");
		isDLNA = true;
		m_ServerName.setText(DlnaServer.m_SelectedServerName);
		mTabHost.setCurrentTab(2);
	}

	/**
	 * Toggles the server picker; it works only on the server side. Opening it asks the native
	 * layer for the server count and fills the names, manufacturers, addresses and ids, then marks
	 * the entry matching the selected server. When no name matches, the loop leaves index at the
	 * array length and no swap happens.
	 */
	private void ShowServerList() {
		if (!isDLNA)
			return;
		if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
			CloseServerListControl();
		} else {
			// k sizes all four arrays the native fill call writes into, so it must be read right
			// before that call.
			int k = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			if (k > 0) {
				m_ServerOptions.ServerNames = new String[k];
				String[] manufacter = new String[k];
				String[] ipaddress = new String[k];
				String[] uuid = new String[k];

				pfplayer.getWrapperObj().WrapperDLNAFillServerNames(
						m_ServerOptions.ServerNames, manufacter, ipaddress,
						uuid, k);

				m_ServerLists.setAdapter(new TextAdapter(this,
						m_ServerOptions.ServerNames, uuid));
				int index = 0;
				for (index = 0; index < m_ServerOptions.ServerNames.length; ++index) {
					if (m_ServerOptions.ServerNames[index]
							.equalsIgnoreCase(DlnaServer.m_SelectedServerName))
						break;
				}

				if (m_ServerOptions.isFirstSelected) {
					// keep the list order once a server was picked
				} else {
					// Until the user has picked a server, the current one is moved to the top.
					// Example: names {A, B, C} with B selected give index 1, so B and A trade
					// places to {B, A, C} and index becomes 0.
					if ((index > 0)
							&& (index < m_ServerOptions.ServerNames.length)) {
						String temp = m_ServerOptions.ServerNames[0];
						m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
						m_ServerOptions.ServerNames[index] = temp;
						index = 0;
					}
				}

				m_handle.sendEmptyMessage(201);
				((TextAdapter) m_ServerLists.getAdapter())
						.setSelectedChanged(index);

			} else
				ShowMessageBox(LocalLanguage.getValue("id_14",
						"No server found."));
		}
	}

	/**
	 * Reads one batch of children of the folder opened by SearchFromServer into the arrays from
	 * startIndex, then sorts it into folder names and file entries. The native call returns how
	 * many slots it filled, or a negative value on failure. Returns false when reading must stop,
	 * on failure or on a cancel request, and in both cases sets NeedExit to 0 under the path lock
	 * as the acknowledgement ExitFromDownloadFiles waits for; returns true after storing a batch
	 * and advancing startIndex.
	 */
	private boolean FullChildItems() {
		errorCode = pfplayer
				.getWrapperObj()
				.WrapperDLNAGetCurrentDirNextChildItems(values, IDS, keys, durs,
						exts, startIndex, m_childCount);

		if (errorCode >= 0) {

			synchronized (m_dlna_path) {
				// A cancel request (-3) wins over the batch just read, which is dropped. When
				// m_aIndexServerFolder is 0 it becomes -1 and the last path name is popped, the
				// root always kept.
				if (NeedExit == -3) {
					// Exit
					if (m_aIndexServerFolder == 0) {
						m_aIndexServerFolder = -1;
						if (m_dlna_path.size() > 1) {
							m_dlna_path.remove(m_dlna_path.size() - 1);
						}
					}
					NeedExit = 0;
					return false;
				}
			}

			// Only the slots filled by this batch are read. For example, startIndex 10 with 5
			// returned items reads indexes 10 to 14.
			// The lists are filled under their lock, which the UI holds while it sorts and shows them.
			synchronized (m_ServerFolderList) {
				for (int k = startIndex; k < startIndex + errorCode; k++) {
					if (keys[k] == 1) {

						// The first subfolder of a listing replaces the previous folder list,
						// which stays visible until then; the index is reset to -1 because it
						// pointed into the old list.
						if (!b_isFolderHas) {
							// FirstTime
							b_isFolderHas = true;
							m_aIndexServerFolder = -1;
							m_ServerFolderList.clear();
							LogManager.WriteText("Clear Folder List");
						}

						// At the root, folders named Music and Photo are always skipped, and Video
						// only when dlna.isSmartHub() is true, since && binds tighter than ||
						// here.
						if (m_dlna_path.size() == 1
								&& (dlna.isSmartHub() && values[k].equals("Video")
										|| values[k].equals("Music") || values[k]
											.equals("Photo")))
							continue;
						// A name repeated within one listing is stored once.
						if (m_ServerFolderList.indexOf(values[k]) < 0)
							m_ServerFolderList.add(values[k]);

					} else {
						// Only children whose exts value is 0 become entries; fullPath holds the
						// server id, which StartActivity passes to the native layer as the file
						// path.
						if (exts[k] == 0) {
							MediaItemsOptions m_opOptions = new MediaItemsOptions();
							m_opOptions.fullPath = IDS[k];
							m_opOptions.displayName = values[k];
							m_opOptions.duration = durs[k];
							m_opOptions.isCreated = true;
							m_ServerFiles.add(m_opOptions);
						}
					}
				}
			}

			// Code 20 lets the main thread show this batch while the next one is read.
			m_handle.sendEmptyMessage(20);
			startIndex += errorCode;
		} else {
			m_ServerFolderExit = -1;
			LogManager.WriteText("Error WrapperDLNAGetCurrentDirNextChildItems");
			if (m_dlna_path.size() > 1) {
				m_dlna_path.remove(m_dlna_path.size() - 1);
			}
			m_handle.sendEmptyMessage(20);
			synchronized (m_dlna_path) {
				NeedExit = 0;
			}
			return false;
		}
		return true;
	}

	/**
	 * Opens the folder named by m_dlna_path and starts reading its children. It runs on the main
	 * thread from code 19: it gets the child count, sizes the arrays, reads the first batch itself
	 * and, if children remain, hands the rest to mServerDownloadThread. Whichever side finishes
	 * sets NeedExit to 0 and, when no subfolder was found, pops the path and posts 20, so the view
	 * keeps the folder list it already holds.
	 */
	public void SearchFromServer() {

		LogManager.WriteText(toString() + " SearchFromServer()");

		if (m_dlna_path.size() <= 0)
			return;

		m_ServerFiles.clear();

		LogManager.WriteText("Begin -- SearchFromServer-----" + m_dlna_path);

		int count = pfplayer.getWrapperObj()
				.WrapperDLNAGetDirectoryChildItemsCount(m_dlna_path.toArray(),
						m_dlna_path.size());

		// An empty or unreadable folder is handled like a failed read: step back one level,
		// refresh, acknowledge NeedExit and hide the bar.
		if (count <= 0) {
			m_ServerFolderExit = -1;
			if (m_dlna_path.size() > 1) {
				m_dlna_path.remove(m_dlna_path.size() - 1);
			}
			LogManager.WriteText("Error" + count);
			m_handle.sendEmptyMessage(20); // No file in this folder
			synchronized (m_dlna_path) {
				NeedExit = 0;
			}

			m_ServerLoading_bar.setVisibility(View.GONE);

			return;
		}

		LogManager.WriteText("$$$$$$$$$$$$$$$$$  Child Item Count = " + count);

		// Reset per folder so the first subfolder found in this listing clears the previous folder
		// list.
		b_isFolderHas = false;

		keys = null;
		values = null;
		IDS = null;
		keys = new int[count];
		values = new String[count];
		exts = new int[count];
		durs = new long[count];
		IDS = new String[count];

		startIndex = 0;
		errorCode = -1;

		// The download thread loops until startIndex reaches this total; with 25 children and
		// batches of 10, 10 and 5, startIndex goes 0, 10, 20, 25.
		m_childCount = count;
		// A stopped first read forces count to -1 and errorCode to 0, so the test below takes the
		// finishing branch without starting the thread.
		if (!FullChildItems()) {
			count = -1;
			errorCode = 0;
		}

		// errorCode now holds the size of the first batch; fewer than count means children remain
		// for the thread.
		if (errorCode < count) {

			mServerDownloadThread = new Thread() {
				public void run() {

					// Reads until every child is stored or FullChildItems asks to stop on error or
					// cancel.
					while (startIndex < m_childCount) {
						if (!FullChildItems()) {
							// Exit Download
							break;
						}
					}

					if (!b_isFolderHas) {
						m_ServerFolderExit = -1;
						if (m_dlna_path.size() > 1) {
							m_dlna_path.remove(m_dlna_path.size() - 1);
						}
						m_handle.sendEmptyMessage(20);
					}
					synchronized (m_dlna_path) {
						NeedExit = 0;
					}
					// Code 21 hides the loading bar on the main thread.
					m_handle.sendEmptyMessage(21);
				}
			};
			mServerDownloadThread.start();
		} else {

			if (!b_isFolderHas) {
				m_ServerFolderExit = -1;
				if (m_dlna_path.size() > 1) {
					m_dlna_path.remove(m_dlna_path.size() - 1);
				}
				m_handle.sendEmptyMessage(20);
			}
			synchronized (m_dlna_path) {
				NeedExit = 0;
			}
			m_ServerLoading_bar.setVisibility(View.GONE);
		}
		LogManager.WriteText("-----END FUNCTION-----");
	}

	/**
	 * Joins the path stack into display text: {"/"} gives "/", {"/", "Movies", "Films"} gives
	 * "/Movies/Films", and an empty stack gives "". Element 0 is skipped because the slash written
	 * before each name stands for the root.
	 */
	private String GetDLNAPath() {
		String str = "";
		if (m_dlna_path.size() == 1) {
			str = "/";
		}

		for (int k = 1; k < m_dlna_path.size(); k++) {
			str += "/" + m_dlna_path.get(k);
		}
		return str;
	}

	/**
	 * Cancels a running server download: sets NeedExit to -3 and spins in 100 ms steps until
	 * FullChildItems or the download thread resets it under the m_dlna_path lock, then waits for
	 * the download thread to end, so its last steps on the path and NeedExit come before the
	 * caller's. It only acts when NeedExit is 20, the value initServerSearch sets, so it never
	 * waits when no download was started.
	 */
	private void ExitFromDownloadFiles() {
		if (NeedExit == 20) {
			NeedExit = -3;
			boolean b = true;
			// NeedExit is tested under the same lock the download side writes it under, and the
			// sleep happens outside the lock so that side can take it.
			while (b) {
				synchronized (m_dlna_path) {
					if (NeedExit == -3) {
						// wait until the download thread acknowledges
					} else {
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mServerDownloadThread != null) {
				try {
					mServerDownloadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Begins a new read of the path now in m_dlna_path: cancels any running read, clears the
	 * failed-folder flag, sets NeedExit to 20 (which ExitFromDownloadFiles and onDestroy test) and
	 * posts 19, so SearchFromServer runs in a later turn of the main loop. The 150 ms sleep blocks
	 * the calling thread, which is the main thread for every caller here.
	 */
	private void initServerSearch() {
		LogManager.WriteText(this.toString() + " initServerSearch()");

		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		ExitFromDownloadFiles();
		m_ServerFolderExit = 0;
		NeedExit = 20;
		m_ServerLoading_bar.setVisibility(View.VISIBLE);

		m_handle.sendEmptyMessage(19);
	}

	/**
	 * Redraws the server folder and file lists after each batch (code 20), sets the path title and
	 * hands keysEnable back. When a folder just failed (m_ServerFolderExit -1) the title is the
	 * popped path plus that folder's name; otherwise it is the path itself.
	 */
	private void UpdateServerFiles() {
		ServerFolderUpdater();
		UpdateFileManager(1);
		LogManager.WriteText("m_dlna_path  = " + m_dlna_path);
		if (m_ServerFolderList == null) {
			keysEnable.set(true);
			return;
		} else {
			String txt;
			if (m_ServerFolderList.size() <= m_aIndexServerFolder
					|| m_ServerFolderList.size() == 0) {
				keysEnable.set(true);
				return;
			}

			if (m_ServerFolderExit == -1
					&& m_ServerFolderList.size() > m_aIndexServerFolder) {
				if (m_ServerFolderList.size() <= m_aIndexServerFolder
						|| m_aIndexServerFolder < 0) {
					keysEnable.set(true);
					return;
				}

				// Example: path {"/"} and folder "Movies" give "//Movies", trimmed to "/Movies";
				// path {"/", "A"} gives "/A/Movies".
				txt = GetDLNAPath() + "/"
						+ m_ServerFolderList.get(m_aIndexServerFolder);
				if (txt.startsWith("//"))
					txt = txt.substring(1);
			} else
				txt = GetDLNAPath();

			// A title with a slash past its first character goes through LogManager.KeepingPath
			// together with its last segment, e.g. "/A/Movies" with "/Movies".
			if (txt.lastIndexOf("/") > 0)
				txt = LogManager.KeepingPath(txt,
						txt.substring(txt.lastIndexOf("/")));
			m_Pathtitle.setText(txt);

			keysEnable.set(true);
		}
	}

	/**
	 * Rebinds the server file list to a fresh adapter over m_ServerFiles, saving and restoring the
	 * list state so the scroll position survives each batch; an empty folder shows a single
	 * "empty" row instead.
	 */
	private void ServerUpdateActiveFolder() {
		stopLoading();

		if (m_ServerFiles != null) {
			LogManager.WriteText("ServerUpdateActiveFolder");

			if (m_ServerFiles.size() <= 0) {
				m_ServerFileView.setAdapter(new TextItemsAdapter(this,
						new String[] { LocalLanguage.getValue("id_70",
								"empty") }));
			} else {
				Parcelable state = m_ServerFileView.onSaveInstanceState();

				ThumbnailAdapter ad = new ThumbnailAdapter(this, m_ServerFiles);
				if (ad != null && m_ServerFileView != null) {
					m_ServerFileView.setAdapter(ad);
				}
				m_ServerFileView.onRestoreInstanceState(state);
				ThumbnailAdapter.m_isAlbum = true;
			}
		}
	}

	/**
	 * Moves the server view one level: a position of 0 or more opens that folder by appending its
	 * name, -1 goes up. A running read is cancelled first so the path is not changed while the
	 * download thread uses it. Going up pops only when the last read did not already pop
	 * (m_ServerFolderExit 0); otherwise the flag is just cleared, so a failed open plus one back
	 * press move up one level in total.
	 */
	private void ServerFolderSelected(int position) {
		LogManager.WriteText(toString() + "  ServerFolderSelected()");
		CloseServerListControl();
		ExitFromDownloadFiles();

		// List.lastIndexOf looks for an element equal to "/", the root entry, so an empty or
		// rootless stack stops here.
		if (m_dlna_path.lastIndexOf("/") < 0) {
			LogManager.WriteText(" inCorrect Path ");
			return;

		}

		if (position >= 0) {
			m_dlna_path.add(m_ServerFolderList.get(position));
		} else {
			if (m_ServerFolderExit == 0) {
				if (m_dlna_path.size() > 1) {
					m_dlna_path.remove(m_dlna_path.size() - 1);
				}
			} else
				m_ServerFolderExit = 0;
		}

		// Stored so refresh (code 23) can reopen it and ServerFolderUpdater can highlight it.
		m_aIndexServerFolder = position;

		LogManager.WriteText("DLNA PATH " + m_dlna_path);
		initServerSearch();
	}

	/**
	 * Creates the modal "Please wait" dialog once and shows it again on later calls; Search is
	 * swallowed while Back is passed on. An exception while creating it is ignored, and the null
	 * check below then skips showing.
	 */
	private void StartLoading() {

		try {
			LogManager.WriteText("StartLoading()...");
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						ProDVD_MovieExplorer.this,
						"",
						LocalLanguage.getValue("id_10", "Please wait")
								+ "...", true);
				progressDialog
						.setOnKeyListener(new ProgressDialog.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								LogManager.WriteText("Key Code  = " + keyCode);

								if (keyCode == KeyEvent.KEYCODE_SEARCH)
									return true;

								return false;

							}
						});
			}
		} catch (Exception e) {
		}
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Sizes the side panels as percentages of the longer screen side minus 30 px, used as the
	 * landscape width whatever the current orientation. Example: 1280 by 800 gives 1250, so the
	 * device panel gets 24% (300), the navigation column 10% (125) and each folder list 27% (337
	 * by integer division); at 970 or below the device panel gets 21%.
	 */
	private void calculateSize() {
		Display d = getWindowManager().getDefaultDisplay();

		if (d.getWidth() > d.getHeight())

			m_window_width = d.getWidth() - 30;
		else
			m_window_width = d.getHeight() - 30;

		int width = m_window_width;
		LinearLayout.LayoutParams lp = null;

		LinearLayout ll = (LinearLayout) findViewById(res
				.GetId(getBaseContext(), "DevicesLinear"));

		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();

		if (width > 970) {
			lp.width = width * 24 / 100;
		} else {
			lp.width = width * 21 / 100;
		}

		ll.setLayoutParams(lp);

		ll = (LinearLayout) findViewById(res.GetId(getBaseContext(),
				"NavigationLinear"));
		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lp.width = width * 10 / 100;
		ll.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) m_FolderListView.getLayoutParams();
		lp.width = width * (27) / 100;
		m_FolderListView.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) m_ServerFolderView.getLayoutParams();
		lp.width = width * (27) / 100;
		m_ServerFolderView.setLayoutParams(lp);
	}

	/**
	 * Builds the screen, then initializes the native wrapper, scans the MediaStore into the local
	 * lists and starts server discovery, in that order. The local search is only configured here;
	 * getLocalLoaded runs it when the device side is first shown. If the native DLNA module fails
	 * to load, neither the scan nor discovery runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dlna = new DlnaServer(this, m_handle);

		if (Build.VERSION.SDK_INT <= 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Subtitle size grows from 15 at a 320 px short side by 15 per 680 px, is raised to an
		// even number and capped: 480 px gives 15 + 2400/680 = 18; 320 px gives 15, raised to 16;
		// 800 px gives 25, raised to 26, then set to 22 because it exceeds 23.
		int heght = 320;
		if (dm.heightPixels > dm.widthPixels) {
			heght = dm.widthPixels;
		} else
			heght = dm.heightPixels;

		ProDVD_Subtitle.defaultFontSize = ((heght - 320) * (30 - 15)) / 680
				+ 15;
		if (ProDVD_Subtitle.defaultFontSize % 2 != 0)
			ProDVD_Subtitle.defaultFontSize += 1;
		if (ProDVD_Subtitle.defaultFontSize > 23)
			ProDVD_Subtitle.defaultFontSize = 22;

		setContentView(res.GetLayoutId(getBaseContext(),
				"prodvd_videonavigation"));
		LogManager.WriteText("------------Start Init OnCreate");

		ThumbnailAdapter.SetCheckTools(false);
		ThumbnailAdapter.b_AddFiles = false;
		setupTabHost();
		ThumbnailAdapter.m_MediaType = 1;

		ThumbnailAdapter.Helvetica = Typeface.createFromAsset(getAssets(),
				"helvetica.ttf");

		setupTab(new TextView(this),
				LocalLanguage.getValue("id_15", "List"),
				MusicTagTypes.MusicTagTypes_List);
		setupTab(new TextView(this),
				LocalLanguage.getValue("id_16", "Folders"),
				MusicTagTypes.MusicTagTypes_Folders);
		setupTab(new TextView(this),
				LocalLanguage.getValue("id_17", "Server"),
				MusicTagTypes.ServerFiles);

		// The native sanity check receives a 10 by 10 bitmap, recycled right after, and the app's
		// private lib folder path.
		Bitmap m_bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		pfplayer.getWrapperObj().WrapperSanityCheck(Build.MODEL,
				"/data/data/" + getPackageName() + "/lib/", m_bmp);
		m_bmp.recycle();
		m_bmp = null;
		pfplayer.getWrapperObj().WrapperInit(
				Runtime.getRuntime().availableProcessors());
		pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
				"/data/data/" + getPackageName() + "/lib/");

		m_FolderListView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_leftList"));
		m_ChangeListView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_rightList"));
		m_VideoList = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_SongsList"));
		m_ServerFolderView = (ListView) findViewById(res.GetId(
				getBaseContext(), "ProDVD_ServerFolderList"));
		m_ServerFileView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_ServerFileList"));

		m_Pathtitle = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_ServerPath"));
		m_ServerLoading_bar = (ProgressBar) findViewById(res.GetId(
				getBaseContext(), "ProDVD_ServerLoading_bar"));
		m_ServerLoading_bar.setVisibility(ProgressBar.INVISIBLE);

		ListItemAdapter.m_media = null;

		indexingText = (TextView) findViewById(res.GetId(getBaseContext(),
				"IndexingText"));
		indexingText.setText(null);
		indexingText.setTextColor(Color.BLACK);

		serverIcon = (ImageView) findViewById(res.GetId(getBaseContext(),
				"oddImage"));
		deviceIcon = (ImageView) findViewById(res.GetId(getBaseContext(),
				"deviceImage"));
		listMovieIcon = (ImageView) findViewById(res.GetId(getBaseContext(),
				"listContent"));
		localFolderIcon = (ImageView) findViewById(res.GetId(getBaseContext(),
				"folderContent"));
		ImageView refeshImage = (ImageView) findViewById(res.GetId(
				getBaseContext(), "currentFolderRefresh"));
		refeshImage.setOnClickListener(this);
		deviceIcon.setOnClickListener(this);
		serverIcon.setOnClickListener(this);
		localFolderIcon.setOnClickListener(this);
		listMovieIcon.setOnClickListener(this);

		serverIcon.setSelected(true);
		listMovieIcon.setSelected(true);

		m_ServerLists = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
		m_ServerLists.setTag("SelectServer");

		navigationLinear = (LinearLayout) findViewById(res.GetId(
				getBaseContext(), "NavigationLinear"));
		navigationLinear.setVisibility(View.GONE);

		calculateSize();

		ImageButton btnSplitter = (ImageButton) findViewById(res.GetId(
				getBaseContext(), "Splitter"));

		// Dragging either splitter widens or narrows the visible folder list by the touch's x
		// offset on each move. Growth is allowed while the list is at most 65% (server) or 55%
		// (local) of m_window_width, shrinking while it is at least 10%; a move outside these
		// limits stops without marking the button selected. Returning false leaves the event to
		// the button as well.
		View.OnTouchListener split = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (isDLNA) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_ServerFolderView
								.getLayoutParams();
						// Example: m_window_width 1250 lets the server list grow while it is at
						// most 812.5 px and shrink while it is at least 125 px.
						if ((event.getX() > 0 || m_window_width * (0.1f) <= lp.width)
								&& (event.getX() < 0 || m_window_width
										* (0.65f) >= lp.width)) {
							lp.width = (int) (lp.width + event.getX());
							m_ServerFolderView.setLayoutParams(lp);
						} else {
							break;
						}
					} else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_FolderListView
								.getLayoutParams();
						if ((event.getX() > 0 || m_window_width * (0.1f) <= lp.width)
								&& (event.getX() < 0 || m_window_width
										* (0.55f) >= lp.width)) {
							lp.width = (int) (lp.width + event.getX());
							m_FolderListView.setLayoutParams(lp);
						} else {
							break;
						}
					}
					v.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setSelected(false);
					break;
				}
				return false;
			}
		};
		btnSplitter.setOnTouchListener(split);
		ImageButton btnSplitter1 = (ImageButton) findViewById(res.GetId(
				getBaseContext(), "Splitter1"));

		btnSplitter1.setOnTouchListener(split);

		m_ServerName = (TextView) findViewById(res.GetId(getBaseContext(),
				"serverName"));
		m_ServerName.setOnClickListener(this);

		m_ServerLists = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
		m_ServerLists.setTag("SelectServer");

		m_ServerListLayout = (LinearLayout) findViewById(res.GetId(
				getBaseContext(), "ProDVD_ServerListLayout"));
		m_ServerListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseServerListControl();
			}
		});

		if (ThumbnailAdapter.Helvetica != null) {
			m_Pathtitle.setTypeface(ThumbnailAdapter.Helvetica);
			m_ServerName.setTypeface(ThumbnailAdapter.Helvetica);

		}
		ImageView m_exit = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);

		ImageView m_backFolder = (ImageView) findViewById(res.GetId(
				getBaseContext(), "ProDVD_ServerImagePreviuse"));
		m_backFolder.setOnClickListener(this);

		// onItemClick compares these tags with ==, which matches only because identical string
		// literals are the same interned String.
		m_FolderListView.setTag("Folder");
		m_VideoList.setTag("List");
		m_ChangeListView.setTag("Change");
		m_ServerFileView.setTag("ServerFile");
		m_ServerFolderView.setTag("ServerFolder");

		isDLNA = false;
		// Starts on the server tab with isDLNA still false; the server side becomes active through
		// openServerControls.
		mTabHost.setCurrentTab(2);

		m_VideoList.setOnItemClickListener(this);
		m_ChangeListView.setOnItemClickListener(this);
		m_FolderListView.setOnItemClickListener(this);
		m_ServerFolderView.setOnItemClickListener(this);
		m_ServerFileView.setOnItemClickListener(this);

		m_AllFiles = new ArrayList<MediaItemsOptions>();
		m_ServerFiles = new ArrayList<MediaItemsOptions>();

		m_SelectedFolder = new ArrayList<MediaItemsOptions>();
		m_FolderList = new ArrayList<String>();
		m_ServerFolderList = new ArrayList<String>();
		m_dlna_path = new ArrayList<String>();

		// The search fills m_AllFiles and m_FolderList in place and reports through
		// UpdateFileManager and SearchFileManagerFinish.
		m_FileSearch = new ProDVD_FileSearch();
		m_FileSearch.SetMediaList(m_AllFiles);
		m_FileSearch.setFileType(1);
		m_FileSearch.SetFolderList(m_FolderList);
		m_FileSearch.SetOnUpdateFileManager(this);
		mTabHost.setOnTabChangedListener(this);

		if (pfplayer.getWrapperObj().WrapperDLNALoad() < 0) {
			LogManager.WriteText("can't DLNA load!");
		} else {

			// The scan runs synchronously so UpdateFileManager(0) can show its result before the
			// local search is started.
			getVideoFiles();
			UpdateFileManager(0);
			m_isLocalLoaded = false;
			dlna.setServerLoaded(false);
			StartLoadingServer();
		}

	}

	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(res.GetId(this,
				"tabhost"));
		mTabHost.setup();
	}

	/**
	 * Adds a tab whose tag and label are the localized text; onTabChanged matches on that same
	 * text, so both must come from the same LocalLanguage keys.
	 */
	private void setupTab(final View view, final String tag,
			MusicTagTypes type) {

		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag)
				.setIndicator(tag);
		if (type == MusicTagTypes.MusicTagTypes_List) {
			setContent.setContent(res.GetId(this, "ProDVD_idTab2"));

		}
		if ((type == MusicTagTypes.MusicTagTypes_Folders))
			setContent.setContent(res.GetId(this, "ProDVD_idTab1"));

		if (type == MusicTagTypes.ServerFiles)
			setContent.setContent(res.GetId(this, "idServer"));

		mTabHost.addTab(setContent);
	}

	/**
	 * Redraws after new results: type 1 redraws the server files, any other type the local view
	 * chosen by m_ActiveType. The progress dialog is dismissed here only on the local side and
	 * only once at least one file is known, so an empty result keeps it up until
	 * SearchFileManagerFinish.
	 */
	public void UpdateFileManager(int type) {

		LogManager.WriteText("Begin UpdateFileManager");
		if (isDestroy)
			return;

		if (!isDLNA && progressDialog != null && progressDialog.isShowing()) {
			if (m_AllFiles.size() > 0) {
				progressDialog.dismiss();
			}

		}

		if (type == 1) {
			ServerUpdateActiveFolder();
			return;

		} else {

			if (m_ActiveType == 0) {
				ListUpdater();
			} else {
				FolderUpdater();
				UpdateFolderFiles();
				// A selected folder that no longer has files is replaced through CheckFolder.
				if (m_SelectedFolder.size() == 0) {
					CheckFolder();
				}

			}
			LogManager.WriteText("End UpdateFileManager");

		}
	}

	/**
	 * Ends the local search on screen: dismisses the dialog on the local side, and type 0 also
	 * shows a completion toast.
	 */
	public void SearchFileManagerFinish(int type) {

		if (!isDLNA && progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (type == 0)

		{
			Toast.makeText(this,
					LocalLanguage.getValue("id_18", "Search completed."),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Prepares the player intent and the list the player receives through its static
	 * mediaItemsOptions field: server files, the flat list or the selected folder. position must
	 * index that same list. Local files start at once; a server file is first opened by the native
	 * layer on a worker thread, and its result code is posted: -13 becomes code 3, -14 code 4, any
	 * other negative value no message, and 0 or more code 2, which starts the player.
	 */
	private void StartActivity(String filePath, int position) {

		LogManager.WriteText("before Set Start Path=" + filePath);

		SelecPath = filePath;
		StartForPlaying = new Intent(this, ProDVD_SmartMobileMoviePlayer.class);

		if (isDLNA) {
			m_mediaState = MediaState.DLNA_VIDEO;
		} else {
			m_mediaState = MediaState.LOCAL_VIDEO;
		}
		StartForPlaying.putExtra("m_path", filePath);
		StartForPlaying.putExtra("m_isDVD", m_mediaState);
		StartForPlaying.putExtra("m_ActiveIndex", position);
		if (!isDLNA) {
			if (m_ActiveType == 0) {

				ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = m_AllFiles;
			} else {

				ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = m_SelectedFolder;
			}

		} else {

			ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = m_ServerFiles;
		}

		if (isDLNA) {
			StartLoading();
			Thread th = new Thread(new Runnable() {

				public void run() {

					// Set selected DLNA file
					int k = pfplayer.getWrapperObj().WrapperSetFilePath(
							SelecPath, 2, 0, 1, 0);
					// The explorer closed meanwhile: its handler is gone.
					if (isDestroy)
						return;

					if (k < 0) {// Can not start play, show message
						if (k == -13) {
							m_handle.sendEmptyMessage(3);// Unsupported media type
						} else if (k == -14) {
							m_handle.sendEmptyMessage(4);// File not available
						}

					} else {
						m_handle.sendEmptyMessage(2);// Run Movie Player
					}
					stopLoading();
				}
			});
			th.start();

		} else {
			m_FileSearch.TryLock();
			StartMoviePlayer();
		}
	}

	/**
	 * Adds the orientation requested at this moment under GetCurrentRotation, then launches the
	 * player.
	 */
	private void StartMoviePlayer() {
		StartForPlaying
				.putExtra("GetCurrentRotation", getRequestedOrientation());

		LogManager.WriteText("After Try Lock----");
		startActivity(StartForPlaying);
		LogManager.WriteText("After set Start Path");
	}

	/**
	 * Drops the selected folder from m_FolderList when its index is in range, then selects folders
	 * from the start one at a time, removing each one found with no files and stopping as soon as
	 * a selected folder has files, which m_SelectedFolder and the right-hand list then show.
	 */
	private void CheckFolder() {
		if (m_aFolderIndex < m_FolderList.size()) {
			m_FolderList.remove(m_aFolderIndex);
		}

		for (int k = 0; k < m_FolderList.size(); k++) {
			m_aFolderIndex = k;
			UpdateFolderFiles();
			if (m_SelectedFolder.size() > 0) {
				break;
			} else {
				m_FolderList.remove(k);
			}
		}
	}

	/**
	 * Rebinds the folder-content list to a new adapter while keeping its scroll position.
	 */
	private void UpdateActiveFolder() {

		Parcelable state = m_ChangeListView.onSaveInstanceState();

		ThumbnailAdapter ad = new ThumbnailAdapter(this, m_SelectedFolder);
		if (ad != null && m_ChangeListView != null) {
			m_ChangeListView.setAdapter(ad);
		}
		m_ChangeListView.onRestoreInstanceState(state);

	}

	/**
	 * Rebuilds m_SelectedFolder from m_AllFiles by comparing each file's parent directory,
	 * ignoring case, with the selected folder: "/sdcard/Movies/a.mp4" yields "/sdcard/Movies". An
	 * out-of-range index returns with the list empty and the view unchanged; no match clears the
	 * view's adapter.
	 */
	public void UpdateFolderFiles() {
		m_SelectedFolder.clear();
		if (m_aFolderIndex < m_FolderList.size()) {
			String m_selectionPath = m_FolderList.get(m_aFolderIndex);
			LogManager.WriteText("m_selectionPath  " + m_selectionPath);
			for (int k = 0; k < m_AllFiles.size(); k++) {

				String m_tmp = m_AllFiles.get(k).fullPath;
				// Each fullPath must contain a "/", or substring(0, -1) throws.
				m_tmp = m_tmp.substring(0, m_tmp.lastIndexOf("/"));

				if (m_selectionPath.equalsIgnoreCase(m_tmp)) {
					m_SelectedFolder.add(m_AllFiles.get(k));
				}
			}

		} else {
			return;
		}

		if (m_SelectedFolder.size() <= 0) {
			m_ChangeListView.setAdapter(null);
			return;
		} else {
			UpdateActiveFolder();
		}
	}

	/**
	 * Routes clicks by the list's tag. A server pick reloads discovery for the new name and marks
	 * the user's choice so ShowServerList keeps its order. Server files and folders are handled
	 * only while isDLNA; local list items play, and a local folder click selects it, dropping it
	 * through CheckFolder and redrawing the folder list when it has no files.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		LogManager.WriteText("Start Itam in Item Click " + position);

		if (arg0.getTag() == "SelectServer") { // Set New Server Name
			CloseServerListControl();
			if (DlnaServer.m_SelectedServerName != m_ServerOptions.ServerNames[position]) {
				DlnaServer.m_SelectedServerName = m_ServerOptions.ServerNames[position];
				dlna.setServerLoaded(false);
				StartLoadingServer();
				m_ServerOptions.isFirstSelected = true;
			}
		} else {
			if (isDLNA) {
				if (arg0.getTag() == "ServerFile") { // ServerPlay
					if (m_ServerFiles.size() > 0) {
						StartActivity(m_ServerFiles.get(position).fullPath,
								position);
					}
					return;
				} else if (arg0.getTag() == "ServerFolder") { // Server folder open
					// Clicking the server folder already open does nothing.
					if (m_aIndexServerFolder != position) {
						ServerFolderSelected(position);
					}
					return;
				}
			}

			if (arg0.getTag() == "Folder") { // Local Folder Open
				if (m_aFolderIndex != position) {
					m_SelectedFolder.clear();
					m_aFolderIndex = position;
					UpdateFolderFiles();
					if (m_SelectedFolder.size() == 0) {
						CheckFolder();
						FolderUpdater();
					}
					((TextItemsAdapter) m_FolderListView.getAdapter())
							.setSelectedChanged(m_aFolderIndex);
				}
			} else if (arg0.getTag() == "List") {
				StartActivity(m_AllFiles.get(position).fullPath, position);
			} else if (arg0.getTag() == "Change") {
				StartActivity(m_SelectedFolder.get(position).fullPath, position);
			}
		}
	}

	/**
	 * Rebinds the flat list to all local files, keeping its scroll position; exceptions are
	 * ignored.
	 */
	private void ListUpdater() // List Initializer.....
	{

		try {
			if (m_VideoList != null) {
				Parcelable state = m_VideoList.onSaveInstanceState();

				ThumbnailAdapter ad = new ThumbnailAdapter(this, m_AllFiles);
				if (ad != null && m_VideoList != null) {
					m_VideoList.setAdapter(ad);
				}
				m_VideoList.onRestoreInstanceState(state);

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Sorts m_FolderList with FolderComparable and shows each folder's last segment, e.g.
	 * "/sdcard/Movies" as "Movies". The selected folder's full path is read before the sort and
	 * looked up afterwards, so the selection follows it to its new index.
	 */
	private void FolderUpdater() {
		String txt = "";
		if (m_aFolderIndex >= 0) {
			txt = m_FolderList.get(m_aFolderIndex);
		}
		String[] m_items = new String[m_FolderList.size()];

		Collections.sort(m_FolderList, new FolderComparable());
		for (int k = 0; k < m_FolderList.size(); k++) {
			m_items[k] = m_FolderList.get(k).substring(
					m_FolderList.get(k).lastIndexOf("/") + 1);
			if (txt != ""
					&& m_FolderList.get(k) != ""
					&& m_FolderList.get(k).equalsIgnoreCase(txt)) {
				m_aFolderIndex = k;
			}
		}
		// With no folder selected yet, the first one is marked.
		if (m_aFolderIndex < 0)
			m_aFolderIndex = 0;

		TextItemsAdapter m_a = new TextItemsAdapter(this, m_items);
		Parcelable state = m_FolderListView.onSaveInstanceState();
		m_FolderListView.setAdapter(m_a);
		m_a.setSelectedChanged(m_aFolderIndex);
		m_FolderListView.onRestoreInstanceState(state);

	}

	/**
	 * Sorts the server folder names and binds them to a new adapter; its caller, code 20, holds
	 * the m_ServerFolderList lock so the download thread cannot add names during the sort and
	 * copy. The folder at m_aIndexServerFolder, when not -1, is highlighted and scrolled to.
	 */
	private void ServerFolderUpdater() {
		LogManager.WriteText("ServerFolderUpdater() called...");
		if (m_ServerFolderList == null) {
			return;
		}

		if (m_ServerFolderList.size() <= 0) {
			m_ServerFolderView.setAdapter(null);
		}
		LogManager.WriteText("Begin ServerFolderUpdater "
				+ m_ServerFolderList.size());

		String[] m_items = new String[m_ServerFolderList.size()];

		Collections.sort(m_ServerFolderList, new FolderComparable());
		for (int k = 0; k < m_ServerFolderList.size(); k++) {

			m_items[k] = m_ServerFolderList.get(k);

		}
		ListItemAdapter m_a = new ListItemAdapter(this, m_items, false);

		m_ServerFolderView.setAdapter(m_a);
		if (m_aIndexServerFolder != -1) {
			m_a.setPosition(m_aIndexServerFolder);
			m_ServerFolderView.setSelection(m_aIndexServerFolder);
		}
		LogManager.WriteText("End ServerFolderUpdater ");

	}

	/**
	 * Tab ids are the localized labels set by setupTab. List and Folders switch the local mode and
	 * redraw it; Server only redraws files already read and leaves isDLNA to openServerControls.
	 */
	public void onTabChanged(String tabId) {

		if (tabId.equals(LocalLanguage.getValue("id_15", "List"))) {
			isDLNA = false;
			m_ActiveType = 0;

			ListUpdater();
		} else if (tabId.equals(LocalLanguage.getValue("id_16", "Folders"))) {
			isDLNA = false;
			m_ActiveType = 1;

			if (m_FolderList.size() > 0) {
				FolderUpdater();
				UpdateFolderFiles();

				if (m_SelectedFolder.size() == 0) {
					CheckFolder();
				}

			}
		} else if (tabId.equals(LocalLanguage.getValue("id_17", "Server"))) {
			if (m_ServerFiles != null && m_ServerFiles.size() > 0) {
				ThumbnailAdapter ad = new ThumbnailAdapter(this, m_ServerFiles);
				Parcelable state = m_ServerFileView.onSaveInstanceState();
				if (ad != null) {
					m_ServerFileView.setAdapter(ad);
				}
				m_ServerFileView.onRestoreInstanceState(state);
				ThumbnailAdapter.m_isAlbum = true;
			}
		}
	}

	/**
	 * Dispatches on the resource entry name of the clicked view. The server icon opens the server
	 * side, or toggles the picker once there; the device icon returns to the local tabs and starts
	 * the local search the first time; refresh and back-folder act only when
	 * DlnaServer.checkWiFiNetworkAndDlnaServersCount returns true and keysEnable is free.
	 */
	@Override
	public void onClick(View v) {
		String currentId = getResources().getResourceEntryName(v.getId());
		if (currentId.equals("oddImage")) {
			if (isDLNA) {// server selected
				ShowServerList();
			} else {
				navigationLinear.setVisibility(View.GONE);
				this.findViewById(
						res.GetId(getBaseContext(), "HideAndShowServerControl"))
						.setVisibility(View.VISIBLE);
				serverIcon.setSelected(true);
				deviceIcon.setSelected(false);
				dlna.StartIndexingTimer();

				if (m_ServerListLayout.getVisibility() == View.VISIBLE)
					return;

				// With a server already known, or one answering now, the server tab opens as it
				// is; otherwise the path is reset to the root, a read is started and the
				// connect-failure message is posted.
				if (dlna.isServerLoaded() || dlna.getServerNames(0)) {
					m_FileSearch.TryLock();
					openServerControls();
				}

				else {
					m_dlna_path.clear();
					m_dlna_path.add("/");
					initServerSearch();

					m_handle.sendEmptyMessage(0);// Not Connected To Server
					openServerControls();
				}

			}
		} else if (currentId.equals("currentFolderRefresh")) {
			// Refresh clears both server lists, plays the click animation and after 200 ms posts
			// code 23, which re-reads the current path or reopens the selected folder.
			if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this) && keysEnable.compareAndSet(true, false)) {

				if (!isDLNA)
					return;
				dlna.StartIndexingTimer();

				ExitFromDownloadFiles();

				if (m_dlna_path.lastIndexOf("/") < 0) {
					LogManager.WriteText(" inCorrect Path ");
					return;

				}

				LogManager.WriteText("DLNA PATH " + m_dlna_path);

				m_ServerFileView.setAdapter(null);
				m_ServerFolderView.setAdapter(null);

				Animation rotation = AnimationUtils.loadAnimation(
						v.getContext(), res.GetAnimId(v
								.getContext(), "clicked_anim"));
				v.startAnimation(rotation);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						m_handle.sendEmptyMessage(23);
					}
				}, 200);
			}
		}
		if (currentId.equals("deviceImage")) {
			CloseServerListControl();
			if (navigationLinear.getVisibility() != View.VISIBLE) {

				navigationLinear.setVisibility(View.VISIBLE);

				this.findViewById(
						res.GetId(getBaseContext(), "HideAndShowServerControl"))
						.setVisibility(View.GONE);

				if (m_ActiveType == 0
						&& m_FolderListView.getVisibility() == View.VISIBLE) {
					m_FolderListView.setVisibility(View.GONE);
				}
				deviceIcon.setSelected(true);
				serverIcon.setSelected(false);

				// TryUnLock pairs with the TryLock calls made when the server side is shown; the
				// last local tab is then shown again.
				m_FileSearch.TryUnLock();
				isDLNA = false;
				getLocalLoaded();
				mTabHost.setCurrentTab(m_ActiveType);
			}
		} else if (currentId.equals("listContent")) {
			if (m_ActiveType != 0) {
				listMovieIcon.setSelected(true);
				localFolderIcon.setSelected(false);
				m_FolderListView.setVisibility(View.GONE);
				mTabHost.setCurrentTab(0);
			}
		} else if (currentId.equals("folderContent")) {
			if (m_ActiveType != 1) {
				listMovieIcon.setSelected(false);
				localFolderIcon.setSelected(true);
				m_FolderListView.setVisibility(View.VISIBLE);
				mTabHost.setCurrentTab(1);
			}
		} else if (currentId.equals("serverName")) {

			if (!isDLNA)
				return;
			Animation rotation = AnimationUtils.loadAnimation(
					v.getContext(), res.GetAnimId(v
							.getContext(), "clicked_anim"));
			v.startAnimation(rotation);

			ShowServerList();

		}
		// Back-folder goes up one server level through ServerFolderSelected(-1), with the same
		// Wi-Fi and keysEnable gate as refresh.
		if (isDLNA) {
			if (currentId.equals("ProDVD_ServerImagePreviuse")) {
				if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this) && keysEnable.compareAndSet(true, false)) {
					Animation rotation = AnimationUtils.loadAnimation(
							v.getContext(), res.GetAnimId(v
									.getContext(), "clicked_anim"));
					v.startAnimation(rotation);

					ServerFolderSelected(-1);
				}
			}
		}

		if (currentId.equals("ProDVD_MusicExit")) // exit form
		{
			finish();
		}
	}

	/**
	 * Tears down in dependency order: isDestroy first so the handler and the workers that check it
	 * stop, then the server read is cancelled and joined, DlnaServer is destroyed and the local
	 * search told to stop, waiting up to 50 times 100 ms (5 s) for it before the native wrapper is
	 * destroyed. Only then are bitmaps released, lists cleared and views and references dropped.
	 */
	@Override
	protected void onDestroy() {

		isDestroy = true;

		// ExitFromDownloadFiles returns once the download thread has ended, so the arrays are
		// dropped after its last native call; a 300 ms pause follows.
		if (NeedExit == 20) {
			// Exit server download.
			ExitFromDownloadFiles();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		keys = null;
		values = null;
		exts = null;
		durs = null;
		IDS = null;

		dlna.destroy();

		m_FileSearch.NeedExit();
		// TryUnLock pairs with the TryLock calls made on the server side.
		if (isDLNA)
			m_FileSearch.TryUnLock();
		int k = 50;
		while (!m_FileSearch.m_DownloadFinish && k > 0) {
			k--;
			LogManager.WriteText("Weit-------------");
			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
		try {
			m_FileSearch.notifyAll();
		} catch (Exception e) {

		}
		LogManager.WriteText("@@@@@@@@@@@@@Before  Destroy");
		pfplayer.getWrapperObj().WrapperDestroy();
		LogManager.WriteText("@@@@@@@@@@@@@@After  Destroy");
		m_FileSearch.Destroy();

		m_FileSearch = null;

		// Local items holding a bitmap get finalize() called on them directly; server items
		// recycle their bitmaps below instead.
		for (k = 0; k < m_AllFiles.size(); k++) {

			if (m_AllFiles.get(k).bmp != null) {
				try {
					m_AllFiles.get(k).finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		ThumbnailAdapter.clearHeaderItems();

		for (k = 0; k < m_ServerFiles.size(); k++) {

			if (m_ServerFiles.get(k).bmp != null) {
				m_ServerFiles.get(k).bmp.recycle();
				m_ServerFiles.get(k).bmp = null;
			}
		}

		m_SelectedFolder.clear();

		m_AllFiles.clear();

		m_ServerFiles.clear();
		m_Pathtitle.setText(null);

		m_Pathtitle = null;

		m_AllFiles = null;
		m_SelectedFolder = null;
		if (m_FolderList != null) {
			m_FolderList.clear();
			m_FolderList = null;
		}

		if (m_ServerFiles != null) {

			m_ServerFiles.clear();
			m_ServerFiles = null;
		}
		m_ServerFolderList = null;
		if (m_dlna_path != null) {
			m_dlna_path.clear();
			m_dlna_path = null;
		}

		if (m_ServerFolderView != null) {
			m_ServerFolderView.removeAllViewsInLayout();
			m_ServerFolderView.setAdapter(null);
			m_ServerFolderView.destroyDrawingCache();
			m_ServerFolderView = null;
		}
		if (m_ServerFileView != null) {
			m_ServerFileView.removeAllViewsInLayout();
			m_ServerFileView.setAdapter(null);
			m_ServerFileView.destroyDrawingCache();
			m_ServerFileView = null;
		}
		if (m_ServerLists != null) {
			m_ServerLists.removeAllViewsInLayout();
			m_ServerLists.setAdapter(null);
			m_ServerLists.destroyDrawingCache();
			m_ServerLists = null;
		}
		if (m_VideoList != null) {
			m_VideoList.removeAllViewsInLayout();
			m_VideoList.setAdapter(null);
			m_VideoList.destroyDrawingCache();
			m_VideoList = null;
		}
		if (m_FolderListView != null) {
			m_FolderListView.removeAllViewsInLayout();
			m_FolderListView.setAdapter(null);
			m_FolderListView.destroyDrawingCache();
			m_FolderListView = null;
		}
		if (m_ChangeListView != null) {
			m_ChangeListView.removeAllViewsInLayout();
			m_ChangeListView.destroyDrawingCache();
			m_ChangeListView = null;
		}

		m_ServerName.setText(null);

		m_ServerName = null;

		progressDialog = null;

		if (StartForPlaying != null) {
			StartForPlaying.removeExtra("m_path");
			StartForPlaying.removeExtra("m_isDVD");
			StartForPlaying.removeExtra("m_ActiveIndex");

		}

		StartForPlaying = null;
		SelecPath = null;
		m_ServerListLayout = null;
		m_ServerOptions = null;
		m_handle = null;
		mTabHost.clearAllTabs();
		mTabHost.removeAllViewsInLayout();
		mTabHost.removeAllViews();
		mTabHost = null;
		res.unbindDrawables(findViewById(res.GetId(this,
				"ProDVD_Parent")));
		this.getResources().flushLayoutCache();
		System.gc();

		super.onDestroy();
	}

	/**
	 * Restarts the indexing timer that onPause stops and, on the local side once the search has
	 * run, calls TryUnLock on it, pairing with the TryLock made before a local file plays.
	 */
	@Override
	protected void onResume() {
		if (!isDLNA) {
			if (m_isLocalLoaded && m_FileSearch != null)
				m_FileSearch.TryUnLock();
		}
		dlna.StartIndexingTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dlna.stopTimer();
	}

	/**
	 * Back and Search are only tracked on key-down; onKeyUp acts on them, so Back finishes the
	 * activity on release and Search is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Completes a player start that code 2 deferred while the screen was off.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isScreenLock) {
			isScreenLock = false;
			m_handle.sendEmptyMessage(2);
		}
	}

	/**
	 * Scans the MediaStore video table into m_AllFiles, looks up each video's thumbnail by
	 * VIDEO_ID, and adds each file's parent directory to m_FolderList once. It runs on the main
	 * thread inside onCreate and returns with nothing added if the query throws or yields no
	 * cursor.
	 */
	private void getVideoFiles() {

		LogManager.WriteText("Begin thumbPath ==");
		String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID };

		String[] mediaColumns = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION };
		Cursor cur = null;
		try {
			cur = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					mediaColumns, null, null, null);
			if (cur == null)
				return;
		} catch (Exception e) {
			return;
		}
		int durationIndex = cur
				.getColumnIndex(MediaStore.Video.Media.DURATION);
		int DisplayNameIndex = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		int pathIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		int idIndex = cur.getColumnIndex(MediaStore.Video.Media._ID);
		MediaItemsOptions m_item;
		if (cur.moveToFirst()) {
			do {
				m_item = new MediaItemsOptions();
				m_item.displayName = cur.getString(DisplayNameIndex);
				m_item.fullPath = cur.getString(pathIndex);
				// Duration is stored in whole seconds: 125400 ms becomes 125.
				m_item.duration = cur.getInt(durationIndex) / (1000);
				int id = cur.getInt(idIndex);
				Cursor thumbCursor = managedQuery(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns,
						MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null,
						null);
				// Videos without a thumbnail row get no imagePath and are not marked isCreated
				// here.
				if (thumbCursor != null && thumbCursor.moveToFirst()) {
					String ImagePath = thumbCursor
							.getString(thumbCursor
									.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					m_item.imagePath = ImagePath;
					LogManager.WriteText("Bitmap Is YESS");
					m_item.isCreated = true;
				}
				// The parent directory, e.g. "/sdcard/Movies" for "/sdcard/Movies/a.mp4", feeds
				// the folder tab; indexOf keeps each directory once.
				String mPath = m_item.fullPath.substring(0,
						m_item.fullPath.lastIndexOf("/"));

				if (m_FolderList != null) {
					if (m_FolderList.indexOf(mPath) < 0) {
						m_FolderList.add(mPath);
					}
				}
				m_AllFiles.add(m_item);
			} while (cur.moveToNext());

		}

		thumbColumns = null;
		mediaColumns = null;
		LogManager.WriteText("End thumbPath ==");

	}

}
