/*
 * Runs the music browser screen: local songs grouped as songs, albums, artists, genres and
 * playlists, plus the folders and files of a DLNA server, where tapping a file starts the audio
 * player. Local songs come from the media store at start and from a background file search that
 * reports through UpdateFileManager, which rebuilds the list of the active tab. Playlists are
 * read, saved and deleted through the player wrapper, and each playlist list has a placeholder row
 * at its head. Server browsing keeps a path of folder names in m_dlna_path and lists one folder at
 * a time in pages: the first page is read on the UI thread and the rest on a worker thread, with
 * redraw requests sent through m_handle. m_dlna_path is also the lock for the listing state the
 * two threads share.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the click listener for every list and icon on the screen and as the listener of the file
 * search; onItemClick tells the lists apart by tag, and onClick tells the views apart by resource
 * entry name.
 */
public class ProDVD_MusicExplorer extends Activity implements OnItemClickListener, OnUpdateFileManagerLitsener,
		OnTabChangeListener, OnClickListener {
	/**
	 * Playlist tab state, built on the first visit to that tab. Index 0 of PlaylistNames is always
	 * the "Create Playlist" row. Index 0 of m_LastSelectedItems is the "Add Files" row whenever
	 * that list is not empty. So real entries start at 1, and every loop that saves or deletes
	 * skips index 0.
	 */
	static class PlaylistOptions {
		String LastPlaylistName = "";
		List<ItemsPlayList> PlaylistNames = null;
		List<MediaItemsOptions> m_LastSelectedItems = null;
		/**
		 * Index into PlaylistNames of the selected playlist; it stays -1 when the store held no
		 * playlists on the first visit.
		 */
		int m_aIndexPlayList = -1;
	}

	private TabHost mTabHost;
	MusicTagTypes m_activeTab;
	/**
	 * Every local song, filled by getAudioFiles and by the file search, which holds this same list
	 * object; rows of the Songs tab map to it by position.
	 */
	List<MediaItemsOptions> m_AllFiles;
	List<AlbumItem> m_Albums;
	/**
	 * Songs shown in the right list for the chosen album, artist or genre; StartActivity also
	 * refills it with a playlist's items, so it is the list the player steps through in those
	 * tabs.
	 */
	List<MediaItemsOptions> m_aFiles;

	List<String> m_Artist;
	List<String> m_FolderList;
	List<String> m_Genres;
	ArrayList<String> m_ActivePlayList;
	PlaylistOptions m_PlCont;

	/**
	 * Server path as folder names: element 0 is "/" while browsing, so the size is the depth plus
	 * one. It is also the lock for the listing state shared with the download thread.
	 */
	List<String> m_dlna_path = null;

	int m_aIndexArtists = -1;
	int m_aIndexAlbums = -1;
	/**
	 * The literal "NULL" marks that no album has been chosen yet; UpdateFileManager tests it with
	 * ==, so only this very literal counts as unset.
	 */
	String m_aIndexAlbumName = "NULL";
	int m_aIndexGengers = -1;
	int m_aIndexFolders = -1;
	/**
	 * Index of the local tab in view: 0 songs, 1 albums, 2 artists, 3 genres, 4 playlists,
	 * matching the tab order set up in onCreate. The server tab (5) never changes it, so it always
	 * names the last local tab.
	 */
	int m_ActiveTypeIndex = 0;

	ProDVD_FileSearch m_filFileSearch = null;
	ThumbnailAdapter m_adapter;

	ListView m_leftList;
	ListView m_rightList;
	ListView m_songsList;
	ListView m_ServerLists;
	LinearLayout m_addPlaylistControl;

	ProgressDialog m_prDialog;
	ImageView deviceIcon, serverIcon;
	/**
	 * True while the server view is shown; item taps, the player's list and skipped local updates
	 * all branch on it.
	 */
	boolean isDLNA = false;
	boolean m_isLoaded = false;

	View lastSelectedView;
	TextView indexingText;
	TextView pathTitle;
	LinearLayout navigationLinear;
	ListView m_ServerFolderView;
	ListView m_ServerFileView;
	ProgressBar m_ServerLoading_bar = null;

	DlnaServer dlna;

	LinearLayout m_ServerListLayout;
	TextView m_ServerName;

	/**
	 * Files of the server folder being listed, added page by page by the download thread under the
	 * m_dlna_path lock.
	 */
	List<MediaItemsOptions> m_ServerFiles;

	ProDVD_MovieExplorer.ServerListOptions m_ServerOptions = new ProDVD_MovieExplorer.ServerListOptions();

	public static int maxTabWidth;
	/**
	 * Set once the local file search has been started, so getLocalLoaded starts it at most once.
	 */
	boolean m_isLocalLoaded = false;
	/**
	 * Created with the activity on the main thread, so every case below runs there; the server
	 * threads post codes to it instead of touching views.
	 */
	Handler m_handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogManager.WriteText("MusicExplorer Message " + msg.what);
			// A message posted before the explorer was destroyed finds its views gone: it is dropped.
			if (isDestroyed())
				return;
			// Codes 0 and 1 end the server search started by StartLoadingServer, which may have
			// opened the wait dialog.
			if ((msg.what == 0x0 || msg.what == 0x1) && m_prDialog != null && m_prDialog.isShowing()) {
				m_prDialog.dismiss();
			}
			switch (msg.what) {
				// Posted by initServerSearch, so the listing starts on a later turn of the UI
				// loop, after any running listing has been stopped.
				case 0x0013:
					SearchFromServer();
					break;
				case 0x0015:
					m_ServerLoading_bar.setVisibility(View.INVISIBLE);
					break;
				case 0x0014:
					// The download thread changes the lists and the path under this lock.
					synchronized (m_dlna_path) {
						UpdateServerFiles();
					}
					break;
				// A server was found, so browsing starts again from the root. TryLock on the local
				// file search is undone by TryUnLock when the device view is chosen.
				case 0x0001:
					m_ServerName.setText(DlnaServer.m_SelectedServerName);
					m_dlna_path.clear();
					m_dlna_path.add("/");
					// Index 0 marks a first listing; if a stop request cuts that listing short,
					// FullChildItems turns the index to -1.
					indexServerFolder = 0;
					initServerSearch();
					m_filFileSearch.TryLock();
					break;

				case 0x0000:
					ShowMessageBox(LocalLanguage.getValue("id_11", "Can not connect to server"));
					break;
				// Refresh: with no folder highlighted, the current path is listed again. Otherwise
				// the highlighted folder is entered again; this is the case after a folder without
				// subfolders rolled the path back to its parent.
				case 0x0017:
					if (indexServerFolder == -1)
						initServerSearch();
					else {
						ServerFolderSelected(indexServerFolder);
					}

					break;
				case 0x00C9:
					OpenServerListControl();
					break;
				case 0x00CA:
					CloseServerListControl();
					break;
				case 0x012D:
					indexingText.setText(LocalLanguage.getValue("id_101", "DLNA Contents list is now updating"));
					if (indexingText.getVisibility() != View.VISIBLE) {
						indexingText.setVisibility(View.VISIBLE);
					}
					break;
				case 0x012E:
					indexingText.setText(LocalLanguage.getValue("id_102", "DLNA Contents list update completed"));
					if (indexingText.getVisibility() != View.VISIBLE) {
						indexingText.setVisibility(View.VISIBLE);
					}
					break;
				case 0x012F:
					indexingText.setText(null);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Opens the single wait dialog, creating it on first use. Creation errors are dropped, and
	 * later calls just show the existing dialog again. The search key is swallowed while it is
	 * shown.
	 */
	public void StartLoading() {
		try {
			if (m_prDialog == null) {
				m_prDialog = ProgressDialog.show(this, "", LocalLanguage.getValue("id_10", "Please wait") + "...", true);
				m_prDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						LogManager.WriteText("Key Code  = " + keyCode);
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
			}
		}
		catch (Exception e) {

		}
		if (m_prDialog != null && !m_prDialog.isShowing()) {
			m_prDialog.show();
		}

	}

	/**
	 * setup must run before setupTab adds any tab to a TabHost that was found by id.
	 */
	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(res.GetId(getBaseContext(), "tabhost"));
		mTabHost.setup();
	}

	/**
	 * Back and search keys and outside touches are ignored, so only the OK button closes the box.
	 */
	private void ShowMessageBox(String mesageText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		builder.setMessage(mesageText);
		builder.setNegativeButton(LocalLanguage.getValue("id_9", "OK"), null);
		AlertDialog alertDialog = builder.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The wait dialog appears only when the media store gave no songs; the flag keeps execute from
	 * being called a second time.
	 */
	private void getLocalLoaded() {
		if (!m_isLocalLoaded) {
			if (m_AllFiles.size() == 0) {
				StartLoading();
			}
			m_filFileSearch.execute();
			m_isLocalLoaded = true;
		}
	}

	/**
	 * Does nothing once a server is loaded. Otherwise it switches to the server view and asks for
	 * servers on a new thread up to three times, each try after a 3 s pause, passing k as 2, 1,
	 * then 0. The result comes back as message 1 (loaded) or 0 (not loaded).
	 */
	private void StartLoadingServer() {
		if (!dlna.isServerLoaded()) {
			StartLoading();
			openServerControls();
			indexServerFolder = 0;
			// The thread keeps the handler, which onDestroy sets to null.
			final Handler handle = m_handle;
			Runnable r = new Runnable() {

				@Override
				public void run() {
					int k = 3;
					while (k > 0) {
						try {
							Thread.sleep(3000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						k--;
						// Once the explorer is destroyed its handlers are gone: no more tries, no result.
						if (isDestroyed())
							return;
						if (dlna.getServerNames(k)) {
							break;
						}
					}
					if (dlna.isServerLoaded()) {
						handle.sendEmptyMessage(0x1);
					} else {
						handle.sendEmptyMessage(0x0);
					}
				}
			};
			Thread th = new Thread(r);
			th.start();

		}
	}

	private void OpenServerListControl() {
		if (m_ServerListLayout != null) {
			m_ServerListLayout.setVisibility(View.VISIBLE);
			m_ServerListLayout.setEnabled(true);
		}
	}

	private void CloseServerListControl() {
		if (m_ServerListLayout != null && m_ServerListLayout.getVisibility() == View.VISIBLE) {
			m_ServerListLayout.setVisibility(View.GONE);
			m_ServerListLayout.setEnabled(false);
		}
	}

	/**
	 * Tab 5 is the Server tab, the sixth tab added in onCreate.
	 */
	private void openServerControls() {
		isDLNA = true;
		m_ServerName.setText(DlnaServer.m_SelectedServerName);
		mTabHost.setCurrentTab(5);
		LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%" + mTabHost.getCurrentTabTag());
	}

	int m_window_width;

	/**
	 * Sizes the side panels as shares of the longer screen side minus 30 px, since the screen is
	 * held in landscape. On a 1280x800 display the width is 1250: the devices panel gets 24% =
	 * 300, navigation 10% = 125, and the left and server folder lists 27% = 337. At 970 or less
	 * the devices panel takes 21%, so 800x480 gives 770 and 161.
	 */
	@SuppressWarnings("deprecation")
	private void calculateSize() {
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
			m_window_width = getWindowManager().getDefaultDisplay().getWidth() - 30;
		} else {
			m_window_width = getWindowManager().getDefaultDisplay().getHeight() - 30;
		}
		int width = m_window_width;

		LinearLayout ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "DevicesLinear"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();

		if (width > 970) {
			lp.width = (width * 24) / 100;
		} else {
			lp.width = (width * 21) / 100;
		}

		ll.setLayoutParams(lp);

		ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lp.width = (width * 10) / 100;
		ll.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) m_leftList.getLayoutParams();
		lp.width = (width * 27) / 100;
		m_leftList.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) m_ServerFolderView.getLayoutParams();
		lp.width = (width * 27) / 100;
		m_ServerFolderView.setLayoutParams(lp);
	}

	/**
	 * Kept so onTabChanged can move the highlight to the songs or playlist icon when those tabs
	 * open.
	 */
	ImageView songImage;
	ImageView playlistImage;

	/**
	 * Builds the screen. Tabs come first, since their order fixes the tab indices used throughout;
	 * then views, listeners and lists, which are handed to the file search before the media store
	 * is read. Server loading starts at the end, only when the DLNA load succeeds.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics;
		metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		maxTabWidth = -1;
		dlna = new DlnaServer(this, m_handle);

		// Landscape only, with the sensor choosing the side on releases after Froyo.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(res.GetLayoutId(getBaseContext(), "prodvd_musicnavigation"));
		LogManager.WriteText("------------Start Init OnCreate");
		setupTabHost();
		ThumbnailAdapter.m_MediaType = 0;
		ThumbnailAdapter.Helvetica = Typeface.createFromAsset(this.getAssets(), "helvetica.ttf");
		// Tabs are added in the order 0 Song, 1 Album, 2 Artist, 3 Genre, 4 Playlist, 5 Server;
		// each tag is the localized label that onTabChanged compares against.
		setupTab(new TextView(this), LocalLanguage.getValue("id_20", "Song"), MusicTagTypes.MusicTagTypes_Songs);
		setupTab(new TextView(this), LocalLanguage.getValue("id_21", "Album"), MusicTagTypes.MusicTagTypes_Albums);
		setupTab(new TextView(this), LocalLanguage.getValue("id_22", "Artist"), MusicTagTypes.MusicTagTypes_Artists);
		setupTab(new TextView(this), LocalLanguage.getValue("id_23", "Genre"), MusicTagTypes.MusicTagTypes_Genres);
		setupTab(new TextView(this), LocalLanguage.getValue("id_24", "Playlist"), MusicTagTypes.MusicTagTypes_Playlists);
		setupTab(new TextView(this), LocalLanguage.getValue("id_17", "Server"), MusicTagTypes.ServerFiles);
		pathTitle = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerPath"));
		// The player wrapper is set up before any playlist or DLNA call made below.
		pfplayer.getWrapperObj().WrapperInit(Runtime.getRuntime().availableProcessors());

		pfplayer.getWrapperObj().WrapperSetEnvParams(android.os.Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");

		m_activeTab = MusicTagTypes.MusicTagTypes_Songs;

		m_leftList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_leftList"));
		m_rightList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_rightList"));
		m_songsList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_SongsList"));

		m_addPlaylistControl = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_AddPlaylistControl"));
		m_ServerLoading_bar = (ProgressBar) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerLoading_bar"));
		// Shown only while a server listing runs.
		m_ServerLoading_bar.setVisibility(View.INVISIBLE);

		ImageView m_exit = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);
		ThumbnailAdapter.SetCheckTools(false);
		m_ServerName = (TextView) findViewById(res.GetId(getBaseContext(), "serverName"));
		m_ServerName.setOnClickListener(this);
		m_ServerLists = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
		// onItemClick compares list tags with == against the same literals, so tags must come from
		// literals.
		m_ServerLists.setTag("SelectServer");

		m_ServerListLayout = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerListLayout"));
		m_ServerListLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseServerListControl();
			}
		});

		serverIcon = (ImageView) findViewById(res.GetId(getBaseContext(), "oddImage"));
		deviceIcon = (ImageView) findViewById(res.GetId(getBaseContext(), "deviceImage"));
		deviceIcon.setOnClickListener(this);
		serverIcon.setOnClickListener(this);
		// The server view is the starting view; the device icon switches to the local one.
		serverIcon.setSelected(true);

		indexingText = (TextView) findViewById(res.GetId(getBaseContext(), "IndexingText"));
		indexingText.setText(null);
		indexingText.setTextColor(Color.BLACK);

		navigationLinear = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		// Category icons stay hidden until the device view is chosen.
		navigationLinear.setVisibility(View.GONE);

		ImageView img = (ImageView) findViewById(res.GetId(getBaseContext(), "musicNamesContent"));
		img.setOnClickListener(this);
		img.setSelected(true);
		// lastSelectedView holds the highlighted category icon; each switch clears it and
		// highlights the new one.
		lastSelectedView = img;
		songImage = img;
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "albumContent"));
		img.setOnClickListener(this);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "artistContent"));
		img.setOnClickListener(this);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "genreContent"));
		img.setOnClickListener(this);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "playlistContent"));
		img.setOnClickListener(this);
		playlistImage = img;

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "currentFolderRefresh"));
		img.setOnClickListener(this);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerImagePreviuse"));
		img.setOnClickListener(this);

		if (ThumbnailAdapter.Helvetica != null) {
			pathTitle.setTypeface(ThumbnailAdapter.Helvetica);
			m_ServerName.setTypeface(ThumbnailAdapter.Helvetica);
		}
		m_ServerFolderView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFolderList"));
		m_ServerFileView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFileList"));

		m_leftList.setOnItemClickListener(this);
		m_rightList.setOnItemClickListener(this);
		m_songsList.setOnItemClickListener(this);
		m_ServerFolderView.setOnItemClickListener(this);
		m_ServerFileView.setOnItemClickListener(this);

		// Runs after the lists are found, since it sizes them.
		calculateSize();

		ImageButton btnSplitter = (ImageButton) findViewById(res.GetId(getBaseContext(), "Splitter"));

		// Dragging the splitter resizes the left list within fixed bounds of the window width
		OnTouchListener split = new OnTouchListener() {
			// Resizes the folder list in the server view, or the left list in the local view, by
			// the finger's X offset from the splitter. A drag right is taken only while the width
			// is at most 65% (server) or 55% (local) of m_window_width. A drag left is taken only
			// while the width is at least 10%. Returning false leaves the event to the button as
			// well.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setSelected(false);
						break;
					case MotionEvent.ACTION_MOVE:
						LinearLayout.LayoutParams lp;
		                if (isDLNA) {
		                	lp = (LinearLayout.LayoutParams) m_ServerFolderView.getLayoutParams();
		                    // With m_window_width 1250 and a local left list of 680 px, a +20 move
		                    // passes (680 <= 687.5) and gives 700; the next move right is refused,
		                    // while moves left still pass. Each check uses the width before the
		                    // move, so one move can overshoot a bound.
		                    if ((event.getX() > 0 || m_window_width * 0.1f <= lp.width) &&
		                        (event.getX() < 0 || m_window_width * 0.65f >= lp.width)) {
		                        lp.width += event.getX();
		                        m_ServerFolderView.setLayoutParams(lp);
		                        v.setSelected(true);
		                    }
		                }else{
		                	lp = (LinearLayout.LayoutParams) m_leftList.getLayoutParams();
		                	if ((event.getX() > 0 || m_window_width * 0.1f <= lp.width) &&
		                        (event.getX() < 0 || m_window_width * 0.55f >= lp.width)) {
		                        lp.width += event.getX();
		                        m_leftList.setLayoutParams(lp);
		                        v.setSelected(true);
		                    }
		                }
						break;
					default:
						break;
				}
				return false;
			}
		};
		// Both splitters share one listener.
		btnSplitter.setOnTouchListener(split);
		btnSplitter = (ImageButton) findViewById(res.GetId(getBaseContext(), "Splitter1"));
		btnSplitter.setOnTouchListener(split);
		ListItemAdapter.m_media = null;
		m_leftList.setTag("left");
		m_rightList.setTag("right");
		m_songsList.setTag("content");

		m_leftList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			}

		});
		// Long-presses on either list reach onCreateContextMenu, which turns on delete mode
		// instead of adding menu items.
		registerForContextMenu(m_leftList);
		registerForContextMenu(m_rightList);

		isDLNA = false;
		mTabHost.setOnTabChangedListener(this);

		// These list objects are handed to the file search below, so they must stay the same
		// objects while it fills them; onDestroy clears and drops them only after stopping the
		// search.
		m_AllFiles = new ArrayList<MediaItemsOptions>();
		m_Albums = new ArrayList<AlbumItem>();
		m_Artist = new ArrayList<String>();
		m_FolderList = new ArrayList<String>();
		m_ActivePlayList = new ArrayList<String>();
		m_aFiles = new ArrayList<MediaItemsOptions>();
		m_Genres = new ArrayList<String>();
		m_dlna_path = new ArrayList<String>();
		m_ServerFiles = new ArrayList<MediaItemsOptions>();
		serverFolderList = new ArrayList<String>();
		m_filFileSearch = new ProDVD_FileSearch();
		m_filFileSearch.SetMediaList(m_AllFiles);
		m_filFileSearch.setFileType(0);
		m_filFileSearch.setGenresList(m_Genres);
		m_filFileSearch.SetAlbumAndArtistArray(m_Artist, m_Albums);
		m_filFileSearch.SetOnUpdateFileManager(this);
		m_filFileSearch.SetFolderList(m_FolderList);
		m_ServerFileView.setTag("ServerFile");
		m_ServerFolderView.setTag("ServerFolder");
		// The tab strip is hidden, and the icons switch tabs instead. Moving to tab 5 first makes
		// the move to tab 0 a real change, so onTabChanged runs for the Songs tab.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		mTabHost.setCurrentTab(5);
		mTabHost.setCurrentTab(0);



		ThumbnailAdapter.b_AddFiles = false;

		ThumbnailAdapter.mAddToPlaylistButton = (Button) findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylist"));
		ThumbnailAdapter.mAddToPlaylistButton.setOnClickListener(new OnClickListener() {
			// One button serves two modes. In add mode, the checked songs are appended to the
			// selected playlist and the whole playlist is saved. In delete mode, the checked rows
			// of the right list (items) or of the left list (playlists) are removed; deleted
			// playlists are also removed from the wrapper.
			@Override
			public void onClick(View v) {
				CloseCreatePlayList();
				if (!bIsDeleteItems) {
					// A playlist just created in EditDialogShow arrives with no items, so the "Add
					// Files" row is put back first to keep real items starting at index 1.
					if (m_PlCont.m_LastSelectedItems.size() == 0) {
						MediaItemsOptions m_oItemsOptions = new MediaItemsOptions();
						m_oItemsOptions.displayName = LocalLanguage.getValue("id_25", "Add Files");
						m_oItemsOptions.isCreated = true;
						m_oItemsOptions.isLooping = false;
						m_PlCont.m_LastSelectedItems.add(m_oItemsOptions);
					}

					for (int j = 0; j < m_AllFiles.size(); j++) {
						if (m_AllFiles.get(j).isChecked) {
							m_AllFiles.get(j).isChecked = false;
							// A song already in the playlist is added again as a copy with its own
							// fields, so the list can hold it twice as separate entries. Checks
							// are cleared as songs are taken.
							if (m_PlCont.m_LastSelectedItems.indexOf(m_AllFiles.get(j)) < 0) {
								m_PlCont.m_LastSelectedItems.add(m_AllFiles.get(j));
							} else {
								MediaItemsOptions m_o = new MediaItemsOptions();
								m_o.isCreated = true;
								m_o.bmp = m_AllFiles.get(j).bmp;
								m_o.displayName = m_AllFiles.get(j).displayName;
								m_o.artist = m_AllFiles.get(j).artist;
								m_o.albumName = m_AllFiles.get(j).albumName;
								m_o.duration = m_AllFiles.get(j).duration;
								m_o.genre = m_AllFiles.get(j).genre;
								m_o.imagePath = m_AllFiles.get(j).imagePath;
								m_o.isLooping = m_AllFiles.get(j).isLooping;
								m_o.fullPath = m_AllFiles.get(j).fullPath;
								m_o.isChecked = false;
								m_PlCont.m_LastSelectedItems.add(m_o);
							}

						}
					}
					// Index 0 is the placeholder, so there is one path fewer than entries: a
					// placeholder plus three songs gives three paths.
					String[] ItemsPaths = new String[m_PlCont.m_LastSelectedItems.size() - 1];
					for (int i = 1; i < m_PlCont.m_LastSelectedItems.size(); i++) {
						ItemsPaths[i - 1] = m_PlCont.m_LastSelectedItems.get(i).fullPath;
						LogManager.WriteText("-----------------ITEM TEXT ----PATH=:" + ItemsPaths[i - 1]);
					}
					int err = pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(),
							ItemsPaths, ItemsPaths.length);
					LogManager.WriteText("-----------------WrapperSavePlaylist------------ " + err);
					// Moving to the playlist tab rebuilds both lists from m_PlCont.
					mTabHost.setCurrentTab(4);
				} else {
					bIsDeleteItems = false;
					if (!bIsLeft) {

						// Starts after the placeholder; after a removal, i steps back so the item
						// that moved into slot i is checked too.
						for (int i = 1; i < m_PlCont.m_LastSelectedItems.size(); i++) {
							if (m_PlCont.m_LastSelectedItems.get(i).isChecked) {
								m_PlCont.m_LastSelectedItems.get(i).isChecked = false;
								m_PlCont.m_LastSelectedItems.remove(i);
								i--;
							}
						}
						String[] FullPaths = new String[m_PlCont.m_LastSelectedItems.size() - 1];

						for (int i = 0; i < FullPaths.length; i++) {
							FullPaths[i] = m_PlCont.m_LastSelectedItems.get(i + 1).fullPath;
						}
						int err = pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(),
								FullPaths, FullPaths.length);
						SetPlayListItem();
						LogManager.WriteText("-----------------WrapperSavePlaylist------------ " + err);
						mTabHost.setCurrentTab(4);
					} else {
						// Row 0, "Create Playlist", is never deleted; each checked playlist is
						// removed from the wrapper and from the list.
						for (int i = 1; i < m_PlCont.PlaylistNames.size(); i++) {
							if (m_PlCont.PlaylistNames.get(i).isChecked()) {
								pfplayer.getWrapperObj().WrapperDeletePlaylist(m_PlCont.PlaylistNames.get(i).getName());
								m_PlCont.PlaylistNames.remove(i);
								i--;
							}
						}
						bIsLeft = false;
						PlayListItemsAdapter.g_isCheck = false;
						// Keeps the selection in range: with four rows and row 3 selected,
						// deleting row 3 leaves three rows and moves the selection to row 1. When
						// only the placeholder remains, the right list is emptied instead of
						// loading a playlist.
						if (m_PlCont.m_aIndexPlayList >= m_PlCont.PlaylistNames.size()) {
							m_PlCont.m_aIndexPlayList = 1;
						}
						m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));
						((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
						if (m_PlCont.PlaylistNames.size() == 1)
							m_rightList.setAdapter(null);
						else {
							SelectPlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName());
						}
					}

				}
			}
		});
		ThumbnailAdapter.mAddToPlaylistButton.setTag("0");
		ThumbnailAdapter.mAddToPlaylistButton.setEnabled(false);

		Button cancelNtn = (Button) findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylistCancel"));
		cancelNtn.setText(LocalLanguage.getValue("id_28", "Cancel"));
		cancelNtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel leaves the playlist as saved: checks are cleared and, when deleting
				// playlists, the left list is rebuilt without check boxes.
				CloseCreatePlayList();
				if (!bIsDeleteItems) {
					if (m_PlCont.m_LastSelectedItems.size() == 0) {
						MediaItemsOptions m_oItemsOptions = new MediaItemsOptions();
						m_oItemsOptions.displayName = LocalLanguage.getValue("id_25", "Add Files");
						m_oItemsOptions.isCreated = true;
						m_oItemsOptions.isLooping = false;
						m_PlCont.m_LastSelectedItems.add(m_oItemsOptions);
					}
					if ((String) ThumbnailAdapter.mAddToPlaylistButton.getTag() != "0") {
						for (int j = 0; j < m_AllFiles.size(); j++) {
							if (m_AllFiles.get(j).isChecked) {
								m_AllFiles.get(j).isChecked = false;
							}
						}
						mTabHost.setCurrentTab(4);
					} else {
						mTabHost.setCurrentTab(4);
					}
				} else {
					bIsDeleteItems = false;
					if (!bIsLeft) {
						for (int j = 0; j < m_PlCont.m_LastSelectedItems.size(); j++) {
							if (m_PlCont.m_LastSelectedItems.get(j).isChecked) {
								m_PlCont.m_LastSelectedItems.get(j).isChecked = false;
							}
						}
						mTabHost.setCurrentTab(4);
					} else {
						m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));
						bIsLeft = false;
						PlayListItemsAdapter.g_isCheck = false;
						((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
					}
				}

			}
		});

		// Songs from the media store are loaded before the first update, so the Songs tab shows
		// them at once.
		getAudioFiles();

		this.UpdateFileManager(0);
		// A failed DLNA load only shows a toast; the screen stays usable for local music.
		int err = pfplayer.getWrapperObj().WrapperDLNALoad();
		if (err < 0) {
			Toast.makeText(this, "can't DLNA load!", Toast.LENGTH_SHORT).show();
		} else {
			LogManager.WriteText("------------End-------------------");
			StartLoadingServer();
		}

	}

	public void SetPlayListItem() {
		m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
	}

	/**
	 * Toggles the server list. Names come from the wrapper; unless the user has already picked a
	 * server, the selected server is swapped into row 0. With [A, B, C] and C selected this gives
	 * [C, B, A] with row 0 highlighted. If no name matches, index ends equal to the count and
	 * nothing is swapped.
	 */
	private void ShowServerList() {
		if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
			CloseServerListControl();
		} else {
			int k = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			if (k > 0) {

				m_ServerOptions.ServerNames = new String[k];
				String[] manufacter = new String[k];
				String[] ipaddress = new String[k];
				String[] uuid = new String[k];
				pfplayer.getWrapperObj().WrapperDLNAFillServerNames(m_ServerOptions.ServerNames, manufacter, ipaddress, uuid, k);
				m_ServerLists.setAdapter(new TextAdapter(this, m_ServerOptions.ServerNames, uuid));
				int index = 0;
				for (; index < m_ServerOptions.ServerNames.length; index++) {
					if (m_ServerOptions.ServerNames[index].equalsIgnoreCase(DlnaServer.m_SelectedServerName)) {
						break;
					}
				}
				if (!m_ServerOptions.isFirstSelected && index < m_ServerOptions.ServerNames.length && index > 0) {
					String temp = m_ServerOptions.ServerNames[0];
					m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
					m_ServerOptions.ServerNames[index] = temp;
					index = 0;
				}
				m_handle.sendEmptyMessage(0x00C9);
				((TextAdapter) m_ServerLists.getAdapter()).setSelectedChanged(index);
			} else {
				ShowMessageBox(LocalLanguage.getValue("id_14", "No server found."));
			}
		}
	}

	/**
	 * On the playlist tab, a long-press on any row but 0 starts delete mode with that row checked.
	 * In the left list this checks playlists; in the right list it checks items of the shown
	 * playlist. The press is ignored on other tabs or when delete mode is already on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		if (m_ActiveTypeIndex == 4 && !bIsDeleteItems) {
			AdapterView.AdapterContextMenuInfo info;
			try {
				info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			}
			catch (ClassCastException e) {
				return;
			}
			if (info.position != 0) {
				OpenCreatePlayList();
				ThumbnailAdapter.mAddToPlaylistButton.setText(LocalLanguage.getValue("id_26", "Delete"));
				ThumbnailAdapter.mAddToPlaylistButton.setEnabled(true);
				bIsDeleteItems = true;
				if (v.getTag().toString().endsWith("left")) {
					ThumbnailAdapter.SetCheckTools(false);
					bIsLeft = true;
					PlayListItemsAdapter.g_isCheck = true;
					PlayListItemsAdapter.nCount = 1;
					m_PlCont.PlaylistNames.get(info.position).setChecked(true);
					m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));
				} else {
					bIsLeft = false;
					ThumbnailAdapter.nCount = 1;
					m_PlCont.m_LastSelectedItems.get(info.position).isChecked = true;
					m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
				}
			}
		}
	}

	/**
	 * Row 0 is a placeholder in the playlist lists, so menu actions on it are refused.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e) {
			return false;
		}
		if (info.position == 0)
			return false;
		else
			return super.onMenuItemSelected(featureId, item);

	}

	/**
	 * Songs get their own content and Server gets the server panel; the other tabs share one
	 * container holding the left and right lists.
	 */
	private void setupTab(final View view, final String tag, MusicTagTypes type) {
		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tag);

		switch (type) {
			case MusicTagTypes_Songs:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab2"));
				break;
			case MusicTagTypes_Playlists:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
				break;
			case MusicTagTypes_Albums:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
				break;
			case MusicTagTypes_Artists:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
				break;
			case MusicTagTypes_Genres:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
				break;
			case MusicTagTypes_Folders:
				setContent.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
				break;
			case ServerFiles:
				setContent.setContent(res.GetId(getBaseContext(), "idServer"));
				break;
			default:
				break;
		}
		mTabHost.addTab(setContent);

	}

	/**
	 * Fills m_aFiles with songs whose album matches the chosen one, ignoring case; an album name
	 * ending in "<unknown>" is matched as the empty string. m_aIndexAlbums must be a valid index
	 * into m_Albums. With no albums, the right list is cleared.
	 */
	private void SelectionAlbum() {
		m_aFiles.clear();
		if (m_Albums.size() > 0) {
			m_aIndexAlbumName = m_Albums.get(m_aIndexAlbums).getAlbumName();
			if (m_aIndexAlbumName.endsWith("<unknown>"))
				m_aIndexAlbumName = "";

			String m_tmp;
			for (int k = 0; k < m_AllFiles.size(); k++) {
				m_tmp = (m_AllFiles.get(k)).albumName;
				if (m_aIndexAlbumName.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(m_AllFiles.get(k));
				}
			}
			UpdateActiveListView();
			ThumbnailAdapter.m_isAlbum = true;
		} else {
			m_rightList.setAdapter(null);
		}

	}

	/**
	 * Same steps as SelectionAlbum, matching the artist at m_aIndexArtists.
	 */
	private void SelectionArtist() {
		m_aFiles.clear();
		if (m_Artist.size() > 0) {
			String mSelectArtist = m_Artist.get(m_aIndexArtists);
			if (mSelectArtist.endsWith("<unknown>"))
				mSelectArtist = "";
			String m_tmp;
			for (int k = 0; k < m_AllFiles.size(); k++) {
				m_tmp = (m_AllFiles.get(k)).artist;
				if (mSelectArtist.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(m_AllFiles.get(k));
				}
			}
			UpdateActiveListView();
		} else {
			m_rightList.setAdapter(null);
		}
	}

	/**
	 * Same matching for the genre at m_aIndexGengers.
	 */
	private void SelectionGenres() {
		m_aFiles.clear();
		if (m_Genres.size() > 0) {
			String mSelectGenres = m_Genres.get(m_aIndexGengers);
			if (mSelectGenres.endsWith("<unknown>"))
				mSelectGenres = "";
			String m_tmp;
			for (int k = 0; k < m_AllFiles.size(); k++) {
				m_tmp = (m_AllFiles.get(k)).genre;
				if (mSelectGenres.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(m_AllFiles.get(k));
				}
			}
			UpdateActiveListView();
		} else {
			m_rightList.setAdapter(null);
		}
	}

	/**
	 * The list's scroll state is saved and restored around the adapter swap, so a refresh keeps
	 * the position; with no songs, the current adapter stays.
	 */
	private void UpdateActiveListView() {
		if (m_aFiles.size() > 0 && m_rightList != null) {
			Parcelable state = m_rightList.onSaveInstanceState();
			ThumbnailAdapter ad = new ThumbnailAdapter(this, m_aFiles);
			if (ad != null)
				m_rightList.setAdapter(ad);
			m_rightList.onRestoreInstanceState(state);
		}
	}

	/**
	 * Add mode: check boxes appear and the shared button reads OK.
	 */
	private void OpenCreatePlayList() {
		ThumbnailAdapter.SetCheckTools(true);
		m_addPlaylistControl.setVisibility(View.VISIBLE);
		ThumbnailAdapter.mAddToPlaylistButton.setText(LocalLanguage.getValue("id_9", "OK"));
	}

	private void CloseCreatePlayList() {
		ThumbnailAdapter.SetCheckTools(false);
		m_addPlaylistControl.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds m_LastSelectedItems for the named playlist: the "Add Files" row, then one entry per
	 * stored path. Each path is matched to the first known song whose path starts with it. A path
	 * with no matching song becomes a bare entry named after its last segment, so
	 * "/sdcard/x/a.mp3" gives "a.mp3"; its duration is -10 when the file is missing or cannot be
	 * checked.
	 */
	private void SelectPlaylist(String SelectPlaListName) {
		LogManager.WriteText("Begin SelectPlaylist");
		int ItemCount = pfplayer.getWrapperObj().WrapperGetPlaylistItemsCount(SelectPlaListName);
		MediaItemsOptions opt = new MediaItemsOptions();
		opt.displayName = LocalLanguage.getValue("id_25", "Add Files");
		opt.isCreated = true;
		opt.isLooping = false;
		LogManager.WriteText("  start ---------");

		m_PlCont.m_LastSelectedItems.clear();
		m_PlCont.m_LastSelectedItems.add(opt);
		// An empty or negative count leaves only the placeholder.
		if (ItemCount <= 0) {
			LogManager.WriteText("  SelectPlaylist Item Count is Nuull" + ItemCount + "SelectPlaListName " + SelectPlaListName);
			m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
		} else {
			String[] ItemsName = new String[ItemCount];
			if (pfplayer.getWrapperObj().WrapperFillPlaylistItemsName(SelectPlaListName, ItemsName, ItemCount) >= 0) {
				boolean bIsHave;
				int j;
				for (int k = 0; k < ItemCount; k++) {
					bIsHave = false;
					for (j = 0; j < m_AllFiles.size(); j++) {
						if (m_AllFiles.get(j).fullPath.startsWith(ItemsName[k])) {
							if (m_PlCont.m_LastSelectedItems.indexOf(m_AllFiles.get(j)) < 0) {
								m_PlCont.m_LastSelectedItems.add(m_AllFiles.get(j));
							} else {
								MediaItemsOptions m_o = new MediaItemsOptions();
								m_o.isCreated = true;
								m_o.bmp = m_AllFiles.get(j).bmp;
								m_o.displayName = m_AllFiles.get(j).displayName;
								m_o.artist = m_AllFiles.get(j).artist;
								m_o.albumName = m_AllFiles.get(j).albumName;
								m_o.duration = m_AllFiles.get(j).duration;
								m_o.genre = m_AllFiles.get(j).genre;
								m_o.imagePath = m_AllFiles.get(j).imagePath;
								m_o.isLooping = m_AllFiles.get(j).isLooping;
								m_o.fullPath = m_AllFiles.get(j).fullPath;
								m_o.isChecked = false;
								m_PlCont.m_LastSelectedItems.add(m_o);
							}
							bIsHave = true;
							break;
						}
					}
					if (!bIsHave) {
						MediaItemsOptions opt1 = new MediaItemsOptions();
						opt1.fullPath = ItemsName[k];
						// A path whose only slash is at index 0, or that has no slash, keeps no
						// display name.
						if (opt1.fullPath.lastIndexOf("/") > 0)
							opt1.displayName = opt1.fullPath.substring(opt1.fullPath.lastIndexOf("/") + 1);

						File f;
						try {
							f = new File(opt1.fullPath);
							if (!f.exists()) {
								opt1.duration = -10;
							}
						}
						catch (Exception e) {
							opt1.duration = -10;
						}
						m_PlCont.m_LastSelectedItems.add(opt1);
						opt1.isCreated = true;
						opt1.isLooping = false;

					}
				}
				m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
				LogManager.WriteText("End SelectPlaylist");
			} else {
				ItemsName = null;
				LogManager.WriteText("  WrapperFillPlaylistItemsName is small from 0");
				m_rightList.setAdapter(null);
			}

		}

	}

	/**
	 * Hands the player the list to step through and the tapped position. Server files use
	 * m_ServerFiles and the Songs tab uses m_AllFiles; album, artist and genre use m_aFiles. A
	 * playlist copies its items after the placeholder into m_aFiles and lowers the position by
	 * one, so right row 3 becomes index 2.
	 */
	public void StartActivity(String filePath, int position) {
		if (isDLNA) {
			// m_isDVD tells the player the source: DLNA audio for a server file, local audio for a
			// local one.
			m_mediaState = MediaState.DLNA_AUDIO;
		} else {
			m_mediaState = MediaState.LOCAL_AUDIO;
		}
		Intent i = new Intent(this, ProDVD_SmartMobileAudioPlayer.class);
		if (!isDLNA) {

			if (m_ActiveTypeIndex == 0)
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_AllFiles;
			if (m_ActiveTypeIndex == 4) {
				position--;
				m_aFiles.clear();
				for (int k = 1; k < m_PlCont.m_LastSelectedItems.size(); k++) {
					m_aFiles.add(m_PlCont.m_LastSelectedItems.get(k));
				}
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;
			}
			if ((m_ActiveTypeIndex == 2) || (m_ActiveTypeIndex == 3) || (m_ActiveTypeIndex == 1)) {
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;
			}
			m_mediaState = MediaState.LOCAL_AUDIO;
		} else {
			ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_ServerFiles;
		}
		i.putExtra("m_path", filePath);
		i.putExtra("m_isDVD", m_mediaState);
		i.putExtra("GetCurrentRotation", getRequestedOrientation());

		LogManager.WriteText("position  === " + position + "m_ActiveTypeIndex + " + m_ActiveTypeIndex);

		i.putExtra("m_ActiveIndex", position);
		LogManager.WriteText("before Set Start Path=" + filePath);
		// The player receives the list and the file search through static fields set just before
		// it starts.
		ProDVD_SmartMobileAudioPlayer.m_LocalSearch = m_filFileSearch;
		startActivity(i);
		LogManager.WriteText("After set Start Path");
	}

	/**
	 * Kept in fields so the OK handler can read input; a duplicate name opens a new dialog that
	 * replaces both.
	 */
	AlertDialog.Builder alert;
	EditText input;

	/**
	 * Asks for a new playlist name, prefilled with ShowText. A name already in use, in any letter
	 * case and including the "Create Playlist" row, shows a toast and reopens the dialog with the
	 * typed text. Otherwise the playlist is selected and saved empty through the wrapper. The
	 * Songs tab then opens in add mode, so the OK button fills the new playlist.
	 */
	private void EditDialogShow(final String ShowText) {
		alert = new AlertDialog.Builder(this);
		alert.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		input = new EditText(this);
		input.setSingleLine();
		alert.setView(input);

		input.setText(ShowText);
		alert.setTitle(LocalLanguage.getValue("id_29", "New Playlist"));

		alert.setNeutralButton(LocalLanguage.getValue("id_9", "OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String playlistName = input.getText().toString();
				for (int k = 0; k < m_PlCont.PlaylistNames.size(); k++) {
					if (m_PlCont.PlaylistNames.get(k).getName().equalsIgnoreCase(playlistName)) {
						Toast.makeText(input.getContext(), LocalLanguage.getValue("id_27",
								"this name already used. Please, choose another name."), Toast.LENGTH_SHORT).show();
						EditDialogShow(playlistName);
						return;
					}
				}

				ItemsPlayList item = new ItemsPlayList();
				item.setName(playlistName);
				m_PlCont.PlaylistNames.add(item);
				m_PlCont.m_aIndexPlayList = m_PlCont.PlaylistNames.size() - 1;

				String[] files = new String[1];
				// A count of 0 saves the playlist with no items.
				pfplayer.getWrapperObj().WrapperSavePlaylist(playlistName, files, 0);
				m_PlCont.m_LastSelectedItems.clear();

				OpenCreatePlayList();
				mTabHost.setCurrentTab(0);
				dialog.dismiss();
			}
		});

		alert.setNegativeButton(LocalLanguage.getValue("id_28", "Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
		input.setFocusable(true);
	}

	/**
	 * All taps are ignored in delete mode. The server list, the server folder and file lists, and
	 * the local lists are told apart by their tags.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		if (bIsDeleteItems)
			return;
		if (arg0.getTag() == "SelectServer") {
			CloseServerListControl();
			// Picking a different server marks it unloaded and loads it again; isFirstSelected
			// stops ShowServerList from moving the selected server to the top from then on.
			if (DlnaServer.m_SelectedServerName != m_ServerOptions.ServerNames[position]) {
				DlnaServer.m_SelectedServerName = m_ServerOptions.ServerNames[position];
				dlna.setServerLoaded(false);
				StartLoadingServer();
				m_ServerOptions.isFirstSelected = true;
			}
		} else {
			if (isDLNA) {
				if (arg0.getTag() == "ServerFile") {
					if (m_ServerFiles.size() > 0) {
						StartActivity(m_ServerFiles.get(position).fullPath, position);
					}
				} else if (arg0.getTag() == "ServerFolder") {
					// A tap on the folder already highlighted starts no new listing.
					if (indexServerFolder != position)
						ServerFolderSelected(position);
				}
				return;
			}
			LogManager.WriteText("--------Tag Info -----" + arg0.getTag());
			// On the Songs tab, the position indexes m_AllFiles directly.
			if (m_ActiveTypeIndex == 0) {
				StartActivity(m_AllFiles.get(position).fullPath, position);
			} else if ((String) arg0.getTag() == "left") {
				if (m_ActiveTypeIndex == 4) {
					if (position == 0) {
						// Suggest the first free "My Playlist NNN" name for a new playlist
						for (int k = 1; k < 1000; k++) {
							// Numbers always have three digits: k = 7 gives "My Playlist 007" and
							// k = 42 gives "042". With 001 and 002 taken, the dialog offers 003;
							// if all 999 are taken, no dialog opens.
							String addText = LocalLanguage.getValue("id_30", "My Playlist") + " ";

							if (k < 10) {
								addText += "00" + k;
							} else if (k < 100) {
								addText += "0" + k;
							} else {
								addText += k;
							}
							boolean isTaken = false;
							for (int i = 0; i < m_PlCont.PlaylistNames.size(); i++) {
								if (m_PlCont.PlaylistNames.get(i).getName().equals(addText)) {
									isTaken = true;
									break;
								}
							}
							if (!isTaken) {
								EditDialogShow(addText);
								break;
							}
						}
						return;
					}
					// The selection index is set after SelectPlaylist has filled the right list.
					SelectPlaylist(m_PlCont.PlaylistNames.get(position).getName());
					m_PlCont.m_aIndexPlayList = position;
					((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
				} else if (m_ActiveTypeIndex == 3) {
					m_aIndexGengers = position;
					((TextItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(position);
					SelectionGenres();
				} else if (m_ActiveTypeIndex == 2) {
					m_aIndexArtists = position;
					((TextItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(position);
					SelectionArtist();
				} else if (m_ActiveTypeIndex == 1) {
					// Tapping the album already chosen does nothing.
					if (m_aIndexAlbums != position) {
						m_aIndexAlbums = position;
						((AlbumsAdapter) m_leftList.getAdapter()).setPosition(m_aIndexAlbums);
						SelectionAlbum();
					}
				}
			} else if ((String) arg0.getTag() == "right") {
				if (m_ActiveTypeIndex == 4) {
					// The "Add Files" row opens the Songs tab in add mode for the playlist in
					// view.
					if (position == 0) {
						mTabHost.setCurrentTab(0);
						OpenCreatePlayList();
					} else {
						StartActivity(m_PlCont.m_LastSelectedItems.get(position).fullPath, position);
					}
				} else if ((m_ActiveTypeIndex == 1) || (m_ActiveTypeIndex == 3) || (m_ActiveTypeIndex == 2)) {
					StartActivity(m_aFiles.get(position).fullPath, position);
				}
			}
		}
	}

	/**
	 * Type 1, sent by UpdateServerFiles, redraws the server files; any other type rebuilds the
	 * active local tab. The wait dialog closes once any song exists. Local updates are skipped in
	 * the server view and in delete mode, so checks are not lost.
	 */
	@Override
	public void UpdateFileManager(int type) {
		if (m_prDialog != null && m_prDialog.isShowing()) {
			if (m_AllFiles.size() > 0) {
				m_prDialog.dismiss();

			}
		}
		if (isDLNA && type == 0)
			return;

		if (type == 1) {
			ServerUpdateActiveFolder();
			return;
		}
		if (bIsLeft || bIsDeleteItems)
			return;

		if (m_ActiveTypeIndex == 0) {
			// The first visible row is kept, so a refresh does not scroll back to the top.
			int currentPosition = m_songsList.getFirstVisiblePosition();
			m_adapter = new ThumbnailAdapter(this, m_AllFiles);

			if (m_songsList != null)
				m_songsList.setAdapter(m_adapter);
			m_songsList.setSelection(currentPosition);

		} else if (m_ActiveTypeIndex == 1) {
			if (m_Albums.size() > 0) {
				LogManager.WriteText("TEst1");
				// The first visit picks album 0. After that, the album is found again by name,
				// since albums added by the search can shift its index.
				if (m_aIndexAlbumName == "NULL") {
					m_aIndexAlbumName = m_Albums.get(0).getAlbumName();
					m_aIndexAlbums = 0;
				}
				LogManager.WriteText("TEst2 ");
				for (int k = 0; k < m_Albums.size(); k++) {
					if ((m_Albums.get(k).getAlbumName() == m_aIndexAlbumName)
							|| (m_Albums.get(k).getAlbumName().equals(m_aIndexAlbumName))) {
						m_aIndexAlbums = k;
						break;
					}
				}
				LogManager.WriteText("TEst 3 ");

				LogManager.WriteText("Size is " + m_Albums.size());
				AlbumsAdapter m_a = new AlbumsAdapter(this, m_Albums);
				Parcelable state = m_leftList.onSaveInstanceState();
				m_leftList.setAdapter(m_a);
				m_a.setPosition(m_aIndexAlbums);
				m_leftList.onRestoreInstanceState(state);
				SelectionAlbum();
			} else {
				LogManager.WriteText("Album Size is Null");
			}
		} else if (m_ActiveTypeIndex == 2) {
			if (m_Artist.size() > 0) {
				// The name is read before the sort moves it: with [beta, Alpha] and index 0 the
				// name is "beta", which sorts to [Alpha, beta], and the search below finds 1.
				String txt = "";
				if (m_aIndexArtists >= 0) {
					txt = m_Artist.get(m_aIndexArtists);
				}
				// The lock is on the list object, so it keeps out only code that also locks that
				// object. Exceptions from the sort are dropped and the list is used as it stands.
				try {
					synchronized (m_Artist) {
						// Sorted in the order the search below compares in.
						Collections.sort(m_Artist, String.CASE_INSENSITIVE_ORDER);
					}
				}
				catch (java.lang.ArrayIndexOutOfBoundsException e) {
				}
				catch (java.lang.Exception e) {
				}

				// The selected name is found again after sorting.
				if (m_aIndexArtists >= 0)
					m_aIndexArtists = Collections.binarySearch(m_Artist, txt, new Comparator<String>() {
						@Override
						public int compare(String object1, String object2) {
							if (object1 == null || object1.trim() == "")
								return -1;
							else
								return object1.compareToIgnoreCase(object2);
						}
					});
				else
					m_aIndexArtists = 0;
				// The adapter is built from an array copy of the sorted names.
				TextItemsAdapter m_a = new TextItemsAdapter(this, m_Artist.toArray());
				Parcelable state = m_leftList.onSaveInstanceState();
				m_leftList.setAdapter(m_a);
				m_a.setSelectedChanged(m_aIndexArtists);
				m_leftList.onRestoreInstanceState(state);
				SelectionArtist();
			}

		} else if (m_ActiveTypeIndex == 3) {

			// Same steps as for artists, applied to the genre list.
			if (m_Genres.size() > 0) {
				String txt = "";
				if (m_aIndexGengers >= 0) {
					txt = m_Genres.get(m_aIndexGengers);
				}
				try {
					synchronized (m_Genres) {
						Collections.sort(m_Genres, String.CASE_INSENSITIVE_ORDER);
					}
				}
				catch (java.lang.ArrayIndexOutOfBoundsException e) {
				}
				catch (java.lang.Exception e) {
				}
				if (m_aIndexGengers >= 0)
					m_aIndexGengers = Collections.binarySearch(m_Genres, txt, new Comparator<String>() {
						@Override
						public int compare(String object1, String object2) {
							if (object1 == null || object1.trim() == "")
								return -1;
							else
								return object1.compareToIgnoreCase(object2);
						}
					});
				else
					m_aIndexGengers = 0;
				TextItemsAdapter m_a = new TextItemsAdapter(this, m_Genres.toArray());
				Parcelable state = m_leftList.onSaveInstanceState();
				m_leftList.setAdapter(m_a);
				m_a.setSelectedChanged(m_aIndexGengers);
				m_leftList.onRestoreInstanceState(state);
				SelectionGenres();
			}
		}
	}

	/**
	 * Called by the file search when it ends; type 0 shows a toast.
	 */
	@Override
	public void SearchFileManagerFinish(int type) {
		if (m_prDialog != null && m_prDialog.isShowing()) {
			m_prDialog.dismiss();
		}

		if (type == 0)
			Toast.makeText(this, LocalLanguage.getValue("id_18", "Search completed."), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the lists for the chosen tab, found by comparing tabId with the localized labels.
	 * In delete mode every tab change is turned back to the playlist tab, so the checks stay in
	 * view.
	 */
	@Override
	public void onTabChanged(String tabId) {
		LogManager.WriteText("  ---!" + tabId);
		if (bIsDeleteItems) {
			mTabHost.setCurrentTab(4);
			return;
		}
		m_leftList.setAdapter(null);
		m_rightList.setAdapter(null);

		ThumbnailAdapter.b_AddFiles = false;
		if (tabId.equals(LocalLanguage.getValue("id_20", "Song"))) {
			if (!songImage.isSelected()) {
				lastSelectedView.setSelected(false);
				songImage.setSelected(true);
				lastSelectedView = songImage;
			}
			m_ActiveTypeIndex = 0;
			m_activeTab = MusicTagTypes.MusicTagTypes_Songs;
			if (m_AllFiles.size() != 0) {
				UpdateFileManager(0);
			}

		} else if (tabId.equals(LocalLanguage.getValue("id_24", "Playlist"))) {

			// The playlist tab is refused while songs are checked in add mode, and the tab the
			// user came from is shown again.
			if (ThumbnailAdapter.IsChecked()) {
				mTabHost.setCurrentTab(m_ActiveTypeIndex);
				return;
			} else {
				if (!playlistImage.isSelected()) {
					lastSelectedView.setSelected(false);
					playlistImage.setSelected(true);
					lastSelectedView = playlistImage;
				}

				ThumbnailAdapter.b_AddFiles = true;
				m_ActiveTypeIndex = 4;
				m_activeTab = MusicTagTypes.MusicTagTypes_Playlists;
				// Playlists are read from the wrapper once. A negative count leaves m_PlCont null,
				// so the next visit tries again. A count of 0 keeps only the "Create Playlist"
				// row, with nothing selected.
				if (m_PlCont == null) {
					int playlistCount = pfplayer.getWrapperObj().WrapperGetPlaylistsCount();
					if (playlistCount < 0) {
						m_leftList.setAdapter(null);
						LogManager.WriteText("Error getting Playloist count" + playlistCount);
						return;
					}
					m_PlCont = new PlaylistOptions();
					m_PlCont.m_LastSelectedItems = new ArrayList<MediaItemsOptions>();

					if (playlistCount == 0) {

						m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();

						ItemsPlayList m_item = new ItemsPlayList();
						m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));
						m_PlCont.PlaylistNames.add(m_item);

						m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));
						return;
					}

					String[] playlistsNames = new String[playlistCount];
					pfplayer.getWrapperObj().WrapperFillPlaylistsName(playlistsNames, playlistCount);

					// Sorted in plain string order, where upper case comes before lower case: [b,
					// A, a] becomes [A, a, b].
					Arrays.sort(playlistsNames);
					m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();

					ItemsPlayList m_item = new ItemsPlayList();
					m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));
					m_PlCont.PlaylistNames.add(m_item);

					ItemsPlayList m_item1;
					for (int k = 0; k < playlistCount; k++) {
						m_item1 = new ItemsPlayList();
						m_item1.setName(playlistsNames[k]);
						LogManager.WriteText("----------------------" + m_item1.getName() + "------------");
						m_PlCont.PlaylistNames.add(m_item1);
					}

					// The first real playlist, at row 1 after the placeholder, is selected and its
					// items loaded.
					m_PlCont.m_aIndexPlayList = 1;
					SelectPlaylist(m_PlCont.PlaylistNames.get(1).getName());
				}
				m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));
				if (m_PlCont.m_LastSelectedItems.size() == 0)
					m_rightList.setAdapter(null);
				else
					m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
				if (m_PlCont.m_aIndexPlayList >= 0)
					((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
			}
		} else if (tabId.equals(LocalLanguage.getValue("id_21", "Album"))) {
			m_ActiveTypeIndex = 1;
			m_activeTab = MusicTagTypes.MusicTagTypes_Albums;
			UpdateFileManager(0);
			LogManager.WriteText("End Add Album");
		} else if (tabId.equals(LocalLanguage.getValue("id_22", "Artist"))) {
			m_ActiveTypeIndex = 2;
			m_activeTab = MusicTagTypes.MusicTagTypes_Artists;
			UpdateFileManager(0);
		} else if (tabId.equals(LocalLanguage.getValue("id_23", "Genre"))) {
			m_ActiveTypeIndex = 3;
			m_activeTab = MusicTagTypes.MusicTagTypes_Genres;
			UpdateFileManager(0);
		} else {
			if (tabId.equals(LocalLanguage.getValue("id_17", "Server"))) {
				m_activeTab = MusicTagTypes.ServerFiles;
				// Shown under the path lock, since the download thread adds to m_ServerFiles.
				synchronized (m_dlna_path) {
					if (m_ServerFiles != null && m_ServerFiles.size() > 0) {
						ThumbnailAdapter ad = new ThumbnailAdapter(this, m_ServerFiles);
						Parcelable state = m_ServerFileView.onSaveInstanceState();
						if (ad != null)
							m_ServerFileView.setAdapter(ad);
						m_ServerFileView.onRestoreInstanceState(state);
						ThumbnailAdapter.m_isAlbum = true;

					}
				}
			}
			LogManager.WriteText("  ---" + m_AllFiles.size());
		}
	}

	/**
	 * Paging buffers for the server listing, sized by SearchFromServer to the folder's child
	 * count. They hold names, ids (used as file paths), keys (1 marks a folder), exts (1 marks a
	 * listed file) and durs (durations).
	 */
	String values[];
	String IDS[] = null;
	/**
	 * startIndex is the next child to fetch; errorCode is the count the last fetch returned, or a
	 * negative error.
	 */
	int startIndex = 0;
	int errorCode = -1;
	int m_childCount = 0;
	/**
	 * Listing state, read and set under m_dlna_path: 20 while a listing runs, -3 once
	 * ExitFromDownloadFiles asks it to stop, and 0 when it has stopped or ended.
	 */
	int NeedExit = 0;
	/**
	 * Set once the folder being listed shows a subfolder.
	 */
	boolean b_isFolderHas = false;
	Thread mServerDownloadThread;

	/**
	 * Fetches the next page of children from startIndex, files folders into serverFolderList and
	 * files into m_ServerFiles, then asks the UI to redraw; it returns true after a page that
	 * arrived. On a stop request it gives up and, on a first listing, drops the last path step. On
	 * a fetch error it rolls the path back one step and sets serverFolderExit. With 25 children
	 * and pages of 10, successive calls fill 0–9, 10–19 and 20–24.
	 */
	private boolean FullChildItems() {
		errorCode = pfplayer.getWrapperObj().WrapperDLNAGetCurrentDirNextChildItems(values, IDS, keys, durs, exts, startIndex, m_childCount);
		if (errorCode >= 0) {
			synchronized (m_dlna_path) {
				if (NeedExit == -3) {
					if (indexServerFolder == 0) {
						indexServerFolder = -1;
						if (m_dlna_path.size() > 1) {
							m_dlna_path.remove(m_dlna_path.size() - 1);
						}
					}
					NeedExit = 0;
					return false;
				}
				// The page's folders and files are added under the same lock the screen reads them
				// under, so it never sorts or lists them while they change.
				for (int k = startIndex; k < startIndex + errorCode; k++) {
					if (keys[k] == 1) {
						// The first folder seen replaces the old folder list and its highlight, so
						// a folder with no subfolders leaves its parent's list on screen.
						if (!b_isFolderHas) {
							b_isFolderHas = true;
							indexServerFolder = -1;
							serverFolderList.clear();
							LogManager.WriteText("Clear Folder List");
						}
						// At the root, "Video" and "Photo" are skipped on every server, and
						// "Music" only on a SmartHub server.
						if (m_dlna_path.size() == 1 && ((dlna.isSmartHub() && values[k].equals("Music")) || values[k].equals("Video") || values[k].equals("Photo"))){
							// these top-level folders are not listed
						} else if (serverFolderList.indexOf(values[k]) < 0){
							serverFolderList.add(values[k]);
						}
					} else if (exts[k] == 1) {
						MediaItemsOptions m_opOptions = new MediaItemsOptions();
						m_opOptions.fullPath = IDS[k];
						m_opOptions.displayName = values[k];
						m_opOptions.duration = durs[k];
						m_opOptions.isCreated = true;
						m_ServerFiles.add(m_opOptions);
					}
				}
			}
			m_handle.sendEmptyMessage(0x0014);
			startIndex = startIndex + errorCode;
			return true;
		} else {
			serverFolderExit = -1;
			LogManager.WriteText("Error WrapperDLNAGetCurrentDirNextChildItems");
			synchronized (m_dlna_path) {
				if (m_dlna_path.size() > 1) {
					m_dlna_path.remove(m_dlna_path.size() - 1);
				}
			}
			m_handle.sendEmptyMessage(0x0014);
		}
		synchronized (m_dlna_path) {
			NeedExit = 0;
		}
		return false;
	}

	int keys[];
	long durs[];
	int exts[];

	/**
	 * Lists the folder at m_dlna_path and is started on the UI thread through message 0x13. A
	 * count of 0 or less is taken as an empty folder: the path goes back one step and
	 * serverFolderExit records it. Otherwise the buffers are sized to the count, the first page is
	 * read here and the rest on mServerDownloadThread.
	 */
	public void SearchFromServer() {
		if (m_dlna_path.size() <= 0)
			return;
		m_ServerFiles.clear();
		LogManager.WriteText("Begin -- SearchFromServer-----" + m_dlna_path);
		int count = pfplayer.getWrapperObj().WrapperDLNAGetDirectoryChildItemsCount(m_dlna_path.toArray(), m_dlna_path.size());
		if (count <= 0) {
			serverFolderExit = -1;
			if (m_dlna_path.size() > 1) {
				m_dlna_path.remove(m_dlna_path.size() - 1);
			}
			LogManager.WriteText("Error" + count);
			m_handle.sendEmptyMessage(0x0014);
			synchronized (m_dlna_path) {
				NeedExit = 0;
			}
			m_ServerLoading_bar.setVisibility(View.GONE);
			return;
		}
		LogManager.WriteText("$$$$$$$$$$$$$$$$$  Child Item Count = " + count);
		b_isFolderHas = false;
		keys = new int[count];
		values = null;
		IDS = null;
		values = new String[count];
		IDS = new String[count];
		exts = new int[count];
		durs = new long[count];
		startIndex = 0;
		errorCode = -1;
		m_childCount = count;
		// When the first page fails or is stopped, count -1 and errorCode 0 make the test below
		// false, so no thread starts.
		if (!FullChildItems()) {
			count = -1;
			errorCode = 0;
		}

		// Remaining items are fetched in the background
		if (errorCode < count) {
			mServerDownloadThread = new Thread() {
				@Override
				public void run() {
					while (startIndex < m_childCount) {
						if (!FullChildItems()) {
							break;
						}
					}
					// A folder with no subfolders is shown by rolling the path back to its parent
					// and setting serverFolderExit; its files stay in m_ServerFiles.
					if (!b_isFolderHas) {
						serverFolderExit = -1;
						synchronized (m_dlna_path) {
							if (m_dlna_path.size() > 1) {
								m_dlna_path.remove(m_dlna_path.size() - 1);
							}
						}
						m_handle.sendEmptyMessage(0x0014);
					}
					synchronized (m_dlna_path) {
						NeedExit = 0;
					}
					// 0x15 hides the loading bar on the UI thread.
					m_handle.sendEmptyMessage(0x0015);
				};
			};
			mServerDownloadThread.start();
		} else {
			if (!b_isFolderHas) {
				serverFolderExit = -1;
				if (m_dlna_path.size() > 1) {
					m_dlna_path.remove(m_dlna_path.size() - 1);
				}
				m_handle.sendEmptyMessage(0x0014);
			}
			synchronized (m_dlna_path) {
				NeedExit = 0;
			}
			m_ServerLoading_bar.setVisibility(View.GONE);
		}
		LogManager.WriteText("-----END FUNCTION-----");
	}

	/**
	 * Subfolders of the last listed folder that had any; indexServerFolder points into this list
	 * after sorting.
	 */
	ArrayList<String> serverFolderList;

	/**
	 * Sorts the folder names with FolderComparable and shows them, highlighting indexServerFolder
	 * when it is set. Reached under the path lock through message 0x14.
	 */
	private void ServerFolderUpdater() {
		if (serverFolderList == null)
			return;
		if (serverFolderList.size() <= 0) {
			m_ServerFolderView.setAdapter(null);
		}
		LogManager.WriteText("Begin ServerFolderUpdater " + serverFolderList.size());
		String[] m_items;
		m_items = new String[serverFolderList.size()];

		Collections.sort(serverFolderList, new FolderComparable());
		for (int k = 0; k < serverFolderList.size(); k++) {
			m_items[k] = serverFolderList.get(k);
		}
		ListItemAdapter m_a = new ListItemAdapter(this, m_items, false);
		m_ServerFolderView.setAdapter(m_a);
		if (indexServerFolder != -1) {
			m_a.setPosition(indexServerFolder);
			m_ServerFolderView.setSelection(indexServerFolder);
		}
		LogManager.WriteText("End ServerFolderUpdater ");
	}

	/**
	 * Shows one "empty" row when the folder has no files.
	 */
	private void ServerUpdateActiveFolder() {
		if (m_ServerFiles == null)
			return;
		LogManager.WriteText("ServerUpdateActiveFolder");
		if (m_ServerFiles.size() <= 0) {
			m_ServerFileView.setAdapter(new TextItemsAdapter(this,
					new String[] { LocalLanguage.getValue("id_70", "empty") }));
			return;
		}
		ThumbnailAdapter ad = new ThumbnailAdapter(this, m_ServerFiles);
		Parcelable state = m_ServerFileView.onSaveInstanceState();
		if (ad != null)
			m_ServerFileView.setAdapter(ad);
		m_ServerFileView.onRestoreInstanceState(state);
		ThumbnailAdapter.m_isAlbum = true;
	}

	/**
	 * Joins the path after the root: ["/"] gives "/", and ["/", "Music", "Rock"] gives
	 * "/Music/Rock".
	 */
	String GetDLNAPath() {
		String str = "";
		if (m_dlna_path.size() == 1) {
			str = "/";
		}
		for (int k = 1; k < m_dlna_path.size(); k++) {
			str += "/" + m_dlna_path.get(k);
		}
		LogManager.WriteText("Size =" + m_dlna_path.size() + "  Path =" + str);
		return str;
	}

	// Asks the running download to stop and waits until it has done so
	private void ExitFromDownloadFiles() {
		// Only a listing marked as running (20) is waited for. The wait runs on the caller's
		// thread, which is the UI thread in every shown call, polling every 100 ms.
		if (NeedExit == 20) {
			// Set under the lock the download thread ends under, so a download that ends meanwhile
			// is not waited for without end.
			synchronized (m_dlna_path) {
				if (NeedExit == 20)
					NeedExit = -3;
			}
			// The loop ends when FullChildItems sees -3 and sets 0, or when the listing ends and
			// sets 0.
			while (true) {
				if (NeedExit != -3)
					break;
				synchronized (m_dlna_path) {
					if (NeedExit != -3)
						break;
				}
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The thread may still roll the path back after it lets go, so it is waited for
			// before the caller changes the path.
			try {
				if (mServerDownloadThread != null)
					mServerDownloadThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a listing of m_dlna_path: waits 150 ms, stops any listing in progress, marks the new
	 * one as running and queues message 0x13. Each way out of SearchFromServer and its thread sets
	 * NeedExit back to 0.
	 */
	void initServerSearch() {
		try {
			Thread.sleep(150);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		ExitFromDownloadFiles();
		serverFolderExit = 0;
		NeedExit = 20;
		m_ServerLoading_bar.setVisibility(View.VISIBLE);
		m_handle.sendEmptyMessage(0x0013);
	}

	/**
	 * Redraws folders and files after a page or a rollback, and sets the path title. When
	 * serverFolderExit is -1, the highlighted folder had no subfolders and the path was rolled
	 * back, so the title adds that folder's name. Path ["/", "Music"] with "Jazz" shows
	 * "/Music/Jazz"; at the root, "//Jazz" is trimmed to "/Jazz".
	 */
	private void UpdateServerFiles() {
		ServerFolderUpdater();
		UpdateFileManager(1);
		if (serverFolderList == null || indexServerFolder < 0 || serverFolderList.size() == 0
				|| serverFolderList.size() <= indexServerFolder) {
			// keysEnable is set again on every way out, so the refresh and back buttons work after
			// each redraw.
			keysEnable.set(true);

			return;
		}
		LogManager.WriteText("m_dlna_path  = " + m_dlna_path);
		String txt;
		if (serverFolderExit == -1) {
			txt = GetDLNAPath() + "/" + serverFolderList.get(indexServerFolder);
			if (txt.startsWith("//")) {
				txt = txt.substring(1);
			}
		} else {
			txt = GetDLNAPath();
		}
		txt = LogManager.KeepingPath(txt, txt.substring(txt.lastIndexOf("/")));
		pathTitle.setText(txt);
		keysEnable.set(true);
	}

	/**
	 * Back and search are tracked on press so that onKeyUp acts on release: back closes the
	 * screen, and search is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking())
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Source passed to the player, set in StartActivity.
	 */
	int m_mediaState = MediaState.LOCAL_AUDIO;
	/**
	 * Delete mode and its side: bIsLeft is true when playlists are checked and false when items of
	 * one playlist are. While bIsDeleteItems is set, taps, tab changes and local updates are held
	 * off.
	 */
	boolean bIsLeft = false;
	boolean bIsDeleteItems = false;

	/**
	 * Moves through the server tree: a position enters that folder, and -1 goes back. Going back
	 * drops a path step only when serverFolderExit is 0. When it is -1, the path was already
	 * rolled back to the parent of a folder without subfolders, so only the marker is cleared. A
	 * path without the root "/" is refused.
	 */
	public void ServerFolderSelected(int position) {
		CloseServerListControl();
		ExitFromDownloadFiles();


		if (m_dlna_path.lastIndexOf("/") < 0) {
			LogManager.WriteText(" inCorrect Path ");
		} else {

			if (position >= 0) {
				m_dlna_path.add(serverFolderList.get(position));
			} else if (serverFolderExit == 0) {
				if (1 < m_dlna_path.size())
					m_dlna_path.remove(m_dlna_path.size() - 1);
			} else {
				serverFolderExit = 0;
			}

			indexServerFolder = position;
			initServerSearch();

		}

	}

	/**
	 * Blocks repeated refresh and back presses: compareAndSet turns it off on a press, and
	 * UpdateServerFiles turns it back on after the redraw.
	 */
	private AtomicBoolean keysEnable = new AtomicBoolean(true);

	/**
	 * Dispatches on the clicked view's resource entry name. The exit icon always works; every
	 * other click is ignored in delete mode.
	 */
	@Override
	public void onClick(View v) {
		String currentId = this.getResources().getResourceEntryName(v.getId());
		if (currentId.equals("ProDVD_MusicExit")) {
			finish();
		} else if (!bIsDeleteItems) {
			// Server icon, ignored while songs are checked. In the server view it toggles the
			// server list. From the device view, and only while the server list is hidden, it
			// switches to the server view. If no server is loaded and none is found at once,
			// browsing starts at the root and the cannot-connect box shows; otherwise the local
			// search is locked.
			if (currentId.equals("oddImage")) {
				if (!ThumbnailAdapter.IsChecked()) {
					if (isDLNA) {
						ShowServerList();
					} else {
						navigationLinear.setVisibility(View.GONE);
						findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.VISIBLE);
						serverIcon.setSelected(true);
						deviceIcon.setSelected(false);
						dlna.StartIndexingTimer();
						if (m_ServerListLayout.getVisibility() != View.VISIBLE) {
							if (!dlna.isServerLoaded() && !dlna.getServerNames(0)) {
								m_dlna_path.clear();
								m_dlna_path.add("/");
								initServerSearch();
								m_handle.sendEmptyMessage(0x0000);
								openServerControls();
							}else{
								m_filFileSearch.TryLock();
								openServerControls();
							}

						}
					}
				}
			} else {
				// Refresh, only in the server view: it needs checkWiFiNetworkAndDlnaServersCount
				// to pass and keysEnable to be free. It empties both server lists and posts 0x17
				// after 200 ms, while the tap animation plays.
				if (currentId.equals("currentFolderRefresh")) {
					if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
						if (keysEnable.compareAndSet(true, false)) {
							if (!isDLNA) {
								return;
							}
							ExitFromDownloadFiles();
							dlna.StartIndexingTimer();
							if (m_dlna_path.lastIndexOf("/") < 0) {
								LogManager.WriteText(" inCorrect Path ");
							} else {
								m_ServerFileView.setAdapter(null);
								m_ServerFolderView.setAdapter(null);
								v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(),
										"clicked_anim")));
								v.postDelayed(new Runnable() {

									@Override
									public void run() {
										m_handle.sendEmptyMessage(0x0017);
									}
								}, 200);
							}
						}
					}
				}

				// Device icon: switches to the local view if it is not already shown, unlocks the
				// local search, starts that search the first time and returns to the last local
				// tab.
				if (currentId.equals("deviceImage")) {
					CloseServerListControl();
					if (navigationLinear.getVisibility() != View.VISIBLE) {
						findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.GONE);
						navigationLinear.setVisibility(View.VISIBLE);
						deviceIcon.setSelected(true);
						serverIcon.setSelected(false);
						m_filFileSearch.TryUnLock();
						isDLNA = false;
						getLocalLoaded();
						mTabHost.setCurrentTab(m_ActiveTypeIndex);
						lastSelectedView.setSelected(true);
					}
				} else if (isDLNA && currentId.equals("ProDVD_ServerImagePreviuse")) {
					if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
						if (keysEnable.compareAndSet(true, false)) {

							v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
							ServerFolderSelected(-1);
						}
					}
				} else {
					if (currentId.equals("serverName")) {
						if (!isDLNA) {
							return;
						}
						v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
						ShowServerList();
					}

					// Category icons switch tabs in the local view; the playlist icon is refused
					// while songs are checked, as onTabChanged also does.
					if (!isDLNA && v.getId() != lastSelectedView.getId()) {
						v.setSelected(true);
						if (currentId.equals("musicNamesContent")) {
							mTabHost.setCurrentTab(0);
						} else if (currentId.equals("albumContent")) {
							mTabHost.setCurrentTab(1);
						} else if (currentId.equals("artistContent")) {
							mTabHost.setCurrentTab(2);
						} else if (currentId.equals("genreContent")) {
							mTabHost.setCurrentTab(3);
						} else if (currentId.equals("playlistContent")) {
							if (ThumbnailAdapter.IsChecked() == true) {
								v.setSelected(false);
								return;
							} else {
								mTabHost.setCurrentTab(4);
							}
						}
						lastSelectedView.setSelected(false);
						lastSelectedView = v;
					}
				}
			}
		}
	}

	/**
	 * The indexing timer runs only while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dlna.StartIndexingTimer();
	}
	@Override
	protected void onPause() {
		super.onPause();
		dlna.stopTimer();

	}
	/**
	 * Unbinds drawables and clears click listeners on the icons and background views; called from
	 * onDestroy before the view fields are dropped.
	 */
	private void clearImages(){
		res.unbindDrawables(deviceIcon);
		deviceIcon.setOnClickListener(null);
		deviceIcon = null;
		res.unbindDrawables(serverIcon);
		serverIcon.setOnClickListener(null);
		serverIcon = null;
		lastSelectedView = null;
		res.unbindDrawables(songImage);
		songImage.setOnClickListener(null);
		playlistImage.setOnClickListener(null);
		res.unbindDrawables(playlistImage);

		playlistImage = null;
		songImage = null;
		ImageView img = (ImageView) findViewById(res.GetId(getBaseContext(), "albumContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "artistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "genreContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		img = (ImageView) findViewById(res.GetId(getBaseContext(), "playlistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "top_Title")));

		findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")).getBackground().setCallback(null);
		findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")).setBackgroundDrawable(null);

		findViewById(res.GetId(getBaseContext(), "centerContent")).getBackground().setCallback(null);
		findViewById(res.GetId(getBaseContext(), "centerContent")).setBackgroundDrawable(null);
		if (m_ServerListLayout != null) {
			m_ServerListLayout.getBackground().setCallback(null);
			m_ServerListLayout.setBackgroundDrawable(null);
		}
	}

	/**
	 * Teardown order: stop DLNA and any server listing, then ask the file search to stop and wait
	 * up to 50 × 100 ms = 5 s for it. After that the player wrapper is shut down, and only then
	 * are the lists and views cleared and dropped.
	 */
	@Override
	protected void onDestroy() {

		dlna.destroy();
		if (NeedExit == 20) {
			ExitFromDownloadFiles();
			try {
				Thread.sleep(300);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		clearImages();
		keys = null;
		values = null;
		exts = null;
		durs = null;
		IDS = null;
		mServerDownloadThread = null;
		// k caps the wait for the file search at 50 polls.
		int k = 50;
		m_filFileSearch.NeedExit();
		if (isDLNA) {
			m_filFileSearch.TryUnLock();
		}
		while (true) {
			if (!m_filFileSearch.m_DownloadFinish && k > 0) {
				k--;
				LogManager.WriteText("Weit-------------");
				try {
					Thread.sleep(100);
				}
				catch (Exception e) {
				}
			} else {
				break;
			}
		}
		try {
			m_filFileSearch.notifyAll();
		}
		catch (Exception e) {
		}
		LogManager.WriteText("@@@@@@@@@@@@@@ Before WrapperDestroy");
		pfplayer.getWrapperObj().WrapperDestroy();
		LogManager.WriteText("@@@@@@@@@@@@@@ After WrapperDestroy");

		m_filFileSearch.Destroy();

		m_filFileSearch = null;

		for (k = 0; k < m_Albums.size(); k++) {
			try {
				m_Albums.get(k).finalize();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		for (k = 0; k < m_AllFiles.size(); k++) {
			try {
				m_AllFiles.get(k).finalize();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}

		ThumbnailAdapter.clearHeaderItems();
		if (ThumbnailAdapter.m_ImageBMP != null) {
			ThumbnailAdapter.m_ImageBMP.recycle();
			ThumbnailAdapter.m_ImageBMP = null;
		}

		Collections.fill(m_Artist, null);
		m_Artist.clear();
		Collections.fill(m_Genres, null);
		m_Genres.clear();
		Collections.fill(m_FolderList, null);
		m_FolderList.clear();
		Collections.fill(m_ActivePlayList, null);
		m_ActivePlayList.clear();
		Collections.fill(m_dlna_path, null);
		m_dlna_path.clear();
		Collections.fill(serverFolderList, null);
		serverFolderList.clear();
		m_AllFiles.clear();
		m_Albums.clear();
		m_ServerFiles.clear();

		m_AllFiles = null;
		m_Albums = null;
		m_Artist = null;
		m_Genres = null;
		ProDVD_FileSearch.Image_opts.inTempStorage = null;

		if (m_PlCont != null) {
			if (m_PlCont.PlaylistNames != null) {
				m_PlCont.PlaylistNames.clear();
				m_PlCont.PlaylistNames = null;
			}
			if (m_PlCont.m_LastSelectedItems != null) {
				m_PlCont.m_LastSelectedItems.clear();
				m_PlCont.m_LastSelectedItems = null;
			}
			m_PlCont.LastPlaylistName = null;
			m_PlCont = null;
		}

		m_songsList.removeAllViewsInLayout();
		m_songsList.setAdapter(null);
		m_songsList.destroyDrawingCache();
		m_songsList = null;

		m_leftList.removeAllViewsInLayout();
		m_leftList.setAdapter(null);
		m_leftList.destroyDrawingCache();
		m_leftList = null;

		m_rightList.removeAllViewsInLayout();
		m_rightList.setAdapter(null);
		m_rightList.destroyDrawingCache();
		m_rightList = null;

		m_ServerFolderView.removeAllViewsInLayout();
		m_ServerFolderView.setAdapter(null);
		m_ServerFolderView = null;

		m_ServerFileView.removeAllViewsInLayout();
		m_ServerFileView.setAdapter(null);
		m_ServerFileView = null;

		m_ServerLists.removeAllViewsInLayout();
		m_ServerLists.setAdapter(null);
		m_ServerLists.destroyDrawingCache();
		m_ServerLists = null;

		pathTitle.setText(null);
		pathTitle = null;
		m_prDialog = null;

		m_aIndexAlbumName = null;
		m_FolderList = null;
		m_ActivePlayList = null;
		serverFolderList = null;
		m_aFiles = null;
		m_ServerFiles = null;
		m_dlna_path = null;
		m_activeTab = null;
		m_addPlaylistControl = null;
		m_ServerName.setText(null);
		m_ServerName = null;
		m_filFileSearch = null;

		m_ServerListLayout = null;

		mTabHost.clearAllTabs();

		input = null;
		alert = null;

		m_ServerOptions.ServerNames = null;
		m_ServerOptions = null;
		m_handle = null;
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")));
		getResources().flushLayoutCache();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Highlighted row of serverFolderList, or -1; the value 0 marks a first listing in
	 * FullChildItems.
	 */
	int indexServerFolder = -1;
	/**
	 * Set to -1 once a listing has rolled the path back one step (no subfolders, an empty folder
	 * or an error); ServerFolderSelected and initServerSearch reset it to 0.
	 */
	int serverFolderExit = 0;

	/**
	 * Builds the members URI of one genre: id "7" gives the genres URI followed by "/7/members".
	 */
	Uri makeGenreUri(String genreId) {
		return Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/" + genreId + "/" + MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);
	}

	// Loads the device's songs from the media store, genre by genre
	@SuppressWarnings("deprecation")
	private void getAudioFiles() {
		// Reads genre ids and names, then each genre's member songs, so songs outside every genre
		// are not read here. A genre name ending in "<unknown>" is stored as "". A failed or null
		// genre query leaves the lists as they were.
		Cursor c;
		try {
			c = managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { "_id", MediaStore.Audio.Genres.NAME }, null, null,
					null);
			if (c == null)
				return;
		}
		catch (Exception e) {
			return;
		}
		HashMap<String, String> genreIdMap = new HashMap<String, String>();
		// An empty cursor leaves the map empty, and no genre is queried.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			genreIdMap.put(c.getString(0), c.getString(1));
			c.moveToNext();
		}

		// HashMap order is unspecified, so songs arrive grouped by genre in no fixed order.
		for (String genreId : genreIdMap.keySet()) {
			Cursor cur = managedQuery(makeGenreUri(genreId), null, null, null, null);
			if (cur != null) {
				int durationIndex = cur.getColumnIndex("duration");
				int albumIndex = cur.getColumnIndex("album");
				int artistIndex = cur.getColumnIndex("artist");
				int pathIndex = cur.getColumnIndex("_data");
				int titleIndex = cur.getColumnIndex("title");
				if (cur.getCount() != 0) {
					String GenreName = genreIdMap.get(genreId);
					if (GenreName.trim().endsWith("<unknown>"))
						GenreName = "";

					if (cur.moveToFirst()) {
						do {
							MediaItemsOptions song = new MediaItemsOptions();
							song.albumName = cur.getString(albumIndex);
							song.artist = cur.getString(artistIndex);
							song.displayName = cur.getString(titleIndex);
							song.fullPath = cur.getString(pathIndex);
							song.genre = GenreName;
							song.setDuration(cur.getLong(durationIndex));
							song.isCreated = false;

							// The parent folder of each song is added to m_FolderList once:
							// "/sdcard/Music/a.mp3" gives "/sdcard/Music".
							String mPath = song.fullPath.substring(0, song.fullPath.lastIndexOf("/"));
							if (m_FolderList != null && m_FolderList.indexOf(mPath) < 0) {
								m_FolderList.add(mPath);
							}
							m_AllFiles.add(song);
						} while (cur.moveToNext());
					}
				}
			}
		}
	}
}
