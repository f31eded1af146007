package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import junit.framework.Assert;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,
		AdapterView.OnItemClickListener, UpdateTimeListener {

	private static int itemsFontSize = 22;

	private int activeServerID;
	ListView dvdServerListView;
	LinearLayout m_DVDServerListLayout;
	ListView m_DVD_controlListView;
	LinearLayout m_LowResLayout;
	String path;
	TextView textViewServerName;

	String bookmarkPositionTime = null;
	Bitmap frameBitmap = null;

	class BookmarksException extends Exception {

		private String message;

		public BookmarksException(String message) {
			this.message = message;
		}

		public String toString() {
			return "BookmarkException " + this.message;
		}
	}

	private void OpenLowResControl() {
		if (activityForm == 2) {
			if (this.m_DVDServerListLayout != null) {
				this.m_DVDServerListLayout.setVisibility(View.VISIBLE);
				this.m_DVDServerListLayout.setEnabled(true);
			}
		} else {
			if (m_LowResLayout != null) {
				m_LowResLayout.setVisibility(View.VISIBLE);
				m_LowResLayout.setEnabled(true);
			}
		}
	}

	private void CloseLowResControl() {
		if (activityForm == 2) {
			if (this.m_DVDServerListLayout != null) {
				m_DVDServerListLayout.setVisibility(View.GONE);
				m_DVDServerListLayout.setEnabled(false);
			}
		} else {
			if (m_LowResLayout != null) {
				m_LowResLayout.setVisibility(View.GONE);
				m_LowResLayout.setEnabled(false);
			}
		}
	}

	private MediaState mediaState;
	private int windowWidth;
	private int windowHeight;

	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	private int error = -2;
	private int softOptimizationFlag = 0;
	private int activityForm = -1;
	private boolean isOptionDialogShowing = false;

	LowResOptions mLowResOptions = new LowResOptions();

	private void initControlsForDVD() {
		DVD_UI_Settings(0);

		View.OnClickListener m_btn_clListener = new View.OnClickListener() {
			public void onClick(View v) {
				String Id = getResources().getResourceEntryName(v.getId());
				if (Id.equals("dvdPlaybackStart")
						|| Id.equals("dvdNonMusicImage")) {
					if (activityForm == 2) {
						// the DVD may be played only when nobody else is connected
						int hr = pfplayer.getWrapperObj()
								.WrapperGetConnectionsCount();

						LogManager
								.WriteText("pfplayer.getWrapperObj() .WrapperGetConnectionsCount() === "
												+ hr);
						if (hr >= 1) {
							ShowDialogBox(2);
							return;
						}

						v.startAnimation(AnimationUtils.loadAnimation(
								v.getContext(),
								res.GetAnimId(getBaseContext(), "clicked_anim")));
						// A window of at most 480x320, or a CPU speed reading above 100 and at
						// most 819200, gives flag 3; every other case gives 0. This is the same
						// rule as chooseVideoSoftwareOptimizationFlag and the two must be kept in
						// step.
						if (((windowWidth <= 480) && (windowHeight <= 320))) {
							softOptimizationFlag = 3;
						} else {
							long cpuSpeed = SystemInfo.ReadCpuSpeed();
							if ((cpuSpeed > 100) && (cpuSpeed <= 819200)) {
								softOptimizationFlag = 3;
							} else {
								softOptimizationFlag = 0;
							}
						}
						activityForm = 2;

						StartLoading();

						path = getIntent().getStringExtra("m_path");
						
							// WrapperSetFilePath runs on a worker thread, so its result is not
							// used here; the handler gets 100 on success or 101 when error is
							// negative, and the UI reacts there.
							Thread thr = new Thread(new Runnable() {
								public void run() {
									int m_Index = mediaState
											.getStateForPlayerEngine();

									pfplayer.getWrapperObj()
											.WrapperSetEnvParams(
													Build.MODEL,
													0,
													"/data/data/"
															+ getPackageName()
															+ "/lib/");
									pfplayer.getWrapperObj()
											.WrapperSetManufacterName(
													Build.MANUFACTURER);

									LogManager
											.WriteText("LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLWrapperSetFilePath  BEFORE -----------------------");
									error = pfplayer.getWrapperObj()
											.WrapperSetFilePath(
													path,
													m_Index,
													softOptimizationFlag,
													1, 0);

									LogManager
											.WriteText("LLLLLLLLLLLLLLLLLLLLLLLLLLLLLWrapperSetFilePath  AFTER -----------------------");
									if (error < 0) {
										handler.sendEmptyMessage(101);
										return;
									}
									handler.sendEmptyMessage(100);
								}
							});
							thr.start();
						
					} else {

						// send chapter index to engine
						if (!(indexChapter == -1)) {
							if (!(indexChapter == pfplayer.getWrapperObj()
									.WrapperDVDGetCurrentChapterIndex())) {
								pfplayer.getWrapperObj().WrapperDVDSelectChapter(indexChapter);
							}
						}
						// send audio stream index to engine
						if (!(indexAudio == -1)) {
							if (!(indexAudio == pfplayer.getWrapperObj()
									.WrapperDVDGetActiveStreamIndex(1))) {
								pfplayer.getWrapperObj()
										.WrapperDVDSelectStream(
												1,
												indexAudio);
							}
						}
						// send subtitle index to engine
						if (!(indexSubtitle == -1)) {
							if (!(indexSubtitle == pfplayer.getWrapperObj()
									.WrapperDVDGetActiveStreamIndex(3))) {
								// A subtitle index equal to the stream count is one past the last
								// real stream; it is turned into -1 before being sent, so the
								// engine gets -1 for that choice.
								if (indexSubtitle == (pfplayer.getWrapperObj()
										.WrapperDVDGetStreamsCount(3))) {
									LogManager
											.WriteText(" --------------Disable Subtitle ----------");
									indexSubtitle = -1;
								}
								pfplayer.getWrapperObj()
										.WrapperDVDSelectStream(
												3,
												indexSubtitle);
							}
						}

						// The pending choices are reset after being sent, so a later press sends
						// nothing unless the settings dialog sets a new value.
						indexAudio = indexChapter = indexSubtitle = -1;
						isOptionDialogShowing = false;
						findViewById(
								res.GetId(getBaseContext(), "DVDSettingsContent"))
								.setVisibility(View.GONE);
						play();

					}
				} else if (Id.equals("dvdNeedToBack")) {
					if (activityForm == 2) {
						AppClose();
						return;
					}
					indexAudio = indexChapter = indexSubtitle = -1;
					isOptionDialogShowing = false;
					findViewById(
							res.GetId(getBaseContext(), "DVDSettingsContent"))
							.setVisibility(View.GONE);
					play();
				}
			}
		};
		m_btn_start.setOnClickListener(m_btn_clListener);
		m_btn_stop.setOnClickListener(m_btn_clListener);
		findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage"))
				.setOnClickListener(m_btn_clListener);

		path = getIntent().getStringExtra("m_path");

		LogManager.WriteText("File Path =" + path);

		LogManager.WriteText("Before  DVD  init"
				+ getIntent().getIntExtra("m_isDVD", 0));
		int m_errorcode = 0;

		// A value of 1 means the engine already has the DVD open, so WrapperDVDInit is skipped.
		// The extra is overwritten with -100 so only the first setup after that launch skips it.
		if(getIntent().getIntExtra("m_isDVDloaded", -100) == 1)
		{
			getIntent().putExtra("m_isDVDloaded", -100);
			m_errorcode = 1;
		}
		else
		{
			// The second argument is 1 only when the media state is 4, and 0 otherwise. A negative
			// result closes the activity before any list or view below is set up.
			m_errorcode = pfplayer
					.getWrapperObj()
					.WrapperDVDInit(
							path,
							(mediaState.getStateMedia() == 4) ? 1
									: 0);

			LogManager.WriteText("DVDInit");
		}

		LogManager.WriteText("After  DVD  init");
		if (m_errorcode < 0) {
			LogManager.WriteText("can't load DVD " + m_errorcode);
			AppClose();
		} else {
			initComponents();
			setDefaultValue();

			dvdServerListView = (ListView) findViewById(res.GetId(
					this.getBaseContext(), "ProDVD_ServerList"));
			m_DVDServerListLayout = (LinearLayout) findViewById(res.GetId(
					this.getBaseContext(), "ProDVD_ServerListLayout"));

			// A tap on the server list layout only sets NeedExit; the list items themselves are
			// handled by onItemClick.
			m_DVDServerListLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLowResOptions.NeedExit = true;
				}
			});
			dvdServerListView.setOnItemClickListener(this);
			dvdServerListView.bringToFront();

			// Server Count
			int k = pfplayer
					.getWrapperObj()
					.WrapperDLNAExecuteCommand(
							6,
							new String[] { "" },
							DlnaServer.getDlnaConnectionType());
			String[] str, uuid;
			LogManager.WriteText("Server Count is " + k);
			if (k > 0) {

				str = new String[k];
				uuid = new String[k];

				activeServerID = pfplayer.getWrapperObj()
						.WrapperDLNAGetDVDServerNames(str, uuid, k);

				// The "MovieStreamer" prefix is stripped from every name before the active one is
				// shown.
				str = deleteStringPrefix("MovieStreamer", str);
				LogManager.WriteText("Server Name =====" + str[activeServerID]);
				textViewServerName.setText(str[activeServerID]);
			}

		}
	}

	ImageView m_btn_start;
	ImageView m_btn_stop;

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			/* bookmarks dialog builder */
			AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);

			/* setup positive button */
			bookmarksDialogBuilder.setPositiveButton(
					LocalLanguage.getValue("id_7", "Yes"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogManager.WriteText("click YES");
							// StartLoading runs on the UI thread right after the worker thread is
							// started; the thread itself may still turn playback down through
							// dialog 2.
							playDVDFromBookmark();
							StartLoading();
						}
					});

			/* setup negative button */
			bookmarksDialogBuilder.setNegativeButton(
					LocalLanguage.getValue("id_8", "No"), null);

			/* setup dialog view (layout) and fill it with info */
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(
					res.GetLayoutId(this, "bookmark_dialog"), null);

			TextView timeTextView = (TextView) layout.findViewById(res.GetId(
					this, "PositionTextView"));
			// The dialog fails if getBookmarkInfo has not filled the time string and frame first.
			// The image view is sized to the exact bitmap size, so the preview appears at its
			// native pixel size.
			Assert.assertNotNull("bookmark dialog time stringm is NULL",
					bookmarkPositionTime);
			timeTextView.setText(bookmarkPositionTime);

			ImageView frameImageView = (ImageView) layout.findViewById(res
					.GetId(this, "FrameImageView"));
			Assert.assertNotNull("bookmark dialog frame Bitmap is NULL",
					frameBitmap);
			frameImageView.setImageBitmap(frameBitmap);
			ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
			params.height = frameBitmap.getHeight();
			params.width = frameBitmap.getWidth();
			frameImageView.setLayoutParams(params);

			bookmarksDialogBuilder.setView(layout);

			/* create dialog and return it */
			dialog = bookmarksDialogBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * will return true if DVD not watching by others
	 * 
	 * @return - true if DVD not watching by others else false
	 */
	private boolean isDVDNotWatchingAnyone() {
		LogManager.WriteText("isDVDNotWatchingAnyone() satrted...");
		boolean isMayMooch = false;
		int conectedUsersCount = pfplayer.getWrapperObj()
				.WrapperGetConnectionsCount();
		LogManager.WriteText("WrapperGetConnectionsCount() == "
				+ conectedUsersCount);

		// Any count of 1 or more means someone else is connected, and the DVD may not be played.
		if (conectedUsersCount < 1) {
			isMayMooch = true;
		}

		return isMayMooch;
	}

	/**
	 * optimization flags must be over this method
	 * 
	 * @return FFMPEG decoding optimization flags
	 */
	private int chooseVideoSoftwareOptimizationFlag() {
		LogManager
				.WriteText("chooseVideoSoftwareOptimizationFlag() satrted...");

		int softwareFlag = 0;

		if (((windowWidth <= 480) && (windowHeight <= 320))) {
			softwareFlag = 3;
		} else {
			long cpuSpeed = SystemInfo.ReadCpuSpeed();
			if ((cpuSpeed > 100) && (cpuSpeed <= 819200)) {
				softwareFlag = 3;
			} else {
				softwareFlag = 0;
			}
		}

		return softwareFlag;
	}

	/**
	 * refresh DVD stream indices
	 */
	private void refreshDVDStreamIndexesFromEngine() {
		/* * **select title** * */

		int currentTitleIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetCurrentTitleIndex();
		// A negative title index means none is active, and the title header and list selection are
		// then left unchanged. Titles are shown one-based.
		if (currentTitleIndex >= 0) {
			setTitleInfo(
					LocalLanguage.getValue("id_62", "Title") + " "
							+ (currentTitleIndex + 1), LogManager
							.TimeString(pfplayer.getWrapperObj()
									.WrapperDVDGetDuration(currentTitleIndex)));
			((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(currentTitleIndex, itemsFontSize);
		}
		// refesh chapters
		int currentChapterIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetCurrentChapterIndex();
		LogManager.WriteText("currentChapterIndex =  " + currentChapterIndex);
		// Only non-negative indices from the engine replace the pending choices, so a -1 from the
		// engine keeps whatever was chosen before.
		if (currentChapterIndex >= 0) {
			indexChapter = currentChapterIndex;
		}

		// refesh audio stream
		int currentAudioIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetActiveStreamIndex(1);
		LogManager.WriteText("currentAudioIndex =  " + currentAudioIndex);
		if (currentAudioIndex >= 0) {
			indexAudio = currentAudioIndex;
		}
		// refesh subtitle stream
		int currentSubtitleIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetActiveStreamIndex(3);
		LogManager.WriteText("currentSubtitleIndex =  " + currentSubtitleIndex);
		if (currentSubtitleIndex >= 0) {
			indexSubtitle = currentSubtitleIndex;
		}
	}

	/**
	 * get bookmark info, obtain information about bookmark position time, and
	 * frame
	 * 
	 * @throws BookmarksException
	 */
	private void getBookmarkInfo() throws BookmarksException {
		LogManager.WriteText("getBookmarkInfo() started...");
		
		// Message 402 is paired with 403, which is sent on every exit path: the early failure and
		// the finally block.
		handler.sendEmptyMessage(402);

		int[] bookmarkPosition = new int[1];
		int[] videoSize = new int[2];
		int result = pfplayer.getWrapperObj().WrapperGetBookMarkInfo(
				bookmarkPosition, videoSize);
		LogManager.WriteText("WrapperGetBookMarkInfo video size:"
				+ videoSize[0] + "x" + videoSize[1]);
		LogManager.WriteText("WrapperGetBookMarkInfo bookmark pos: "
				+ Integer.toString(bookmarkPosition[0]) + " seconds");
		// Engine results below 1 count as failure, for this call and for the preview call.
		if (result < 1) {
			handler.sendEmptyMessage(403);
			throw new BookmarksException("WrapperGetBookMarkInfo code:"
					+ Integer.toString(result));
		}

		try {
			/* update bookmarkPositionTime */
			bookmarkPositionTime = getTimeString(bookmarkPosition[0]);

			/* update frameBitmap with a preview bookmark frame */
			getBookmarkPreview(videoSize[0], videoSize[1]);
		} catch (BookmarksException e) {
			throw e;
		} finally {
			handler.sendEmptyMessage(403);
		}
	}

	/**
	 * get preview of bookmark frame and update frameBitmap with preview
	 * 
	 * @param videoWidth
	 *            - the video width in engine video
	 * @param videoHeight
	 *            - the video height in engine video
	 * @throws BookmarksException
	 */
	private void getBookmarkPreview(int videoWidth, int videoHeight)
			throws BookmarksException {
		LogManager.WriteText("getBookmarkPreview() started..." + videoWidth
				+ "x" + videoHeight);

		/* transform video size to needed preview size */
		Display display = getWindowManager().getDefaultDisplay();
		// Preview height is a third of the display height, capped at the video height, and the
		// width keeps the video aspect ratio. Example: display 480 high, video 720x576: height
		// 160, width 200. A video height of 0 breaks the division.
		int previewHeight = (int) (display.getHeight() / 3.0 <= videoHeight ? display
				.getHeight() / 3.0
				: videoHeight);
		int previewWeight = (int) (previewHeight * ((double) videoWidth / videoHeight));
		LogManager.WriteText("getBookmarkPreview at size: " + previewWeight
				+ "x" + previewHeight);
		// RGB_565 is used, and the bitmap's own size is passed to the engine, which must fill it
		// at exactly that size.
		frameBitmap = Bitmap.createBitmap(previewWeight, previewHeight,
				Bitmap.Config.RGB_565);

		/* get bookmark frame preview and put it to bitmap */
		LogManager.WriteText("before WrapperBookMarkPreview");
		int errCode = pfplayer.getWrapperObj().WrapperBookMarkPreview(
				frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap);
		LogManager.WriteText("after WrapperBookMarkPreview");

		LogManager.WriteText("WrapperBookMarkPreview result: "
				+ Integer.toString(errCode));
		if (errCode < 1) { /* on error */
			throw new BookmarksException("WrapperBookMarkPreview: "
					+ Integer.toString(errCode));
		}
	}

	/**
	 * play DVD video from bookmark
	 */
	private void playDVDFromBookmark() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogManager.WriteText("playFromBookmark() started...");
				// This check runs on the worker thread, so ShowDialogBox(2) is called off the UI
				// thread here.
				if (!isDVDNotWatchingAnyone()) {
					ShowDialogBox(2);
					return;
				}
				softOptimizationFlag = chooseVideoSoftwareOptimizationFlag();
				activityForm = 2;
				path = getIntent().getStringExtra("m_path");
				int m_Index = mediaState.getStateForPlayerEngine();

				pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
						"/data/data/" + getPackageName() + "/lib/");
				pfplayer.getWrapperObj().WrapperSetManufacterName(
						Build.MANUFACTURER);

				/* resume by bookmark before call WrapperSetFilePath */
				LogManager.WriteText("before call WrapperResumeByBookMark()");
				pfplayer.getWrapperObj().WrapperResumeByBookMark();
				LogManager.WriteText("after call WrapperResumeByBookMark()");
				
				handler.sendEmptyMessage(400);
				
				error = pfplayer.getWrapperObj().WrapperSetFilePath(
						path,
						m_Index, softOptimizationFlag, 1,
						0);

				if (error < 0) {
					handler.sendEmptyMessage(101);
				} else {		
					handler.sendEmptyMessage(100);
				}
			}
		}, "playDVDfromBookmark").start();
	}

}
