package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,PlaybackFinishedListener,AdapterView.OnItemClickListener,UpdateTimeListener {

	// scan movie
	public static List<MediaItemsOptions> mediaItemsOptions;
	static int[] videoInfo = new int[2];
	// Others
	UpdateTimeControl timeControl;
	GLPanel viewForDrawing;
	TextView bufferingInfo;
	// method for DVD
	LinearLayout m_DVD_content;
	ImageView m_btn_stop;
	View lastSelectionDVD;
	ImageView  imgAspectRatio;
	private int windowWidth;
	private int windowHeight;

	String path;// for check old path in second time
	ImageView  titleSelection;
	ProgressBar dlnaLoadingProgress;
	public static ChangeTime m_changeTime = null;
	private MediaState mediaState; // for state
	
	private boolean isHardwareLoading;
	Panel viewForHardware;
	Panel viewForSubtitle;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	ProDVD_Subtitle subtitle;
	syncclass m_useControl_second = null;
	CursorProperty m_CursorDirection = null;
 
	TextView m_leftClick = null;
	TextView m_rightClick = null;
	TextView m_topResetClick = null;
	WebView subtitleBrowser;

	RelativeLayout optionDialog = null;

	private int StreamCount = 2;
	private int checkPlayMovieNextOrBack = 1;
	private int error = -2;
	private int playVideoViaHardCode=0;
	private int activityForm = -1;
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;
	private boolean isPlaying = false;
	private boolean m_isDVD = false;
	private boolean isMusicPlaying = false;

	SeekBar videoSeekBar;
  
	LowResOptions mLowResOptions = new LowResOptions();
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void StartDVDPlayback() {
		LogManager.WriteText("StartDVDPlayback started");
		int toatlConnects = pfplayer.getWrapperObj()
				.WrapperGetConnectionsCount();
		LogManager.WriteText("pfplayer.getWrapperObj() .WrapperGetConnectionsCount() === "
				+ toatlConnects);
		// One or more connections reported by the wrapper leads to dialog 2 instead of starting
		// DVD playback.
		if (toatlConnects >= 1) {
			ShowDialogBox(2);
		} else {
			titleSelection.setEnabled(false);
			error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo); 
			videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1]);
			activityForm = 1;
			videoSeekBar.setProgress(0);
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
					.setVisibility(View.GONE);
			// Change Background
			try {

				m_btn_stop.setImageResource(res.GetDrawable(getBaseContext(),
						"music_return_icon"));
				findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
						.setBackgroundResource(
								res.GetDrawable(getBaseContext(),
										"background_sh_alpha"));
				m_DVD_content.setBackgroundResource(res.GetDrawable(
						getBaseContext(), "background_menu_alpha"));
			} catch (StackOverflowError soe) {
				System.gc();
			} catch (Exception p) {
			}
 			viewForHardware.setVisibility(View.GONE);
			videoRender.setSubTitlePanel(viewForSubtitle, m_isDVD);
			changeLowResImage();
			// for vobVub
			int[] wh = new int[2];

			// A negative result from the codec parameter query means no VobSub size, so the
			// subtitle panel falls back to the video size.
			if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(2, wh) < 0) {
				LogManager.WriteText("Errrrrrrrrrrrrrrrror Text --------------");
				wh[0] = videoInfo[0];
				wh[1] = videoInfo[1];
			}
			viewForSubtitle.setSize(wh[0], wh[1]);
			// Sets elapsed to a large value before playback starts, alongside showing the controls
			// and setting taochDowdUp.
			m_changeTime.elapsed = 1000000;
			closeFunctionallyControlls(View.VISIBLE);

        m_useControl_second.taochDowdUp = true;
			// change size
			GetFullVideoSize();

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Keeps the screen on during playback and sets brightness to 255. Brightness is set
			// only when the flag was not already present. ShowDVDTopMenu clears the flag again.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
				lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				lp.screenBrightness = 255;
			}
			getWindow().setAttributes(lp);
			play();
		}
	}

	private void ShowDVDTopMenu() {

		lastSelectionDVD.setSelected(false);
		titleSelection.setEnabled(true);
		lastSelectionDVD = titleSelection;
		lastSelectionDVD.setSelected(true);
		// Change Background
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
				.setVisibility(View.VISIBLE);
		try {
			m_btn_stop.setImageResource(res.GetDrawable(getBaseContext(),
					"music_home_icon"));
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
					.setBackgroundResource(
							res.GetDrawable(getBaseContext(), "background_sh"));
			m_DVD_content.setBackgroundResource(res.GetDrawable(
					getBaseContext(), "background_menu"));
		} catch (StackOverflowError soe) {

		} catch (Exception p) {
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The XOR only clears the flag because it is checked as set first. An unconditional XOR
		// would set it again.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
			lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		getWindow().setAttributes(lp);

		activityForm = 2;

		if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
			ShowDialogBox(1);
		}
 
		setDefaultValue();

	}

	private void changePositionMonualSeek(int topPadding) {
		RelativeLayout.LayoutParams pr = ((RelativeLayout.LayoutParams) m_leftClick
				.getLayoutParams());
		pr.topMargin = topPadding;
		m_leftClick.setLayoutParams(pr); 

		RelativeLayout.LayoutParams pr1 = ((RelativeLayout.LayoutParams) m_rightClick
				.getLayoutParams());
		pr1.topMargin = topPadding;
		m_rightClick.setLayoutParams(pr1);

		RelativeLayout.LayoutParams pr2 = ((RelativeLayout.LayoutParams) m_topResetClick
				.getLayoutParams());
		// The reset button sits directly above the left and right controls: its top margin is the
		// shared top minus its own height.
		pr2.topMargin = topPadding - ((RelativeLayout.LayoutParams) m_topResetClick
				.getLayoutParams()).height;
		m_topResetClick.setLayoutParams(pr2);
	}

	private void showManualControls(MotionEvent event, int topPadding) {
		if (subtitle.m_srtParams != null) {
			subtitle.m_srtParams.cancelchangeText = -1;
			if (!vobSubRender.isExists()
					&& (Math.abs(event.getX() - m_CursorDirection.lastToachX) > 5)) {
				return;

			}

			changePositionMonualSeek(topPadding);
			if (m_leftClick.getVisibility() == View.VISIBLE
					&& m_rightClick.getVisibility() == View.VISIBLE) {
				SrTContolsOpenOrClose(View.GONE);
				synchronized (subtitle.m_srtParams) {
					// closeTime is written under the lock on m_srtParams, since other code may
					// read it.
					subtitle.m_srtParams.closeTime = -100;
				}

			} else {

				if (subtitle.m_srtParams != null)
					subtitle.m_srtParams.closeTime = 5;
				SrTContolsOpenOrClose(View.VISIBLE);
			}
		}
	}

	// -------------------------------------------------------------------------
	// ---------------------------UpdateBrawser----------
	// -------------------------------------------------------------------------
	private void UpdateBrawser(final String html, final String type) {
		if (subtitle == null || subtitleBrowser == null) {
			return;
		}
		LogManager.WriteText("Begin  UpdateBrawser ----");
		if (vobSubRender == null || (!vobSubRender.isExists())) {
			if (subtitle.m_srtParams == null
					|| subtitle.m_srtParams.disableSubtitle)
				return;
			// The type is compared by reference, so only the very string objects the callers pass
			// ("show", "clear") match. An equal string built at runtime would not.
			if (type == "show") {
				try {
					RelativeLayout.LayoutParams prm = ((RelativeLayout.LayoutParams) subtitleBrowser
							.getLayoutParams());
					prm.height = 100;
					prm.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					if (prm.width == 0)
						prm.width = (int) ((windowWidth) * 0.80);
					subtitleBrowser.setLayoutParams(prm);
					subtitleBrowser.loadData("", "text/html", "UTF-8");
					try {
						Thread.sleep(150);
					} catch (Exception pp) {

					}
					if (((RelativeLayout.LayoutParams) subtitleBrowser
							.getLayoutParams()).width < 10) {
						((RelativeLayout.LayoutParams) subtitleBrowser
								.getLayoutParams()).width = 50;
						subtitleBrowser.reload();
					}
					subtitleBrowser.loadData(html, "text/html", "UTF-8");
				} catch (Exception d) {
					LogManager.WriteText("Can't show Text");
				}
				// Unless the user has moved the subtitles (isChange), they are pinned 100 px above
				// the bottom of the window.
				if (!subtitle.m_srtParams.isChange)
					((RelativeLayout.LayoutParams) subtitleBrowser
							.getLayoutParams()).topMargin = windowHeight
							- ((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).height - 100;
				if (subtitleBrowser.getVisibility() != View.VISIBLE) {
					subtitleBrowser.setVisibility(View.VISIBLE);
				}

				// ---------------------------
				if (subtitle.m_srtParams.cancelchangeText != -1)
					subtitle.m_srtParams.cancelchangeText++;

				// ---------------------------

				LogManager
						.WriteText("End  UpdateBrawser  == "
								+ ((RelativeLayout.LayoutParams) subtitleBrowser
										.getLayoutParams()).width);
			} else {
				if (type == "clear") {
					if (!subtitle.m_srtParams.isChange)
						((RelativeLayout.LayoutParams) subtitleBrowser
								.getLayoutParams()).topMargin = windowHeight
								- ((RelativeLayout.LayoutParams) subtitleBrowser
										.getLayoutParams()).height - 100;
					if (subtitle.m_srtParams.cancelchangeText != -1)
						subtitle.m_srtParams.cancelchangeText--;
				}

				try {
					if (subtitle.m_srtParams.cancelchangeText == -1) {
						subtitle.SubtitleText = "";
						subtitleBrowser.loadData("<br/>", "text/html", "UTF-8");
					}
				} catch (Exception ex) {

					subtitleBrowser.loadData("<br/>", null, null);
				}
			}
		}
	}

	void checkingVideoStateAndPlay(final boolean isThread) {
		LogManager.WriteText("Start Player\n");
		// isMusicPlaying stays true until StarVideoPlaybacktByThread clears it.
		// PlayMovieNextOrBack returns early while it is true, so repeated next/back requests are
		// dropped.
		this.isMusicPlaying = true;
		this.subtitle.Stop();
		this.vobSubRender.Stop();
		this.timeControl.stopTimeTimer();
		// WrapperStop runs under the lock on pfplayer.wrapper. checkState is set to 4 before the
		// call, so the wait loop below sees a stop that is still in progress.
		synchronized (pfplayer.wrapper) {
			this.m_useControl_second.checkState = 4;
			LogManager.WriteText("Before Stop 1");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.WriteText("After Stop 2");
		}
		if (this.playVideoViaHardCode == 1) {
			this.m_useControl_second.checkState = -1;
			try {
				this.videoRender.Pause();
				this.videoRender.Destroy();
				this.hardwarePlayer.stop();
				this.hardwarePlayer.release();
				this.hardwarePlayer = null;
			} catch (Exception ex) {
				LogManager.WriteText( " m_hardPlayer err Code " + ex.toString());
			}
		}

		LogManager.WriteText("Start After HW stop");
		if (this.playVideoViaHardCode != 1 && isPlaying) {
			int index = 100;
			// Polls up to 100 times, 100 ms apart, about 10 s in total, for checkState to leave 4.
			// State 4 is set just before WrapperStop. Once the state becomes -5 or -1, playback
			// starts from inside the loop and returns.
			while (index-- > 0) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					LogManager.WriteText( ex.toString());
				}

				synchronized (this.m_useControl_second) {
					LogManager.WriteText( "--------WAIT |||||||####"
							+ this.m_useControl_second.checkState);
					// Keeps waiting while the stop is pending. The index > 2 condition lets the
					// last passes reach the -5/-1 check below instead of continuing.
					if (this.m_useControl_second.checkState == 4
							&& StreamCount > 0 && index > 2)
						continue;

					if (this.m_useControl_second.checkState == -5
							|| this.m_useControl_second.checkState == -1) {
						this.m_useControl_second.checkState = -1;
						this.StarVideoPlaybacktByThread(isThread);
						return;
					}
				}
			}
		} else {
			this.m_useControl_second.checkState = -1;
		}

		LogManager.WriteText( "--------WAIT |||||||####"
				+ this.m_useControl_second.checkState);

		// Covers the cases the wait loop did not start: hardware playback, nothing playing, or the
		// poll ran out without reaching -5/-1.
		if (!isPlaying || this.playVideoViaHardCode == 1) {
			this.StarVideoPlaybacktByThread(isThread);
		}
	}

	private void StarVideoPlaybacktByThread(final boolean isThread) {
		if (isThread) {
			VideoPlayingChange(true);
			this.isMusicPlaying = false;
		} else {
			this.dlnaLoadingProgress.setVisibility(View.VISIBLE);
			this.bufferingInfo.setText(null);
			this.bufferingInfo.setVisibility(View.GONE);
			// When not called from a worker thread, VideoPlayingChange runs on a new thread so the
			// caller is not blocked. The loading spinner is shown first.
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {

					VideoPlayingChange(true);
					isMusicPlaying = false;
				}
			});
			th.start();
		}
	}

	private void CheckMoviePosition(int NextOrBack){
		
		if (NextOrBack ==0) { // back
			
			// Back wraps around: an index of 0 or less becomes size(), and the decrement below
			// turns it into the last item. With 5 items, 0 becomes 4.
			if (m_CursorDirection.currentMovieIndex <= 0)
				m_CursorDirection.currentMovieIndex = mediaItemsOptions.size();

			LogManager.WriteText( "Current Position = id "
					+ m_CursorDirection.currentMovieIndex);
			path = "";
			synchronized (m_CursorDirection) {
				m_CursorDirection.currentMovieIndex--;
			}
		} else { // Next
			// Next wraps from the last item to -1, so the increment below gives 0.
			if (mediaItemsOptions != null
					&& m_CursorDirection.currentMovieIndex == mediaItemsOptions
							.size() - 1)
				m_CursorDirection.currentMovieIndex = -1;
			LogManager.WriteText("test 1");
			synchronized (m_CursorDirection) {
				m_CursorDirection.currentMovieIndex++;
			}
			path = "";
		}
		// The index must be inside the list by this point. Both branches wrap, but an index
		// already outside 0..size()-1 (for example, greater than size() on back) would still
		// throw.
		path =mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
	}
	void PlayMovieNextOrBack(int NextOrBack, final boolean isThread) {

		// Next/back is ignored while a switch is in progress or when playing a DVD.
		if (this.isMusicPlaying || m_isDVD) {
			return;
		}

		LogManager.WriteText("start Checking  old Path= " + path);

		// Needs at least two items. With zero or one there is nothing to switch to.
		if (mediaItemsOptions == null || mediaItemsOptions.size() <= 1)
			return;

		CheckMoviePosition(NextOrBack);
		checkPlayMovieNextOrBack = NextOrBack;
		checkingVideoStateAndPlay(isThread);
	}

	private void checkTouchEvent(MotionEvent event){

		if (m_CursorDirection != null) {
			mLowResOptions.NeedExit = true;
			if (vobSubRender.isExists() && vobSubRender.isSelectedForChange()) {

				vobSubRender.setSelectedForChange(false);
				if (subtitle.m_srtParams == null) {
					subtitle.m_srtParams = new SubtitleParams();
				}
				showManualControls(event, vobSubRender.getTopPosition());

			} else {
				
				m_CursorDirection.currentToachX = event.getX();
				m_CursorDirection.currentToachY = event.getY();
				m_useControl_second.isTouch = false;
				// Close Option Dialog..
				if (optionDialog != null
						&& optionDialog.getVisibility() == View.VISIBLE) {
					CloseOptionDialog();
					isMediaInfoShowing = false;
					if (subtitle != null && subtitle.m_srtParams != null) {
						subtitle.m_srtParams.m_srtTools =SrtTools.SrtTools_None;
					}
					isOptionDialogShowing = false;
				} else {
					int w = (int) Math.abs(m_CursorDirection.currentToachX
							- m_CursorDirection.lastToachX);
					int h = (int) Math.abs(m_CursorDirection.currentToachY
							- m_CursorDirection.lastToachY);
					// a long swipe is not a tap
					if (w > h) {
						if (isMusicPlaying || ((mediaState.getStateMedia() == 4) && isHardwareLoading)
								|| w > windowWidth * 0.10)
							return;
					} else {
						if (h > windowHeight * 0.10)
							return;
					}

					// A short tap flips taochDowdUp. When it was true, the controls are hidden;
					// otherwise the flag is only set, so the next tap hides them. The monitor on
					// m_useControl_second guards the flag.
					synchronized (m_useControl_second) {
						if (m_useControl_second.taochDowdUp) {
							m_useControl_second.taochDowdUp = false;
							closeFunctionallyControlls(View.GONE);
						} else {
							m_useControl_second.taochDowdUp = true;

						}
					}

				}

			}
		}
	
	}
	private void GetAspectRatioVideoSize() {
		double[] asp = new double[2];
		pfplayer.getWrapperObj().WrapperGetVideoAspectRatio(asp);
		LogManager.WriteText("--------------aspect Ratio ---- " + asp[0]);

		final double ratio = asp[0];

		int m_SurfaceW = 0, m_SurfaceH = 0;
		int sw = windowWidth;
		int sh = windowHeight;
		// A screen width of -1 from the renderer means no renderer size is known, so the window
		// size is used.
		if (viewForDrawing.getVideoRender().getScreenWidth() != -1) {
			sw = viewForDrawing.getVideoRender().getScreenWidth();
			sh = viewForDrawing.getVideoRender().getScreenHeight();
		}

		// Fits the aspect ratio inside the screen, letterboxed. For example, with a 1280x720
		// screen and ratio 2.35: 720*2.35 = 1692 > 1280, so the size is 1280x544 at y = 88.
		if (sh * ratio > sw) {

			m_SurfaceW = sw;
			m_SurfaceH = (int) ((sw / ratio));
		} else {
			m_SurfaceH = sh;
			m_SurfaceW = (int) (sh * ratio);
		}

		// Centers the surface. With the size above, x = 0 and y = (720-544)/2 = 88.
		int x = (sw - m_SurfaceW) / 2;
		int y = (sh - m_SurfaceH) / 2;

		changeSize(m_SurfaceW, m_SurfaceH, x, y);

		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_orgsize"));

	}

	private void GetFullVideoSize() {
		if (viewForDrawing.getVideoRender().getScreenWidth() == -1) {
			changeSize(windowWidth, windowHeight, 0, 0);
		} else {
			changeSize(viewForDrawing.getVideoRender().getScreenWidth(),
					viewForDrawing.getVideoRender().getScreenHeight(), 0, 0);
		}

		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_aspect_ratio"));
	}

	private void changeSize(int w, int h, int x, int y) {

		viewForDrawing.setMoviePadding(x, y, w, h);

		// The hardware panel follows the new geometry only for non-DVD playback. In DVD mode it is
		// hidden.
		if (!m_isDVD) {

			((RelativeLayout.LayoutParams) (viewForHardware.getLayoutParams())).height = h;
			((RelativeLayout.LayoutParams) (viewForHardware.getLayoutParams())).width = w;
			((RelativeLayout.LayoutParams) viewForHardware.getLayoutParams())
					.setMargins(x, y, 0, 0);
		} else if (viewForHardware.getVisibility() == View.VISIBLE) {
			viewForHardware.setVisibility(View.GONE);
		}

	}

	private void GetOrgVideoSize() {
		int m_SurfaceW = 0, m_SurfaceH = 0;
		int sw = windowWidth;
		int sh = windowHeight;
		if (viewForDrawing.getVideoRender().getScreenWidth() != -1) {
			sw = viewForDrawing.getVideoRender().getScreenWidth();
			sh = viewForDrawing.getVideoRender().getScreenHeight();
		}

		// Shows the video at native size when it fits. Otherwise only the axis that overflows is
		// clamped and the other is scaled to keep the ratio. For example, 1920x800 on 1280x720
		// gives 1280x533. If both overflow, the surface fills the screen and the ratio is not
		// kept.
		if (sw >= videoInfo[0]) {
			if (sh >= videoInfo[1]) {
				m_SurfaceW = videoInfo[0];
				m_SurfaceH = videoInfo[1];
			} else {
				m_SurfaceH = sh;
				m_SurfaceW = (videoInfo[0] * sh) / videoInfo[1];

			}
		} else {
			if (sh >= videoInfo[1]) {
				m_SurfaceW = sw;
				m_SurfaceH = (videoInfo[1] * sw) / videoInfo[0];
			} else {
				m_SurfaceW = sw;
				m_SurfaceH = sh;
			}
		}
		int x = (sw - m_SurfaceW) / 2;
		int y = (sh - m_SurfaceH) / 2;
		changeSize(m_SurfaceW, m_SurfaceH, x, y);

		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_full_screen"));

	}

}
