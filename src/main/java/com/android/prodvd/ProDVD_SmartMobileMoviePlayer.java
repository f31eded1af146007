/*
 * Plays local files, DLNA video and DVDs through one of two paths: the platform MediaPlayer or a
 * native engine reached through pfplayer.getWrapperObj() with its own audio and video renderers.
 * onCreate loads either the player layout or the DVD top-menu layout. VideoPlayingChange hands a
 * file path to the engine; StartVideoPlay or StartDVDPlayback then read the video size, size the
 * surfaces and call play(). Worker threads for file changes, DLNA preparation, bookmark resume and
 * server switching mostly report back by posting numbered messages to the single Handler, so view
 * work runs on the main thread. The UpdateTimeListener registered in onCreate calls UpdateTime,
 * which fills the shared m_changeTime and triggers SetCurrentTime for the clock, seek bar,
 * buffering and auto-hide countdowns. The fields playVideoViaHardCode, isPlaying, activityForm and
 * m_useControl_second.checkState are shared by these paths and decide which branch each later call
 * takes.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

/**
 * Activity that plays local media or a DVD, chosen by the "m_isDVD" intent extra read in onCreate;
 * it also acts as its own player, dialog and timer listener.
 *
 * Activity that drives playback through either a MediaPlayer with a VideoRenderer
 * (playVideoViaHardCode == 1) or the pfplayer wrapper. It owns the on-screen controls, the volume
 * bar, the subtitle tap zones and the DVD menu layout.
 *
 * Player activity that handles all control clicks, media-info display, subtitle settings and DVD
 * title, chapter, audio and subtitle menus.
 *
 * Player screen with two playback paths: the platform MediaPlayer (playVideoViaHardCode == 1) and
 * the wrapper-driven audio and video renderers. Subtitle renderers follow whichever path is
 * active.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, updateDataListener
{
    /**
     * Playlist shared across instances through a static field. Entries are read at
     * m_CursorDirection.currentMovieIndex for the path, the display name and the subtitle folder.
     * Next and back wrap within its size, and clearAllVariavles sets it to null when the activity
     * is destroyed.
     */
    public static List<MediaItemsOptions> mediaItemsOptions;
    // ///////////////////////////////////////////////////////////////////////////////////////// GLPanel/SURFACE VIEW IN OUR LAYOUT//
    // /////////////////////////////////////////////////////////////////////////////////////////
    GLPanel viewForDrawing;
    /**
     * Surface the MediaPlayer renders into through setDisplay in playVideo. It is shown only on
     * the hardware path, and onStop also uses it as the hook that resumes playback when the window
     * comes back.
     */
    Panel viewForHardware;
    /**
     * Panel for picture subtitles: VobSub files on the file path and subpictures on the DVD path.
     * StartVideoPlay and StartDVDPlayback size it to the video before playback starts.
     */
    Panel viewForSubtitle;
    // /////////////////////////////////////////////////////////////////////////////////////////   IMAGE BUTTONS & SEEK BARS  ON LAY OUT //
    // /////////////////////////////////////////////////////////////////////////////////////////
    ImageView subtitleSelection, chapterSelection, audioSelection;
    ImageView imgAspectRatio, imgVolumeView, imgBack, imgNext, imgPlayPause;
    ImageView titleSelection;
    /**
     * Position bar with a fixed max of 1000 set in initComponents, so progress is position * 1000
     * / duration. It is disabled while a DLNA stream prepares and whenever checkSeekPos reads a
     * value other than 1.
     */
    SeekBar videoSeekBar;
    /**
     * Volume bar whose max is the STREAM_MUSIC maximum. Every progress change is written straight
     * to AudioManager, so keys, the mute button and onResume all change the volume through this
     * bar.
     */
    VerticalSeekBar volumeSeekBar;
    // /////////////////////////////////////////////////////////////////////////////////////////  Low Resolution LAYOUT OBJECTS   //
    // /////////////////////////////////////////////////////////////////////////////////////////
    LinearLayout m_LowResLayout;
    ImageView m_info_LowRess, m_btn_start, m_btn_stop, m_ichange;
    /**
     * Left, right and reset tap zones that shift or reset subtitle timing. They are looked up in
     * SetStyleFOfControls, so they stay null until that has run, and StartVideoPlay must not run
     * before it.
     */
    TextView m_leftClick = null;
    TextView m_rightClick = null;
    TextView m_topResetClick = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   INFO VIEWS IN PLAYER LAYOUT
    // /////////////////////////////////////////////////////////////////////////////////////////
    TextView m_tCurrentTime;
    private TextView videoBuffer;
    private TextView audioBuffer;
    TextView bufferingInfo;
    /**
     * Text line that shows the current file name for files (message 10) or the DVD provider name
     * set in setDefaultValue.
     */
    TextView m_srtSubtitleControl;
    TextView textViewServerName;
    ListView dvdServerListView;    
    // /////////////////////////////////////////////////////////////////////////////////////////   MAIN LAYOUT DIFFERENT PARTS
    // /////////////////////////////////////////////////////////////////////////////////////////    
    LinearLayout m_DVD_content; 
    /**
     * Spinner shown while a stream buffers or a file change starts. The same object serves as the
     * lock that pause and SetCurrentTime take around isPlaying.
     */
    ProgressBar dlnaLoadingProgress;
    LinearLayout m_DVDServerListLayout;
    ListView m_DVD_controlListView;
    ListView m_controlView;
    ListView m_LowResSelection;
    RelativeLayout topControl;
    LinearLayout panelControls;   
    WebView subtitleBrowser;
    /**
     * The DVD menu tab (title, chapter, audio or subtitle) drawn as selected. Every tab switch
     * deselects it first, so the old tab loses its highlight before the new one gets it.
     */
    View lastSelectionDVD;
    ProgressDialog progressDialog;
    ProDVD_Subtitle subtitle;
    /**
     * Which list the DVD list view holds right now. onItemClick reads it to decide whether a row
     * picks a title, a chapter, an audio stream or a subtitle stream.
     */
    DVDOptions m_selectedObject;
    // /////////////////////////////////////////////////////////////////////////////////////////   Players OBJECT
    // ///////////////////////////////////////////////////////////////////////////////////////// 
    AudioRenderer audioRender = null;
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    EqualizerWrapper equalizerWrapper = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   TIMER HANDLERS
    // /////////////////////////////////////////////////////////////////////////////////////////    
    syncclass m_useControl_second = null;   
    /**
     * Last touch-down and touch-up coordinates, plus the index of the playing item in
     * mediaItemsOptions.
     */
    CursorProperty m_CursorDirection = null; 
    UpdateTimeControl timeControl;
    ThreadCheckDvd dvdThread;
    RelativeLayout optionDialog = null;
    String[] items = null;
    // /////////////////////////////////////////////////////////////////////////////////////////   OUR APPLICATION VARIABLS
    // /////////////////////////////////////////////////////////////////////////////////////////  
    private int StreamCount = 2;
    /**
     * Direction reused when a rejected file makes VideoPlayingChange skip on: 0 moves back, any
     * other value moves forward.
     */
    private int checkPlayMovieNextOrBack = 1; // next or previous
    /**
     * Reset to 0 by the first accepted file; VideoPlayingChange stops skipping once it reaches the
     * playlist size.
     */
    private int rejectedFiles = 0; // files the engine rejected in a row
    /**
     * Pending DVD choices made in the settings panel during playback, with -1 meaning none. They
     * reach the engine only when the start button is pressed, and they are cleared when the panel
     * is closed.
     */
    private int indexAudio = -1;
    private int indexSubtitle = -1;    
    private int indexChapter = -1;
    /**
     * Last result code from WrapperPlay, WrapperSetFilePath or WrapperGetVideoInfo. Negative
     * values mark failure, and play() logs them.
     */
    private int error = -2;
    private int playVideoViaHardCode = 0; // 1 when the video is decoded by the hardware MediaPlayer
    /**
     * Optimization flag for the next WrapperSetFilePath call. The low resolution menu sets it to
     * row + 1, and VideoPlayingChange puts it back to AUTO_DETECT once a file is accepted, so a
     * choice applies to one set-up only.
     */
    private int softOptimizationFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;
    /**
     * Screen mode: -1 before onCreate, 2 while the DVD top menu is on screen, and 1 while video
     * plays. Many handlers branch on it, and pause() does nothing while it is 2.
     */
    private int activityForm = -1;
    private int windowWidth, windowHeight;
    /**
     * Hardware position in ms, saved when the activity goes to the background. play() seeks there
     * once and then resets it to -1.
     */
    private long seekPositionAfterPutHome = -1;
    /**
     * Set when the user leaves through Home or a loading dialog opens, and cleared when focus
     * returns. While it is set, onPause does not pause and onCompletion ignores completion.
     */
    private boolean isPutHomeButton = true;
    private boolean isOptionDialogShowing = false;
    private boolean isMediaInfoShowing=false;
    private boolean isPlaying = false;
    private boolean m_isDVD =  false;
    private boolean isChangingFile = false;
    private MediaState mediaState;
    /**
     * Title that VideoPlayingChange reselects when a DVD is restarted; StartPlayWithLowRes stores
     * the engine's current title here.
     */
    int m_aTitleIndex;// current title
    private NumberFormat formatter;
    /**
     * m_CurrentPositionInfo[0] holds the duration and [1] the position, both in units of
     * 1/unitsPerSecond seconds. The timer writes it; SetCurrentTime, the seek bar and the subtitle
     * taps read it. Being static, it is replaced by each new instance in initComponents.
     */
    public static ChangeTime m_changeTime = null;// Recieved from Engine
    String path;
    String movieFileName;
    String bookmarkPositionTime = null;
    Bitmap frameBitmap = null;
    /**
     * Filled by WrapperAvailablePktSize on every engine-path tick. SetCurrentTime compares the
     * first two slots with fixed thresholds to pause for buffering and to show the buffering
     * percentage.
     */
    int[] pktSize = new int[3];
    long[] pktCount = new long[3];
    // /////////////////////////////////////////////////////////////////////////////////////////  Low Resolution LowResOptions
    // /////////////////////////////////////////////////////////////////////////////////////////
    LowResOptions mLowResOptions = new LowResOptions();
    /**
     * Video width and height from WrapperGetVideoInfo. They set up the renderer, size the subtitle
     * panel and drive original-size scaling.
     */
    static int[] videoInfo = new int[2];
    private final static int START_LOADING                      = 402;  // message showing start Loading
    private final static int STOP_LOADING                      = 403;
    /**
     * Handler codes used by the bookmark and loading paths; posting them lets worker threads open
     * dialogs and spinners on the UI thread.
     */
    private static final int SHOW_BOOKMARK_DIALOG = 401;
    private static final int REFRESH_DVD_INDEXES = 400;
    private final static int DIALOG_BOOKMARK = 0;
    /**
     * Ticks left before a stalled hardware stream is restarted. onInfo sets 15 when buffering
     * starts and -1 when it ends, and SetCurrentTime counts it down while the spinner shows.
     */
    private int hardwarePlayingTime;
    private static final boolean DEBUG_SHOW_BUFF_SIZE = false;
    private static int itemsFontSize = 22;
    /**
     * True from the start of a DLNA prepare until message 302 or 301 arrives. While it is set, key
     * presses, button clicks and sideways swipes are ignored.
     */
    private boolean isHardwareLoading;
    int m_ActiveIndex = -1;   
    /**
     * Index of the active DVD server in the server list; a tap on the same row does nothing.
     */
    private int activeServerID;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    AudioManager audioManager;
    private String[] currentIPAdress = new String[1];    

    /**
     * Only the engine path checks. The toast appears when the codec query at index 5 succeeds
     * (returns above 0) and writes 0 into its slot.
     */
    private void showPerformenceMessage()
    {
        int[] m_value = new int[1];
        if (playVideoViaHardCode == 0)
                {
                    if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(5, m_value) > 0)
                    {
                        if (m_value[0] == 0)
                        {
                            Toast.makeText(this,  LocalLanguage.getValue("id_32", "Your device is not powerful enough to play this video smoothly."), Toast.LENGTH_LONG).show();
                        }
                    }
                }
    }

    /**
     * Lets the user seek only when the codec query at index 4 writes 1 into its first slot. Any
     * other value, including an untouched 0, disables the bar.
     */
    private void checkSeekPos()
    {
        int [] value = new int[2];
        pfplayer.getWrapperObj().WrapperGetCodecTagParams(4,  value);
        if(value[0] == 1)
        {
            videoSeekBar.setEnabled(true);
        }
        else
        {
            videoSeekBar.setEnabled(false);
        }
    }

    /**
     * changing time in view
     * 
     */
    @Override
    public void UpdateTime()
    {
        // On the engine path WrapperGetCurrentPositionInfo writes the duration and position into
        // m_changeTime. A positive result redraws the clock through message 3, -103 asks the user
        // whether to stop (message 11), -100 stops a DVD and returns, and any other result stops
        // the timer.
        if (playVideoViaHardCode == 0)
        {
            int hr = pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);
            if (hr > 0)
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(3); // set current time
                }
            }
            else if(hr == -103)
            {
                handler.sendEmptyMessage(11); // show dialog
            }
            else if(hr == -100)
            {
                if(m_isDVD)
                    handler.sendEmptyMessage(0); // stop
                // Returns on -100 whatever the media, so the hardware branch below is skipped too.
                return;
            }
            else
            {
                // Once stopped, no further ticks arrive until play() starts the timer again.
                timeControl.stopTimeTimer();
            }
        }
        try
        {
            // Hardware path: MediaPlayer reports milliseconds, which matches the unitsPerSecond of
            // 1000 set for this path.
            if (playVideoViaHardCode == 1)
            {
                // Values are read only while the player runs, so a paused player keeps its last
                // position on screen.
                if (hardwarePlayer != null && hardwarePlayer.isPlaying())
                {
                    try
                    {
                        m_changeTime.m_CurrentPositionInfo[1] = hardwarePlayer.getCurrentPosition();
                        m_changeTime.m_CurrentPositionInfo[0] = hardwarePlayer.getDuration();
                    } catch (Exception e)
                    {
                        LogManager.WriteText(" error getting Duration time " + e.toString());
                    }
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(3); // set current time
                    }
                }
            }
        } catch (Exception ex)
        {
            LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%                %%%%%%%%%%%%%%%%%%% TimeTimerError: " + ex.getMessage());
        }
    }

    /**
     * Builds a new array with delPrefix cut from each entry that starts with it. Other entries are
     * copied, null entries stay null, and null or empty input is returned unchanged. Example:
     * prefix "Ab" turns {"AbCd", "Xy"} into {"Cd", "Xy"}.
     */
    private String[] deleteStringPrefix(String delPrefix, String[] strings)
    {
        String[] result;
        if (strings == null || delPrefix == null || strings.length == 0)
            return strings;
        result = new String[strings.length];
        for (int i = 0; i < strings.length; ++i)
        {
            if (strings[i] != null)
            {
                if (strings[i].startsWith(delPrefix))
                {
                    result[i] = strings[i].substring(delPrefix.length());
                }
                else
                    result[i] = strings[i];
            }
        }
        return result;
    }
    
    /**
     * Dismisses and forgets the dialog only while it shows, so the next StartLoading builds a
     * fresh one.
     */
    private void StopLoading()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Hands path to the native engine and, if it is accepted, starts playback; otherwise it skips
     * to the neighbouring playlist item and tries again. needSleep is true when the caller is a
     * worker thread, so StartVideoPlay is posted as message 50 to run on the UI thread instead of
     * being called directly.
     */
    private void VideoPlayingChange(boolean needSleep)
    {
        LogManager.WriteText("Begin VideoPlayingChange");
        playVideoViaHardCode = 0;        
        // A DVD restart reselects the remembered title, so playback continues in the same title.
        if (m_isDVD)
        {
            pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
            pfplayer.getWrapperObj().WrapperDVDSelectTitle(m_aTitleIndex);
            Log.e("TITLE","CHANGE TO "+m_aTitleIndex+"---------------------------------------------------------------------");
        }
        // A negative engine state makes the whole method do nothing, with no retry.
        if (mediaState.getStateForPlayerEngine() >= 0)
        {
            // Before each file is set, the engine gets the device model and the app's native
            // library folder.
            String m_packPath = "/data/data/" + this.getPackageName() + "/lib/";
            pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, m_packPath);
            int value = pfplayer.getWrapperObj().WrapperSetFilePath(path, mediaState.getStateForPlayerEngine(), softOptimizationFlag, 1, 0);
            if (value > 0)
            {
                value = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);

                // Both the file set-up and the playback status must succeed for the file to count
                // as accepted.
                if (value >= 0)
                {
                    // Per-file counters go back to their start values. The optimization flag
                    // reverts, so a low resolution choice covers only the set-up call just made.
                    checkPlayMovieNextOrBack = 1;
                    rejectedFiles = 0;
                    StreamCount = 2;
                    hardwarePlayer = null;
                    softOptimizationFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;
                    
                    // Old renderers are destroyed before StartVideoPlay sets up the new stream. A
                    // failure here is only logged, so playback still starts.
                    try
                    {
                        audioRender.destroy();
                        videoRender.Destroy();
                    } catch (Exception ex)
                    {
                        LogManager.WriteText(ex.toString());
                    }

                    if (needSleep)
                        handler.sendEmptyMessage(50); // start video play on the UI thread
                    else
                        StartVideoPlay();
                    LogManager.WriteText("End VideoPlayCheck");
                }
                else
                {                    	 
                    LogManager.WriteText("can not call to  WrapperSetFilePath function");
                    LogManager.WriteText("can't support file");
                    CheckMoviePosition(checkPlayMovieNextOrBack);
                    // A rejected file advances the playlist via CheckMoviePosition and retries
                    // recursively, until a file is accepted or every file of the list has been
                    // rejected in turn.
                    if (++rejectedFiles < mediaItemsOptions.size())
                        VideoPlayingChange(needSleep);
                }
            }
            else
            {
            	LogManager.WriteText("can not call to  WrapperSetFilePath function");
                LogManager.WriteText("can't support file");
                CheckMoviePosition(checkPlayMovieNextOrBack);
                if (++rejectedFiles < mediaItemsOptions.size())
                    VideoPlayingChange(needSleep);
            }
        }
    }
    
    /**
     * Chooses which of the three surfaces is visible. DVDs always draw through the GL panel with
     * the subtitle panel on top; files use the hardware surface or the GL panel according to
     * playVideoViaHardCode. It does nothing once viewForDrawing is null after clearAllVariavles.
     */
    private void ChangeSurfaceControls()
    {
      
        if (viewForDrawing != null)
        {
            if (m_isDVD)
            {
               
                viewForHardware.setVisibility(View.INVISIBLE);
                viewForDrawing.setVisibility(View.VISIBLE);               
                viewForSubtitle.setVisibility(View.VISIBLE);
                LogManager.WriteText("Text is  m_ViewForSubtitle ----------------------------m_ViewForSubtitle " + viewForSubtitle.getVisibility());
            }
            else
            {
               
                //video play via hardware or software              
                if (playVideoViaHardCode == 1) // hardware codec
                {
                    if (viewForHardware.getVisibility() != View.VISIBLE)
                        viewForHardware.setVisibility(View.VISIBLE);
                    viewForDrawing.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewForHardware.setVisibility(View.INVISIBLE);
                    viewForDrawing.setVisibility(View.VISIBLE);
                    // In RENDERMODE_WHEN_DIRTY the GL panel draws only when a render is requested,
                    // not in a continuous loop.
                    viewForDrawing.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
                // Loaded VobSub makes the subtitle panel visible, but it is never hidden here;
                // message 6 and onPause hide it.
                if (vobSubRender != null && vobSubRender.isExists())
                {
                    viewForSubtitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scaling mode: 0 is full screen, 1 keeps the aspect ratio and 2 shows the original size. The
     * aspect button cycles it 0, 1, 2, 0.
     */
    int m_sizeMode = 0;
    /**
     * 0 while running and 1 after AppClose, so that onStop tears playback down. 2 means onStop
     * sent the activity to the background and a resume hook waits on the hardware surface; that
     * hook sets it back to 0.
     */
    int m_ClickHomeButton = 0;

    /**
     * Shows the low resolution controls for up to five seconds,
     * closing them earlier when NeedExit is set.
     */
    Runnable LowResAnimationRun = new Runnable()
    {
        @Override
        public void run()
        {
            // NeedExit is cleared first, so a close request left over from an earlier run does not
            // end this one at once.
            mLowResOptions.NeedExit = false;
            handler.sendEmptyMessage(201); // open low resolution control
            Assert.assertNotNull("mLowResOptions is NULL", mLowResOptions);
            // Fifty checks 100 ms apart keep the popup open for at most about 5 s. A tap on the
            // screen or a list choice sets NeedExit and closes it early.
            for (int i = 0; i < 50; i++)
            {
                if (!mLowResOptions.NeedExit)
                    try
                    {
                        Thread.sleep(100);
                    } catch (Exception ex)
                    {
                    }
                else
                    break;
            }
            handler.sendEmptyMessage(202); // close low resolution control
            // Clearing isStarted after the close lets the next button click start a new run.
            mLowResOptions.isStarted = false;
        }
    };

    /**
     * Flags shared between the UI thread and the popup thread: isStarted stops a second thread
     * from starting, and NeedExit asks the running one to close.
     */
    static class LowResOptions
    {
        
        boolean isStarted = false;
        boolean NeedExit = false;
    }
    
    // Handles engine and timer messages on the UI thread
    Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message m)
        {
            // Every case runs on the main thread that created the handler, so worker threads post
            // here for any view change. Returning false has no further effect, because the Handler
            // itself is not subclassed.
            LogManager.WriteText("MoviePlayer Message: "+m.what);

            switch (m.what)
            {
                case 0: // stop
                {   
                    // isPlaying is cleared first, so stop() takes its not-playing branch and at
                    // once closes the player or returns to the DVD menu.
                    isPlaying = false;
                    stop();
                    break;
                }
                case 3: // set current time
                {	
                	SetCurrentTime();                                 
                    break;
                }
                case 4: // state play
                {                    
                    UpdatePlay();
                    break;
                }
                // Messages 5 and 6 show and hide the picture subtitle panel.
                case 5:
                {
                    viewForSubtitle.setVisibility(View.VISIBLE);
                    break;
                }
                case 6:
                {
                    LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%EEEEEEEEEEEEEEERRRRRRRRRRRRRRRRRRRRRRROOOOOOOOOOOOOOORRRR == ");
                    viewForSubtitle.setVisibility(View.INVISIBLE);
                    break;
                }
                case 7:
                {
                    UpdateBrawser(subtitle.getCurrentSubtitle(), "");
                    break;
                }
                // Sent by UpdatePlay when a file ends during a file change, so the next file
                // starts on the UI thread.
                case 9:
                {
                	VideoPlayingChange(false);
                    break;
                }
                case 10: // show the file name
                {
                    // Looked up again if the field is still null when the name arrives.
                    if (m_srtSubtitleControl == null)
                    {
                        m_srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
                    }
                    m_srtSubtitleControl.setText(movieFileName);
                    LogManager.WriteText("Video File Name is " + movieFileName);
                    break;
                }
                case 11: // show dialog
                {
                	ShowDialogBox(0);
                    break;
                    
                }
                case 25:
                {
                    SrTContolsOpenOrClose(View.GONE);
                    break;
                }
                case 35:
                {
                    viewForDrawing.setVisibility(View.INVISIBLE);
                    break;
                }
                case 50:
                {                    
                    StartVideoPlay();
                    break;
                }
                // The region change succeeded: go back to the title tab and reload the title list
                // from the engine.
                case 60:
                {
                    StopLoading();
                    lastSelectionDVD.setSelected(false);
                    titleSelection.setEnabled(true);
                    lastSelectionDVD = titleSelection;
                    lastSelectionDVD.setSelected(true);
                    setDefaultValue();
                    break;
                }
                // Messages 61 to 66 map to dialog types: 61 to 3 (cannot connect), 63 to 1 (region
                // mismatch, ask to change), 64 to 0 (change limit reached), 65 to 2 (change
                // failed) and 66 to 4 (too many users).
                case 61:
                {
                    ShowDialogBoxForDVDConnection(3);
                    break;
                }
                case 63:
                {
                    ShowDialogBoxForDVDConnection(1);
                    break;
                }
                case 64:
                {
                    ShowDialogBoxForDVDConnection(0);
                    break;
                }
                case 65:
                {
                    ShowDialogBoxForDVDConnection(2);
                    break;
                }
                case 66:
                {
                    ShowDialogBoxForDVDConnection(4);
                    break;
                }
                // The engine accepted the DVD path on a worker thread; the loading dialog closes
                // and playback starts here.
                case 100: // playback prepared
                {
                    if(progressDialog != null && progressDialog.isShowing()) 
                    	StopLoading();
                    StartDVDPlayback();
                    break;
                }
                // The engine refused the path. The loading dialog closes and, if the engine
                // reports the media corrupted, the user is told; the text passed to showMessage is
                // only logged.
                case 101: // playback start failed
                {
                	StopLoading();                	
                	int errorCode = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
                    if(errorCode == 1)    
                    {
                    	ShowDialogBox(1);                        
                    }
                    showMessage("initialisation playback failed ");                   
                    break;
                }
                case 102:
                {
                    ChangeSurfaceControls();
                    break;
                }
                case 201:
                {
                    OpenLowResControl();
                    break;
                }
                case 202:
                {
                    CloseLowResControl();
                    break;
                }
                // Posted 1.5 s after playVideo failed. ResetPlayBackParams has already switched to
                // the renderer path, so the GL surface is shown and engine playback starts.
                case 300:
                {
                    LogManager.WriteText("Error text");
                    if (viewForDrawing.getVisibility() != View.VISIBLE)
                    	viewForDrawing.setVisibility(View.VISIBLE);
                    StopLoading();
                    showPerformenceMessage();
                    if (!isPlaying)
                    {
                        play();
                    }
                    changeLowResImage();
                    LogManager.WriteText("End Playing");
                    break;
                }
                // Hardware preparation failed or completion came too early: the MediaPlayer is
                // dropped and playback goes through the renderers instead.
                case 301:
                {
                    ResetPlayBackParams();
                    showPerformenceMessage();
                    play();
                    changeLowResImage();
                    // DLNA video is the one where the seek bar is rechecked and the loading
                    // indicator hidden.
                    if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO)
                    {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
                    break;
                }
                // The MediaPlayer is prepared, or the window has come back. play() finds
                // hardwarePlayer set and starts it; DLNA streams also get their seek bar back.
                case 302:
                {
                    play();
                    changeLowResImage();
                    LogManager.WriteText("End Playing");
                    if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO)
                    {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
                    break;
                }
                // Reinitialises the video renderer with the stored size and plays.
                case 304:
                {
                    videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1]);
                    play();
                    UpdateTextFileName();
                    break;
                }
                // Reads the chapter, audio and subtitle indexes on the UI thread after a bookmark
                // resume.
                case REFRESH_DVD_INDEXES:
                {
                    refreshDVDStreamIndexesFromEngine();
                    break;
                }
                case SHOW_BOOKMARK_DIALOG:
                {
                    showDialog(DIALOG_BOOKMARK);
                    break;
                }
                case START_LOADING:
                {
                	StartLoading();
                	break;
                }
                case STOP_LOADING:
                {
                	StopLoading();
                	break;
                }  
                // Debug message that shows the host carried in m.obj.
                case 666: // ping
                {
                    String host =(String) m.obj;
                    if(host == null || host.equalsIgnoreCase(""))
                    {
                        Toast.makeText(getApplicationContext(), "PING: HOST ADRESS NULL OR EMPTY!!!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "PING " + host, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }});

	/**
	 * inform for error code generated by DVD
	 */
	private void ShowDialogBoxForDVDConnection(int type) {
		// Shows the DVD error or region dialog. Only type 1 has a Yes button, which changes the
		// drive region on a worker thread and reports back with 60 or 65. In every type the other
		// button is wired as the negative one, so No and OK both finish the activity.
		StopLoading();

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					dialog.dismiss();

					// The region change blocks, so it runs off the UI thread. The loading dialog
					// shown before start is closed by message 60, or by this method again on
					// message 65.
					Thread th = new Thread(new Runnable() {
						public void run() {
							int errprcode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(dvdThread.getDiscRegion(1));
							if (errprcode <= 0) {

								handler.sendEmptyMessage(65);
							} else {
								handler.sendEmptyMessage(60);
							}
						}
					});
					StartLoading();
					th.start();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					finish();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back and search are swallowed, and outside touches are ignored below, so the dialog ends
		// only through its buttons.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		if (type == 1) {
			// Shows the region change limit from getRegionChangeInfo(0), filling a "%d" in a translated
			// text; the check uses > 0, so a "%d" at index 0 is not replaced.
			String messageText = LocalLanguage.getValue("id_3", "Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum " + dvdThread.getRegionChangeInfo(0) + " times allowed)");
			if (messageText.indexOf("%d") > 0) {
				messageText = messageText.replace("%d", "" + String.valueOf(dvdThread.getRegionChangeInfo(0)));
			}
			LogManager.WriteText("Show Text =" + messageText + "    ==" + String.valueOf(dvdThread.getRegionChangeInfo(0)));
			builder.setMessage(messageText);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
		} else {
			builder.setNegativeButton(LocalLanguage.getValue("id_9", " OK "), dialogClickListener);
			if (type == 0) {
				String messageText = LocalLanguage
						.getValue("id_4",
								"Your drive and DVD region  does not match.\nIn order to play DVD, you need to change the drive's region.\nBut you have already changed maximum 5 times allowed.");
				builder.setMessage(messageText);
			} else {
				if (type == 2) {
					builder.setMessage(LocalLanguage.getValue("id_5", "Changing region code failed!"));
				} else {
					if (type == 4) {
						builder.setMessage(LocalLanguage.getValue("id_104", "2 user is already playing DVD. (maximum 2 user allowed.) Try again later."));
					} else {
						builder.setMessage(LocalLanguage.getValue("id_107", "Please make sure DVD drive is connected and DVD media is in the drive."));
						builder.setTitle(LocalLanguage.getValue("id_6", "Can not connect to DVD."));
					}
				}
			}
		}
		builder.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Prepares the screen for a file the engine has just accepted. It resets the buffering and
	 * seek UI, picks the surface from WrapperGetPlaybackStatus (2 means hardware) and sets up the
	 * renderer with the video size. It then loads subtitles, sets the time unit and scaling, and
	 * plays. A renderer set-up result below 0 finishes the activity instead.
	 */
	private void StartVideoPlay() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// Loading state from a previous file is cleared, so the buffering logic in SetCurrentTime
		// starts fresh.
		dlnaLoadingProgress.setVisibility(View.GONE);
		isHardwareLoading = false;
		bufferingInfo.setText(null);
		bufferingInfo.setVisibility(View.GONE);
		playVideoViaHardCode = 0;
		isPlaying = false;
		videoSeekBar.setProgress(0);
		checkSeekPos();
		// The tap zones belong to the previous file's subtitles and stay hidden until a subtitle
		// is found again.
		m_rightClick.setVisibility(View.GONE);
		m_leftClick.setVisibility(View.GONE);
		m_topResetClick.setVisibility(View.GONE);
		if (pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) == 2) {
			playVideoViaHardCode = 1;
		} else {
			playVideoViaHardCode = 0;
		}
		ChangeSurfaceControls();
		showPerformenceMessage();
		LogManager.WriteText("WrapperGetPlaybackStatus " + playVideoViaHardCode);
		changeLowResImage();
		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
		if (videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1]) < 0) {
			finish();
		} else {
			if (m_isDVD == false) {
				// Files size the subtitle panel to the video; DVDs let the renderer drive it.
				viewForSubtitle.setSize(videoInfo[0], videoInfo[1]);
			} else {
				videoRender.setSubTitlePanel(viewForSubtitle, m_isDVD);
			}
			SrtSubtitleTools();
			try {
				UpdateBrawser("", "clear");
			} catch (Exception ex) {
				LogManager.WriteText(ex.getMessage());
			}
			if (playVideoViaHardCode == 1) {
				// unitsPerSecond is the divisor that turns positions into seconds: 1000 when the hardware
				// path reports positions, 1000000 on the software path.
				m_changeTime.unitsPerSecond = 1000;
			} else {
				m_changeTime.unitsPerSecond = 1000000;
			}

			// m_sizeMode picks the scaling: 0 full screen, 1 keep aspect ratio, any other value
			// original size.
			if (m_sizeMode == 0) {
				GetFullVideoSize();
			} else if (m_sizeMode == 1) {
				GetAspectRatioVideoSize();
			} else {
				GetOrgVideoSize();
			}
			changeLowResImage();
			play();
			UpdateTextFileName();
		}
	}

	/**
	 * show dialog box for playback problems and errors
	 */
	public void ShowDialogBox(int type) {
		// Shows a blocking message: type 0 asks whether to stop slow playback, 1 reports a system
		// error and 2 reports a busy DVD. Yes and OK are both the positive button, which closes a
		// DVD or stops a file; No only dismisses.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					if (m_isDVD) {
						AppClose();
					} else {
						stop();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		if (type == 0) {
			// Each ". " in the translated text becomes a line break.
			String messageText = LocalLanguage.getValue("id_33", "Your  device can not play this video smoothly.\n Do you want to stop?").replace(". ", ".\n");
			builder.setMessage(messageText);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
		} else {
			if (type == 1) {
				builder.setMessage(LocalLanguage.getValue("id_103", "System error occurred. Please check your DVD drive and network connection."));
			} else if (type == 2) {
				builder.setMessage(LocalLanguage.getValue("id_104", "1 user is already playing DVD. (maximum 1 user allowed.) Try again later."));
			}
			builder.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), dialogClickListener);
		}
		builder.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * resolves the displayed file name in background
	 */
	private void UpdateTextFileName() {
		// Works out the display name on a worker thread and shows it through message 10. DVDs have
		// no file name and skip this.
		if (!m_isDVD) {
			Thread th = new Thread(new Runnable() {
				public void run() {
					try {
						// DLNA video takes the display name from the media list; otherwise the
						// text after the last "/" in the path is used. Any failure leaves an empty
						// name.
						if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
							movieFileName = mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).displayName;
						} else {
							movieFileName = (path.substring(path.lastIndexOf("/") + 1));
						}
					} catch (Exception ex) {
						movieFileName = "";
					}
					handler.sendEmptyMessage(10);
				}
			});
			th.start();
		}
	}

	/**
	 * used when playback has finished or stopped on error
	 */
	void UpdatePlay() {
		// Runs on message 4 once both renderers have reported the end. checkState -1 marks the
		// engine idle for later stop calls, and the timer stops, so no clock updates arrive.
		m_useControl_second.checkState = -1;
		timeControl.stopTimeTimer();
		synchronized (m_changeTime) {
			isPlaying = false;
		}
		// When playback ends during a file change the handler gets message 9; a DVD returns to its
		// top menu, and other media stops.
		if (m_isDVD == false && isChangingFile) {
			if (handler != null) {
				handler.sendEmptyMessage(9);
			}
			isChangingFile = false;
			m_useControl_second.checkState = -1;
		} else {
			if (m_isDVD) {
				ShowDVDTopMenu();
			} else {
				stop();
			}
		}
	}

	/**
	 * updating time for playing video with some condition
	 */
	void SetCurrentTime() {
		// Runs on message 3 once per timer tick. In order, it counts down the control and tap-zone
		// auto-hide, drives the buffering pause and resume, and finally redraws the clock and seek
		// bar. The pause-for-buffering branch and the hardware spinner branch return early, so the
		// clock does not move on those ticks.
		if (m_tCurrentTime != null) {
			// secod counts ticks. While the user touches the screen it is held at maxSecond, and
			// when it drops below 0 the controls hide. Example: from 1 the next tick leaves 0 and
			// the controls stay; the tick after gives -1 and hides them, and -1 then stops the
			// countdown.
			if (m_useControl_second.secod >= 0) {
				m_useControl_second.secod--;
				if (m_useControl_second.isTouch) {
					m_useControl_second.secod = m_useControl_second.maxSecond;
				}
				if (m_useControl_second.secod < 0) {
					closeFunctionallyControlls(View.GONE);
				}
			}

			// Tap zones have their own countdown. A closeTime of 5, as set by a tap, hides them on
			// the sixth tick, and -100 keeps them open with no countdown.
			if ((subtitle != null) && (subtitle.m_srtParams != null) && (subtitle.m_srtParams.closeTime >= 0)) {
				subtitle.m_srtParams.closeTime--;
				if (subtitle.m_srtParams.closeTime < 0) {
					SrTContolsOpenOrClose(View.GONE);
				}
			}
			// While a DLNA stream prepares, the clock is blank and nothing else is done.
			if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading) {
				m_tCurrentTime.setText("");
			} else {
				if (playVideoViaHardCode != 1) {
					pfplayer.getWrapperObj().WrapperAvailablePktSize(pktSize, pktCount);
					// The first slot is adjusted before the tests: -124 becomes 600, and a value
					// of 20 or less with the second slot above 320 becomes 510.
					if (pktSize[0] == -124) {
						pktSize[0] = 600;
					}
					if ((pktSize[0] <= 20) && (pktSize[1] > 320)) {
						pktSize[0] = 510;
					}
					// Pauses for buffering when all of these hold: the spinner is hidden; playback
					// is at least 10 s before the end; the first slot is below 20 or the second
					// below 12; both are below 900 and 576; and the media is not reported
					// corrupted. The isPlaying check under the lock keeps a player that is already
					// paused from being paused again.
					if (dlnaLoadingProgress.getVisibility() != View.VISIBLE && ((m_changeTime.m_CurrentPositionInfo[1] / 1000000) <= (m_changeTime.m_CurrentPositionInfo[0] / 1000000 - 10)) && ((pktSize[0] < 20 || pktSize[1] < 12) && (pktSize[0] < 900 && pktSize[1] < 576) && pfplayer.getWrapperObj().WrapperIsMediaCorrupted() != 1)) {
						synchronized (dlnaLoadingProgress) {
							if (!isPlaying) {
								return;
							}
						}
						pause();
						pfplayer.getWrapperObj().WrapperPrintBufferingInfo(1);
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
						bufferingInfo.setVisibility(View.VISIBLE);
						bufferingInfo.setText("0%");
						return;
					} else if (dlnaLoadingProgress.getVisibility() == View.VISIBLE && ((pktSize[0] >= 500 && pktSize[1] >= 320) || (pktSize[0] >= 900 || pktSize[1] >= 576) || ((m_changeTime.m_CurrentPositionInfo[1] / 1000000) >= (m_changeTime.m_CurrentPositionInfo[0] / 1000000 - 10)))) {
						if (!isPlaying) {
							play();
						}
						pfplayer.getWrapperObj().WrapperPrintBufferingInfo(2);
						bufferingInfo.setVisibility(View.GONE);
						dlnaLoadingProgress.setVisibility(View.GONE);
					}
					// Media reported corrupted never pauses for buffering, and it is started again
					// here if it is not playing.
					if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
						LogManager.WriteText("           ");
						if (!isPlaying) {
							play();
						}
					}
					// The shown percentage is the smaller of first slot / 5 (capped at 100) and
					// second slot * 10 / 32. Example: slots 250 and 96 give 50 and 30, so 30%
					// shows.
					if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
						int percent = pktSize[0] / 5;
						if (percent > 100) {
							percent = 100;
						}
						if (percent > (pktSize[1] * 10) / 32) {
							bufferingInfo.setText((pktSize[1] * 10) / 32 + "%");
						} else {
							bufferingInfo.setText(percent + "%");
						}
					}
				} else {
					// Hardware path: while the spinner shows after a buffering start,
					// hardwarePlayingTime counts down once per tick. From 15 it reaches 0 after 15
					// ticks; the sixteenth tick pauses and restarts the player, hides the spinner
					// and drops the count to -1. A value of -1, set when buffering ends, stops the
					// count.
					if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
						if (hardwarePlayingTime != -1) {
							if (hardwarePlayingTime == 0) {
								pause();
								play();
								dlnaLoadingProgress.setVisibility(View.GONE);
								bufferingInfo.setVisibility(View.GONE);
								bufferingInfo.setText(null);
							}
							hardwarePlayingTime--;
						}
						return;
					}
				}

				// No redraw while the user drags the seek bar, so the thumb does not jump back
				// under the finger.
				if (isPlaying && !m_changeTime.isClickTouch) {
					String txt;
					// With a known duration the clock shows position and duration, and the bar
					// follows. Example on the engine path: duration 7 200 000 000 and position 1
					// 800 000 000 are 7200 s and 1800 s, and the progress is 1 800 000 000 * 1000
					// / 7 200 000 000 = 250.
					if (m_changeTime.m_CurrentPositionInfo[0] > 0 && m_changeTime.m_CurrentPositionInfo[0] > m_changeTime.m_CurrentPositionInfo[1]) {
						txt = LogManager.TimeString((int) (m_changeTime.m_CurrentPositionInfo[1] / m_changeTime.unitsPerSecond));
						txt = txt + "/" + LogManager.TimeString((int) (m_changeTime.m_CurrentPositionInfo[0] / m_changeTime.unitsPerSecond));
						m_tCurrentTime.setText(txt);
						videoSeekBar.setProgress((int) (m_changeTime.m_CurrentPositionInfo[1] * videoSeekBar.getMax() / m_changeTime.m_CurrentPositionInfo[0]));
					} else {
						txt = LogManager.TimeString((int) (m_changeTime.m_CurrentPositionInfo[1] / m_changeTime.unitsPerSecond));
						m_tCurrentTime.setText(txt);
						// Without a usable duration only the position shows, and the bar is reset
						// when the duration is under 5 s.
						if (m_changeTime.m_CurrentPositionInfo[0] < m_changeTime.unitsPerSecond * 5) {
							videoSeekBar.setProgress(0);
						}
					}
				}
			}
		}
	}

	/**
	 * show or hide the playback controls
	 */
	private void closeFunctionallyControlls(int flag) {
		// View.GONE hides the controls and stops the countdown at -1. Any other flag, including 0
		// (which equals View.VISIBLE), shows them and restarts the countdown at maxSecond.
		// taochDowdUp is reset only on hide, so callers set it themselves after a show.
		if (flag == View.GONE) {
			m_useControl_second.secod = -1;
			m_useControl_second.taochDowdUp = false;
		} else {
			m_useControl_second.secod = m_useControl_second.maxSecond;
		}
		if (topControl != null) {
			topControl.setVisibility(flag);
		}
		if (panelControls != null) {
			panelControls.setVisibility(flag);
		}
		if (volumeSeekBar != null) {
			volumeSeekBar.setVisibility(flag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the state and timer, decides between DVD and file from the intent, then loads one
		// of two layouts. activityForm starts at -1 and is set to 1 for a DVD or 2 for a file,
		// then swapped while the layout loads. A file therefore ends at 1 (playing) and a DVD at 2
		// (top menu).
		super.onCreate(savedInstanceState);
		mediaState = new MediaState();
		timeControl = new UpdateTimeControl();
		timeControl.setUpdateTimeListener(this);
		// A DLNA or local DVD means DVD playback.
		mediaState.setStateMedia(this.getIntent().getIntExtra("m_isDVD", 0));
		m_isDVD = (mediaState.getStateMedia() == MediaState.DLNA_DVD) || (mediaState.getStateMedia() == MediaState.LOCAL_DVD);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Every kind of audio focus loss pauses video that is playing. Gains are only logged, so
		// playback does not resume by itself.
		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					LogManager.WriteText("AUDIOFOCUS_GAIN");
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					LogManager.WriteText("AUDIOFOCUS_LOSS");
					if (isPlaying) {
						pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					LogManager.WriteText("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					if (isPlaying) {
						pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					LogManager.WriteText("AUDIOFOCUS_LOSS_TRANSIENT");
					if (isPlaying) {
						pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					LogManager.WriteText("AUDIOFOCUS_GAIN_TRANSIENT");
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					LogManager.WriteText("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
					break;
				}
			}
		};
		if (activityForm == -1) {
			if (m_isDVD) {
				activityForm = 1;
			} else {
				activityForm = 2;
			}
		}
		// API level 8 and below are forced into landscape here.
		if (Build.VERSION.SDK_INT <= 8) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		isOptionDialogShowing = false;

		if (activityForm == 2) {
			setContentView(res.GetLayoutId(getBaseContext(), "prodvd_movie_play"));
			initComponents();

			// Files keep the screen on. The DVD menu removes that flag, and StartDVDPlayback sets
			// it again when a title plays.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
				lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				lp.screenBrightness = (float) 255;
			}
			LogManager.WriteText("On create  in Local ---------- ");
			activityForm = 1;
		} else {
			setContentView(res.GetLayoutId(getBaseContext(), "dvd_top_menu"));
			LogManager.WriteText("On create  in DVD ---------- ");
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			initControlsForDVD();
			activityForm = 2;
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
				lp.flags = lp.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			}
		}
		getWindow().setAttributes(lp);
	}

	/**
	 * Looks up the player views, creates the state, renderers and subtitle objects the player
	 * uses, registers the listeners and, for a file, starts its playback.
	 */
	void initComponents() {
		LogManager.WriteText("Begin initComponents");
		// m_changeTime is static, so each new instance replaces the object any earlier instance
		// used.
		m_changeTime = new ChangeTime();
		m_useControl_second = new syncclass();
		m_CursorDirection = new CursorProperty();
		// The cursor starts at the index of the file in mediaItemsOptions passed in the intent.
		m_CursorDirection.currentMovieIndex = this.getIntent().getIntExtra("m_ActiveIndex", 0);
		path = this.getIntent().getStringExtra("m_path");
		// Views are looked up by name through res, so the layouts must use these exact ids.
		viewForDrawing = (GLPanel) findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIew"));
		viewForHardware = (Panel) findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIewForHardware"));
		viewForSubtitle = (Panel) findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIewForSubTitle"));
		subtitleBrowser = (WebView) findViewById(res.GetId(getBaseContext(), "ProDVD_SubtitleBrauser"));
		m_srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
		topControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_topcontrol"));
		panelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_panel_control"));
		imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iPlayAndPause"));
		imgBack = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iBack"));
		imgNext = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iNext"));
		ImageView m_stop = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iStop"));
		ImageView m_MovieInfo = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iMovieInfo"));
		m_ichange = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iChange"));
		imgAspectRatio = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_AspectRatio"));
		volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_AudioSeekBar"));
		videoSeekBar = (SeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_SeekBar"));
		m_tCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_tCurrentTime"));
		optionDialog = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_OptionDialog"));
		m_controlView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_listitems"));
		m_LowResLayout = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_LowResLayout"));
		m_LowResSelection = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_LowResList"));
		m_info_LowRess = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_info_LowRess"));
		dlnaLoadingProgress = (ProgressBar) findViewById(res.GetId(getBaseContext(), "ProDVD_dlnaLoadingProgress"));
		bufferingInfo = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_bufferingInfo"));
		imgPlayPause.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		m_stop.setOnClickListener(this);
		m_MovieInfo.setOnClickListener(this);
		m_ichange.setOnClickListener(this);
		imgAspectRatio.setOnClickListener(this);
		m_info_LowRess.setOnClickListener(this);
		subtitleBrowser.setOnClickListener(this);
		m_srtSubtitleControl.setOnClickListener(this);
		optionDialog.setVisibility(View.GONE);
		isMediaInfoShowing = false;
		m_controlView.setOnItemClickListener(this);
		// Rows 0, 1 and 2 restart software decoding at 100, 50 and 25 percent (StartPlayWithLowRes).
		m_LowResSelection.setAdapter(new TextAdapter(this, new String[] { "100%", "50%", "25%" }, null));
		m_LowResSelection.setOnItemClickListener(this);

		// Both renderers report their end to PlayingInfo through this activity. The VobSub and
		// text subtitle objects are created fresh for each instance.
		videoRender = new VideoRenderer(viewForDrawing);
		audioRender = new AudioRenderer();
		vobSubRender = new ProDVD_VobSubRenderer();
		subtitle = new ProDVD_Subtitle();
		if (m_isDVD)
			equalizerWrapper = new EqualizerWrapper();
		videoRender.setOnPlayingEndDecectListener(this);
		audioRender.setOnPlayingEndDecectListener(this);
		// The SRT/SMI thread hands every line to OnUpdateDataListener.
		SrtSmiSubtitleThread.m_listener = this;

		// onProgressChanged below depends on this max of 1000 when it turns progress into a
		// position.
		videoSeekBar.setMax(1000);
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				synchronized (m_changeTime) {
					m_changeTime.isClickTouch = false;
				}
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch = false;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// isClickTouch marks a user drag: it stops SetCurrentTime from moving the thumb
				// and lets onProgressChanged seek. isTouch keeps the controls on screen meanwhile.
				synchronized (m_changeTime) {
					m_changeTime.isClickTouch = true;
				}
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					if (m_changeTime.isClickTouch) {
						// The position is the same share of the duration as progress is of the
						// bar's max, in the unit of the path: ms for the hardware player, us for
						// the engine. Dividing by unitsPerSecond gives seconds, times 1000 gives ms.
						long position = m_changeTime.m_CurrentPositionInfo[0] * progress / seekBar.getMax();
						if (playVideoViaHardCode == 1)
							hardwarePlayer.seekTo((int) position);
						else
							pfplayer.getWrapperObj().WrapperSeekPosition(position);
						// Example: a 600 s video at progress 250 is 150 000 ms on the hardware
						// path or 150 000 000 us on the engine path. Both give 150 000 ms for the
						// subtitle and 150 s on the clock.
						subtitle.SeekTo(position * 1000 / m_changeTime.unitsPerSecond);
						m_tCurrentTime.setText(LogManager.TimeString((int) (position / m_changeTime.unitsPerSecond)));
					}
				} catch (Exception e) {

				}
			}

		});

		// One listener serves all three surfaces. A press records where it started and either
		// shows hidden controls or restarts their countdown; release or cancel goes to
		// checkTouchEvent. Returning false lets click handling still run.
		View.OnTouchListener toachEvent = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (m_CursorDirection != null) {
							m_CursorDirection.lastToachX = event.getX();
							m_CursorDirection.lastToachY = event.getY();
							// A touch on a VobSub picture selects it, so that checkTouchEvent
							// opens its timing controls.
							if (vobSubRender.isExists())
								vobSubRender.checkCordinats(event.getX(), event.getY());
							if (topControl != null && topControl.getVisibility() != View.VISIBLE) {
								closeFunctionallyControlls(View.VISIBLE);
								m_useControl_second.taochDowdUp = false;
							} else {
								m_useControl_second.secod = m_useControl_second.maxSecond;
							}

							synchronized (m_useControl_second) {
								m_useControl_second.isTouch = true;
							}
						}
					}
					break;
					case MotionEvent.ACTION_UP: {
						checkTouchEvent(event);
					}
					break;
					case MotionEvent.ACTION_CANCEL: {
						checkTouchEvent(event);
					}

				}
				return false;
			}
		};
		// The surfaces are clickable so that they get the rest of a touch; onClick skips the
		// "Surface" tag.
		viewForDrawing.setOnTouchListener(toachEvent);
		viewForDrawing.setOnClickListener(this);
		viewForDrawing.setTag("Surface");
		viewForHardware.setOnTouchListener(toachEvent);
		viewForHardware.setOnClickListener(this);
		viewForHardware.setTag("Surface");
		viewForSubtitle.setOnTouchListener(toachEvent);
		viewForSubtitle.setOnClickListener(this);
		viewForSubtitle.setTag("Surface");
		// Must run before VideoPlayingChange, which can call StartVideoPlay directly, because it
		// creates the tap zones that StartVideoPlay hides.
		SetStyleFOfControls();
		// A DVD starts from its top menu (dvdPlaybackStart); a file starts at once.
		if (!m_isDVD)
			VideoPlayingChange(false);
		LogManager.WriteText("End initComponents\n");
	}

	private void SetSubtitleSettings(boolean ishardCode)
	{		
		// Places the tap zones and the subtitle view as shares of the window. Example for an
		// 800-pixel width: the side zones are 80 wide at left margins 0 and 720, and the reset
		// zone is 240 by 50 at left 280. The subtitle view is 640 wide, starts at 80 and sits 100
		// pixels above the bottom.
		m_leftClick.getLayoutParams().width = m_rightClick.getLayoutParams().width = (int)(windowWidth*0.1); 
		((RelativeLayout.LayoutParams)m_leftClick.getLayoutParams()).leftMargin=0;
		((RelativeLayout.LayoutParams)m_rightClick.getLayoutParams()).leftMargin= (int)(windowWidth*0.9);
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).width=(int)(windowWidth*0.3);
		
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).height=50;
		
		((RelativeLayout.LayoutParams)m_topResetClick.getLayoutParams()).leftMargin = (int)(windowWidth*0.5)-m_topResetClick.getLayoutParams().width/2;
		
		
		// Hardware-decoded files and DVDs hide the text subtitle view.
		if(ishardCode  == true || m_isDVD  == true)
		{
			subtitleBrowser.setVisibility(View.GONE);
		}
		else
		{
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).topMargin= windowHeight-((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).height-100;
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).width=(int)(windowWidth*0.8);
			((RelativeLayout.LayoutParams)subtitleBrowser.getLayoutParams()).leftMargin = (int)(windowWidth*0.1);
			
			subtitleBrowser.setVisibility(View.VISIBLE);
		}
	}
	
	void SetStyleFOfControls()
	{
		
		
		// Reads the window size once; the layout calculations here and in SetSubtitleSettings use
		// these values, not the live size.
		windowWidth= getWindowManager().getDefaultDisplay().getWidth();
		windowHeight= getWindowManager().getDefaultDisplay().getHeight();
		
		// The subtitle panel starts with the whole window as its area.
		viewForSubtitle.SetOrgRectange(0, 0, windowWidth, windowHeight);
		
		
		((RelativeLayout.LayoutParams)optionDialog.getLayoutParams()).setMargins((int)(windowWidth*0.2), (int)(windowHeight*0.1), (int)(windowWidth*0.2), (int)(windowHeight*0.1));
		
		
		// Example on an 800 x 480 window: the option dialog gets 160-pixel side margins and
		// 48-pixel top and bottom margins, and the volume bar is 240 high.
		volumeSeekBar.getLayoutParams().height = (int)(windowHeight*0.5f);
		
		((RelativeLayout.LayoutParams)volumeSeekBar.getLayoutParams()).rightMargin=20;
		
		
		
		
		imgVolumeView = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iVolumeControl"));
		imgVolumeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				// The mute button shows the bar, keeps the controls up and toggles between 0 and
				// the volume stored in its tag. Example: at 7 a click stores 7 and sets 0, and the
				// next click restores 7. The bar's listener applies each change.
				volumeSeekBar.setVisibility(View.VISIBLE);
				if (m_useControl_second != null)
				{	m_useControl_second.secod=m_useControl_second.maxSecond;}
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
				
				// toggles mute, remembering the previous volume in the tag
				if (volumeSeekBar.getProgress()==0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);}
				
			}
		});
		
		
		
		
		try
		{
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			int MaxVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int CurVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			LogManager.WriteText("Audio Max Value is == "+ MaxVal);
			
			volumeSeekBar.setMax(MaxVal);
			
			// A muted stream at start is raised to half the maximum, for example 7 for a maximum
			// of 15. The tag keeps this value for the mute button.
			if(CurVal == 0 )
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,MaxVal/2,0);
				CurVal = MaxVal/2;
			}
			
			volumeSeekBar.setProgress(CurVal);
			imgVolumeView.setTag(CurVal);
			
			// The equalizer exists only for DVDs and is switched on here.
			if (m_isDVD)
			{	
				if (equalizerWrapper!=null)
							equalizerWrapper.enable();
			}
		}catch(Exception exception)
		{
			LogManager.WriteText("can not Give Audio Service. ");
		}
		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {			
			
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch=false;
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (m_useControl_second) {
					m_useControl_second.isTouch=true;
					}
				
			}
			
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				
				// Any volume change keeps the controls up and applies the level with no system UI
				// flags. The icon switches to mute at 0.
				if (m_useControl_second!=null)
					{m_useControl_second.secod=m_useControl_second.maxSecond;}
				
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
				if(progress == 0 )
				{
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume_mute"));
				}else
				{
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume"));
				}
				
			}
		});
	
			
			try
			{	
				// An alpha of 170 out of 255 makes the control bars partly see-through; layouts
				// without a background are skipped through the catch.
				topControl.getBackground().setAlpha(170);
			}catch(Exception exception)
			{
				
			}
			
			try
			{
				panelControls.getBackground().setAlpha(170);
			}catch(Exception exception)
			{
				
			}
			
			m_leftClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtLeftClick")));
			m_rightClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtRightClick")));
			m_topResetClick = ((TextView)findViewById(res.GetId(getBaseContext(),"ProDVD_srtTopResetClick")));
	
			if 	(!m_isDVD)
			{				
			
				// unitsPerSecond must match the active path before the first tick: 1000 for
				// MediaPlayer milliseconds, 1000000 for engine microseconds.
				if (playVideoViaHardCode==1)
				{
					m_changeTime.unitsPerSecond=1000;
					
					if (videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1])<0)
							{	AppClose();	 return;}
				}
				else
					m_changeTime.unitsPerSecond=1000000;
				
				// The controls start shown, and taochDowdUp true means the next tap hides them.
				closeFunctionallyControlls(0);
				
				m_useControl_second.taochDowdUp = true;
				
				m_leftClick.setTag("Left");
				m_rightClick.setTag("Right");
				m_topResetClick.setTag("Reset");
		
				m_topResetClick.setText(LocalLanguage.getValue("id_60", "Reset"));
		
				SetSubtitleSettings(false);
				
				View.OnClickListener m_srtClickLis = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		
						// The tag names the zone. A loaded VobSub takes the action directly.
						// Otherwise text subtitles need the current position in ms, and closeTime
						// is set back to 5 so the zones stay up.
						String TagInfo = (String)v.getTag();
						
						v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
						long time=0;
						
						
						if(vobSubRender.isExists())
						{					
							if(TagInfo == "Left")
							{
								vobSubRender.LeftClick();
							}else if (TagInfo == "Right") {
								vobSubRender.RightClick();
							}else if (TagInfo == "Reset") {
								vobSubRender.Reset();
							}
						}else if (subtitle.m_srtParams!=null)
						{
							synchronized (subtitle.m_srtParams) {
								subtitle.m_srtParams.closeTime=5;							
							}
							
							if (playVideoViaHardCode==1)
								time=hardwarePlayer.getCurrentPosition();
							else
							{
								pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);
								// Index 1 of the wrapper position is divided by 1000 so that it is
								// on the same scale as MediaPlayer.getCurrentPosition(), which is
								// in milliseconds. The hardware path uses unitsPerSecond = 1000 and this
								// path uses 1000000, the same factor of 1000.
								time=m_changeTime.m_CurrentPositionInfo[1]/1000L;
							}
							
							if(TagInfo == "Left")
							{
								LogManager.WriteText("Back Click");
								subtitle.SeekBack(time);
							}else if (TagInfo == "Right") {
								LogManager.WriteText("Next Click");
								subtitle.SeekFast(time);
							}
							else if (TagInfo == "Reset")
								subtitle.Reset(time);
								
						}	
						
					}
				};
				
				m_leftClick.setOnClickListener(m_srtClickLis);
				m_rightClick.setOnClickListener(m_srtClickLis);
				m_topResetClick.setOnClickListener(m_srtClickLis);
				
				
				
				m_ichange.setImageResource(res.GetDrawable(getBaseContext(),"btn_subtitle"));
			}
			else
			{
				subtitleBrowser.setVisibility(View.GONE);
			}
			
			m_ichange.setVisibility(View.VISIBLE);
			imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),"btn_aspect_ratio"));
			
		
		panelControls.setOnClickListener(this);
		topControl.setOnClickListener(this);
		videoSeekBar.setSecondaryProgress(0);
	}
	
	
	/**
	 * Stops the current media. The hardware path releases the MediaPlayer and closes the activity.
	 * The engine path sets checkState 1 and stops the engine. If nothing was playing, it leaves at
	 * once for the DVD menu or closes. Otherwise the renderers' end reports reach UpdatePlay
	 * through message 4, which returns a DVD to its menu or calls stop again for a file, now with
	 * isPlaying false.
	 */
	void stop()
	{ 	
		LogManager.WriteText("Playinf VideoStop Function Begin");
		
		subtitle.Stop();
		vobSubRender.Stop();
		
		timeControl.stopTimeTimer();
		
		if (playVideoViaHardCode==1)
		{
			if (hardwarePlayer!=null)
			{
				videoRender.Pause();
				videoRender.Destroy();
				
				hardwarePlayer.stop();
				hardwarePlayer.reset();
				hardwarePlayer.release();
				hardwarePlayer=null;
								
			}
			audioManager.abandonAudioFocus(audioFocusListener);
			AppClose();
		}
		else			
		{	
			synchronized (m_useControl_second) {
				m_useControl_second.checkState=1;	
			}
			
			LogManager.WriteText("Before wrapperStop\n");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.WriteText("After wrapperStop\n");
			LogManager.WriteText("Stoppped");
			
			audioManager.abandonAudioFocus(audioFocusListener);
			
			if (! isPlaying)
			{	
				if (m_isDVD)
					ShowDVDTopMenu();	
				else
					AppClose();
			}
			
			LogManager.WriteText("Playinf VideoStop Function Begin");
		}
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Menu and search are tracked so onKeyUp can swallow them, and during DLNA preparation
		// every key is tracked and then ignored. The listed media keys and plus and minus return
		// true untouched. Back, and volume keys outside the DVD menu, are tracked for onKeyUp;
		// everything else goes to the platform.
		if ((keyCode == KeyEvent.KEYCODE_MENU) ||(keyCode == KeyEvent.KEYCODE_SEARCH))
		{		
			event.startTracking();			
		}
		else
		{	
			LogManager.WriteText("------------ONKeyDown----------------"+keyCode);
			// While DLNA video is active and hardware loading is in progress, every key is tracked
			// and swallowed.
			if ((mediaState.getStateMedia() == MediaState.DLNA_VIDEO) && (isHardwareLoading))
			{
				event.startTracking();	
			}
			else
					// these keys are consumed without further handling
					if (((keyCode!=KeyEvent.KEYCODE_MINUS) && (keyCode!=KeyEvent.KEYCODE_PLUS) && (keyCode!=KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
					&& (keyCode!=KeyEvent.KEYCODE_MEDIA_STOP)&& (keyCode!=KeyEvent.KEYCODE_MEDIA_NEXT)&& (keyCode!=KeyEvent.KEYCODE_MEDIA_PREVIOUS)&&
					(keyCode!=KeyEvent.KEYCODE_MEDIA_REWIND)&&(keyCode!=KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)))
					{	
						if (((activityForm!=2)&&((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))) || (keyCode == KeyEvent.KEYCODE_BACK))
							event.startTracking();
						else 
							return super.onKeyDown(keyCode, event);
					}
			}

			
		return true;
	}

	private void CloseOptionDialog()
	{
		optionDialog.setVisibility(View.GONE);
	}
    
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{  
		// Back is handled in layers, and the first match wins. In the DVD menu it closes the
		// activity. Otherwise it closes, in turn, the subtitle tools, the media info and the DVD
		// settings panel, and only then stops playback. Volume keys move the bar by one step, and
		// its listener sets the stream volume.
		if (((keyCode == KeyEvent.KEYCODE_MENU) ||(keyCode == KeyEvent.KEYCODE_SEARCH)) && (event.isTracking()))
		{
			// tracked menu and search keys are consumed
		}
		else
		{
			if ((keyCode==KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled()))//Player Close or Stop
			{
					if (activityForm==2)
					{	AppClose(); return true;} 
					
					if ((subtitle.m_srtParams!=null) && (subtitle.m_srtParams.m_srtTools!=SrtTools.SrtTools_None)) //close tools dialog.
					{
						subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
						CloseOptionDialog();
						return true;
					}
					
					if (isMediaInfoShowing) 
					{
						CloseOptionDialog();	
						isMediaInfoShowing=false;
						return true;
					}
					
					//clear dvd settings 
					if (isOptionDialogShowing)
					{
						// Closing the panel with back throws away the pending choices and resumes
						// playback.
						indexSubtitle=-1;
						indexChapter=-1;
						indexAudio=-1;
						
						findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
						
						play();									
						CloseOptionDialog();	
						isOptionDialogShowing=false;
						return true;							
					}
					
					//stop or finish
					if (activityForm==1)
					{	
						stop(); 
						return true;
					}
			}
				
						
			if (activityForm==2)
			{
				return super.onKeyUp(keyCode, event);	
			}
			else
			{	
				// While a DLNA stream prepares, keys are swallowed.
				if ((mediaState.getStateMedia() == MediaState.DLNA_VIDEO) && (isHardwareLoading))
					return true;
				else 
					if (((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) && (event.isTracking()))
					{
						if ((topControl!=null)&&(topControl.getVisibility()!=View.VISIBLE))
							{closeFunctionallyControlls(0);}
						else
							{m_useControl_second.secod=m_useControl_second.maxSecond;}
							
						if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
							volumeSeekBar.incrementProgressBy(-1);
						else
							volumeSeekBar.incrementProgressBy(1);
					}
					else
						return super.onKeyUp(keyCode, event);					
			}
		}
		
		
		return true;
	}
	
	public void StartLoading()
	{   
		LogManager.WriteText("MoviePlayer StartLoading() ");
		
			// Each call builds a new dialog and keeps only the latest one in progressDialog. The
			// key listener swallows only the search key.
			progressDialog = ProgressDialog.show(this,"",LocalLanguage.getValue("id_10", "Please wait")+"...",false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					LogManager.WriteText("Key Code  = "+keyCode);
					
					if (keyCode==KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}
			});
			progressDialog.show();
			
			// With the flag set, the focus loss caused by this dialog does not start the restart
			// thread in onWindowFocusChanged, and onPause does not pause.
			isPutHomeButton=true;
	}

	
	private void DVD_UI_Settings(int TopUi)
	{
		// Lays out the DVD menu and wires its tabs. Example: an 1280-pixel window leaves 1250, so
		// the navigation column is 337 wide (27% above 970) and the DVD column 500. An 800-pixel
		// window leaves 770 and gives 184 (24%) and 308.
		windowWidth= getWindowManager().getDefaultDisplay().getWidth();
		windowHeight= getWindowManager().getDefaultDisplay().getHeight();
			
		m_DVD_controlListView = (ListView) findViewById(res.GetId(getBaseContext(), "dvdCenterContentList"));
		
		
		titleSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdTitleContent"));
		chapterSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdChapterContent"));
		audioSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdAudioContent"));
		subtitleSelection=(ImageView) findViewById(res.GetId(getBaseContext(), "dvdSubtitleContent"));
		
		textViewServerName=(TextView) findViewById(res.GetId(getBaseContext(), "dvdProviderName"));
		
		textViewServerName.setOnClickListener(this);	
		
		m_DVD_content=(LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ContentControl"));
		m_btn_start = (ImageView)findViewById(res.GetId(getBaseContext(),"dvdPlaybackStart"));
		m_btn_stop = (ImageView)findViewById(res.GetId(getBaseContext(), "dvdNeedToBack"));
		

		titleSelection.setOnClickListener(this);
		chapterSelection.setOnClickListener(this);
		audioSelection.setOnClickListener(this);
		subtitleSelection.setOnClickListener(this);
		m_DVD_controlListView.setOnItemClickListener(this);
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setOnClickListener(this);
		// The title tab starts selected, matching the title list that setDefaultValue fills.
		lastSelectionDVD=titleSelection;
		lastSelectionDVD.setSelected(true);
		
		
		int width=windowWidth-30;			
		LinearLayout ll = (LinearLayout)findViewById(res.GetId(getBaseContext(),"NavigationLinear"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		if (width>970) 
			lp.width=width*27/100;
		else
			lp.width=width*24/100;
		ll.setLayoutParams(lp);
				
		
		LinearLayout ll1 = (LinearLayout)findViewById(res.GetId(getBaseContext(),"dvdNavigationLinear"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)ll1.getLayoutParams();		
		
		lp1.width=width*40/100;
		ll1.setLayoutParams(lp1);		
	}
	
private void clearDvdImages()	
{
	// Releases the DVD menu images from their views as the activity goes away.
	findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
	m_DVD_content.setBackgroundDrawable(null);
	res.unbindDrawables(audioSelection);
	res.unbindDrawables(chapterSelection);
	res.unbindDrawables(titleSelection);
	res.unbindDrawables(subtitleSelection);
	res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage")));
	res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));	
}

	/**
	 * Carries a wrapper result code from the bookmark calls; toString puts a fixed label in front
	 * of the text.
	 */
	class BookmarksException extends Exception {

		private String message;

		public BookmarksException(String message) {
			this.message = message;
		}

		public String toString() {
			return "BookmarkException " + this.message;
		}
	}

	/**
	 * The same popup mechanism serves two lists: the DVD server list while the top menu shows, and
	 * the low resolution list during playback.
	 */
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

	private void initControlsForDVD() {
		// Sets up the DVD menu and initialises the engine for the disc unless the intent says it
		// is already loaded. It then builds the shared components and reads the DLNA server names.
		DVD_UI_Settings(0);

		View.OnClickListener m_btn_clListener = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener for start, the disc image and back; it branches on the resource
				// entry name and on activityForm.
				String Id = getResources().getResourceEntryName(v.getId());
				if (Id.equals("dvdPlaybackStart")
						|| Id.equals("dvdNonMusicImage")) {
					// From the top menu, start refuses while another connection is counted. It
					// then picks the optimization flag and hands the path to the engine on a
					// worker thread, which answers with message 100 or 101.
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
						// most 819200, gives _25_PERCENT; every other case AUTO_DETECT. This is the same
						// rule as chooseVideoSoftwareOptimizationFlag and the two must be kept in
						// step.
						if (((windowWidth <= 480) && (windowHeight <= 320))) {
							softOptimizationFlag = pfplayer.SoftwareOptimization._25_PERCENT;
						} else {
							long cpuSpeed = SystemInfo.ReadCpuSpeed();
							if ((cpuSpeed > 100) && (cpuSpeed <= 819200)) {
								softOptimizationFlag = pfplayer.SoftwareOptimization._25_PERCENT;
							} else {
								softOptimizationFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;
							}
						}
						activityForm = 2;

						StartLoading();

						path = getIntent().getStringExtra("m_path");
						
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
							// During playback, each pending choice is sent only when it is not -1
							// and differs from what the engine already plays.
							if (!(indexChapter == pfplayer.getWrapperObj()
									.WrapperDVDGetCurrentChapterIndex())) {
								pfplayer.getWrapperObj().WrapperDVDSelectChapter(indexChapter);
							}
						}
						// send audio stream index to engine
						if (!(indexAudio == -1)) {
							if (!(indexAudio == pfplayer.getWrapperObj()
									.WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.AUDIO))) {
								pfplayer.getWrapperObj()
										.WrapperDVDSelectStream(
												pfplayer.StreamMediaType.AUDIO,
												indexAudio);
							}
						}
						// send subtitle index to engine
						if (!(indexSubtitle == -1)) {
							if (!(indexSubtitle == pfplayer.getWrapperObj()
									.WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.SUBTITLE))) {
								// Choosing the extra last row, whose index equals the stream
								// count, sends -1 to switch subtitles off. Example: with 3
								// streams, row 3 is the Disable entry.
								if (indexSubtitle == (pfplayer.getWrapperObj()
										.WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.SUBTITLE))) {
									LogManager
											.WriteText(" --------------Disable Subtitle ----------");
									indexSubtitle = -1;
								}
								pfplayer.getWrapperObj()
										.WrapperDVDSelectStream(
												pfplayer.StreamMediaType.SUBTITLE,
												indexSubtitle);
							}
						}

						// Pending choices are cleared in one step, the panel closes and playback
						// resumes.
						indexAudio = indexChapter = indexSubtitle = -1;
						isOptionDialogShowing = false;
						findViewById(
								res.GetId(getBaseContext(), "DVDSettingsContent"))
								.setVisibility(View.GONE);
						play();

					}
				} else if (Id.equals("dvdNeedToBack")) {
					// Back from the top menu closes the activity; during playback it discards
					// pending choices and resumes.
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

		// An intent flag of 1 means the disc is already set up. The flag is replaced with -100, so
		// a later creation from the same intent runs the set-up.
		if(getIntent().getIntExtra("m_isDVDloaded", -100) == 1)
		{
			getIntent().putExtra("m_isDVDloaded", -100);
			m_errorcode = 1;
		}
		else
		{
			// The second argument is 1 only for DLNA video, and 0 otherwise. A negative
			// result closes the activity before any list or view below is set up.
			m_errorcode = pfplayer
					.getWrapperObj()
					.WrapperDVDInit(
							path,
							(mediaState.getStateMedia() == MediaState.DLNA_VIDEO) ? 1
									: 0);

			LogManager.WriteText("DVDInit");
		}

		LogManager.WriteText("After  DVD  init");
		// A negative set-up result closes the activity before any view is prepared.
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

			m_DVDServerListLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLowResOptions.NeedExit = true;
				}
			});
			dvdServerListView.setOnItemClickListener(this);
			dvdServerListView.bringToFront();

			// Server Count
			int serverCount = pfplayer
					.getWrapperObj()
					.WrapperDLNAExecuteCommand(
							6,
							new String[] { "" },
							DlnaServer.getDlnaConnectionType());
			String[] serverNames, uuid;
			LogManager.WriteText("Server Count is " + serverCount);
			// When servers are known, the active name is shown with the fixed prefix stripped from
			// each name.
			if (serverCount > 0) {

				serverNames = new String[serverCount];
				uuid = new String[serverCount];

				activeServerID = pfplayer.getWrapperObj()
						.WrapperDLNAGetDVDServerNames(serverNames, uuid, serverCount);

				serverNames = deleteStringPrefix("MovieStreamer", serverNames);
				LogManager.WriteText("Server Name =====" + serverNames[activeServerID]);
				textViewServerName.setText(serverNames[activeServerID]);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Only the bookmark dialog is built here. showDialog builds a dialog once per id and
		// reuses it later, so the time and frame shown are the ones read when it first appeared.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_BOOKMARK:
			/* bookmarks dialog builder */
			AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);

			/* setup positive button */
			bookmarksDialogBuilder.setPositiveButton(
					LocalLanguage.getValue("id_7", "Yes"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogManager.WriteText("click YES");
							// Yes starts the bookmark resume on its own thread and shows the
							// loading dialog, which message 100 or 101 later closes.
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
			// getBookmarkInfo must fill bookmarkPositionTime and frameBitmap before
			// SHOW_BOOKMARK_DIALOG is posted, or the assertions fail.
			Assert.assertNotNull("bookmark dialog time stringm is NULL",
					bookmarkPositionTime);
			timeTextView.setText(bookmarkPositionTime);

			ImageView frameImageView = (ImageView) layout.findViewById(res
					.GetId(this, "FrameImageView"));
			Assert.assertNotNull("bookmark dialog frame Bitmap is NULL",
					frameBitmap);
			frameImageView.setImageBitmap(frameBitmap);
			ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
			// The image view takes the bitmap's exact size, which getBookmarkPreview limits to a
			// third of the screen height.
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
		// Any count below 1, including a negative error result, counts as free.
		LogManager.WriteText("isDVDNotWatchingAnyone() satrted...");
		boolean isFree = false;
		int conectedUsersCount = pfplayer.getWrapperObj()
				.WrapperGetConnectionsCount();
		LogManager.WriteText("WrapperGetConnectionsCount() == "
				+ conectedUsersCount);

		if (conectedUsersCount < 1) {
			isFree = true;
		}

		return isFree;
	}

	/**
	 * optimization flags must be over this method
	 * 
	 * @return FFMPEG decoding optimization flags
	 */
	private int chooseVideoSoftwareOptimizationFlag() {
		// Example: a 480 x 320 window gives _25_PERCENT. An 800 x 480 window with a CPU reading of
		// 600000 also gives _25_PERCENT, while a reading of 1200000, or of 100 or less, gives
		// AUTO_DETECT.
		LogManager
				.WriteText("chooseVideoSoftwareOptimizationFlag() satrted...");

		int softwareFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;

		if (((windowWidth <= 480) && (windowHeight <= 320))) {
			softwareFlag = pfplayer.SoftwareOptimization._25_PERCENT;
		} else {
			long cpuSpeed = SystemInfo.ReadCpuSpeed();
			if ((cpuSpeed > 100) && (cpuSpeed <= 819200)) {
				softwareFlag = pfplayer.SoftwareOptimization._25_PERCENT;
			} else {
				softwareFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;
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
		// Each index is taken from the engine only when it is 0 or more, so a failed query keeps
		// the earlier value. The title also updates the header and the list highlight, which needs
		// the list to hold a TextItemsAdapter.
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
		if (currentChapterIndex >= 0) {
			indexChapter = currentChapterIndex;
		}

		// refesh audio stream
		int currentAudioIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.AUDIO);
		LogManager.WriteText("currentAudioIndex =  " + currentAudioIndex);
		if (currentAudioIndex >= 0) {
			indexAudio = currentAudioIndex;
		}
		// refesh subtitle stream
		int currentSubtitleIndex = pfplayer.getWrapperObj()
				.WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.SUBTITLE);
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
		// Reads the bookmark position and video size, formats the time and renders a preview
		// frame; any failure throws BookmarksException. The loading dialog is opened and closed
		// through handler messages.
		LogManager.WriteText("getBookmarkInfo() started...");
		
		// START_LOADING is paired with STOP_LOADING, which is sent on every exit path: the early
		// failure and the finally block.
		handler.sendEmptyMessage(START_LOADING);

		int[] bookmarkPosition = new int[1];
		int[] videoSize = new int[2];
		int result = pfplayer.getWrapperObj().WrapperGetBookMarkInfo(
				bookmarkPosition, videoSize);
		LogManager.WriteText("WrapperGetBookMarkInfo video size:"
				+ videoSize[0] + "x" + videoSize[1]);
		LogManager.WriteText("WrapperGetBookMarkInfo bookmark pos: "
				+ Integer.toString(bookmarkPosition[0]) + " seconds");
		// This early failure happens before the try, so it sends STOP_LOADING itself.
		if (result < 1) {
			handler.sendEmptyMessage(STOP_LOADING);
			throw new BookmarksException("WrapperGetBookMarkInfo code:"
					+ Integer.toString(result));
		}

		try {
			/* update bookmarkPositionTime */
			bookmarkPositionTime = getTimeString(bookmarkPosition[0]);

			/* update frameBitmap with a preview bookmark frame */
			getBookmarkPreview(videoSize[0], videoSize[1]);
		} catch (BookmarksException e) {
			// Rethrown unchanged; the finally block still closes the loading dialog.
			throw e;
		} finally {
			handler.sendEmptyMessage(STOP_LOADING);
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
		// Preview height is the smaller of a third of the display height and the video height, and
		// the width keeps the video's aspect. Example: a 720-pixel display and a 720 x 576 video
		// give 240 high and 300 wide. A 320 x 240 video on a 1080-pixel display stays 320 x 240.
		int previewHeight = (int) (display.getHeight() / 3.0 <= videoHeight ? display
				.getHeight() / 3.0
				: videoHeight);
		int previewWidth = (int) (previewHeight * ((double) videoWidth / videoHeight));
		LogManager.WriteText("getBookmarkPreview at size: " + previewWidth
				+ "x" + previewHeight);
		// RGB_565 takes two bytes per pixel; the bitmap and its size are passed to
		// WrapperBookMarkPreview to be filled.
		frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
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
		// Runs the whole bookmark resume on a named worker thread. The outcome reaches the UI
		// thread as REFRESH_DVD_INDEXES and then message 100 or 101.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogManager.WriteText("playFromBookmark() started...");
				if (!isDVDNotWatchingAnyone()) {
					ShowDialogBox(2);
					return;
				}
				// The same device checks as the start button, so both paths decode with the same
				// flag.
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
				
				// Posted right after the resume, so the UI thread reads the chapter, audio and
				// subtitle indexes the resume left.
				handler.sendEmptyMessage(REFRESH_DVD_INDEXES);
				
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

	/**
	 * Formats seconds as hours, minutes and seconds, each padded to at least two digits; negative
	 * input throws. Example: 3725 gives 1 hour, the remaining 125 s give 2 minutes and 5 s, so
	 * "01:02:05". 59 gives "00:00:59", and 100 hours or more show three hour digits.
	 */
	private String getTimeString(int time_sec)
	{
		LogManager.WriteText("getTime()");
		if(time_sec < 0)
		{
			LogManager.WriteText("getTime WRONG input: " + Integer.toHexString(time_sec) + " seconds");
			throw new IllegalArgumentException("Negative value");
		}


		int hours = (int) ((double) time_sec / 3600);
		// The remainder is taken only when there was a full unit; a smaller value is already below
		// the unit and stays as it is.
		if (hours > 0) time_sec = (int) ((double) time_sec % 3600);

		int min = (int) ((double) time_sec / 60);
		if (min > 0) time_sec = (int) ((double) time_sec % 60);

		String hoursStr = null, minStr = null, secStr = null;
		String retValue = null;
		try
		{
			hoursStr = Integer.toString(hours);
			minStr = Integer.toString(min);
			secStr = Integer.toString(time_sec);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(hoursStr != null && minStr != null && secStr != null)
		{
			if (hoursStr.length() < 2) 	hoursStr = "0" + hoursStr;
			if (minStr.length() < 2) 	minStr = "0" + minStr;
			if (secStr.length() < 2) 	secStr = "0" + secStr;

			retValue = hoursStr +":"+ minStr +":"+ secStr;
		}

		LogManager.WriteText("getTime: " + retValue);
		return retValue;
	}

	private void setTitleInfo(String TitleName, String Duration)
	{
		TextView tvName = (TextView) this.findViewById(res.GetId(this.getBaseContext(), "selectedtitleName"));
		tvName.setText(TitleName);

		TextView tvDuration = (TextView) this.findViewById(res.GetId(this.getBaseContext(), "selectedtitleDuration"));
		tvDuration.setText(Duration);

	}

	private void setDefaultValue()
	{
		// Loads the DVD's title list and selects title 1, chapter 1. No titles, or a failed title
		// selection on media the engine reports corrupted, shows the system error dialog.
		int TitlesCount = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
		LogManager.WriteText("  ============pfplayer.getWrapperObj().WrapperDVDGetTitlesCount() ===" + TitlesCount);

		if (TitlesCount > 0)
		{
			int ret =pfplayer.getWrapperObj().WrapperDVDSelectTitle(0);
			if(ret >= 0)
			{
				pfplayer.getWrapperObj().WrapperDVDSelectChapter(0);
				LogManager.WriteText("stage 3");
				// Rows read "Title n [duration]", with n counted from 1.
				items = new String[TitlesCount];
				for(int k=0;k < TitlesCount; k++)
				{
					items[k] = LocalLanguage.getValue("id_62","Title") + " " + String.valueOf(k+1) + " [" + LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(k)) + "]" ;
				}

				setTitleInfo(LocalLanguage.getValue("id_62","Title") + " " + "1", LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(0)) );
				LogManager.WriteText("stage 4");

				m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
				((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(0, itemsFontSize);
				m_selectedObject = DVDOptions.Title;

				// Out-array filled by the wrapper call; slot 0 is preset to "" so it
				// is non-null if the call leaves it untouched.
				String[] mProviderName = new String[2];
				mProviderName[0] = "";
				LogManager.WriteText("stage 5");
				pfplayer.getWrapperObj().WrapperDVDGetProviderName(mProviderName);
				try
				{
					// The provider name shows only when it has characters other than white space;
					// otherwise the line is cleared.
					if(mProviderName[0].trim() != "" && mProviderName[0] != "" && mProviderName[0].trim().length() != 0)
					{
					  	m_srtSubtitleControl.setText(mProviderName[0]);
					}
					else
					{
					  	m_srtSubtitleControl.setText("");
					}
				}
				catch (Exception ex)
				{
					LogManager.WriteText(" DVDGET ProviderName " + ex.getMessage());
				} 
				LogManager.WriteText("stage 6");
			}
			else
			{
				LogManager.WriteText("stage 1");
				int wUserHacker=0;
				wUserHacker= pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
				if (wUserHacker==1)
				{
					LogManager.WriteText("stage 2");
					ShowDialogBox(1);
				}
			}
		}
		else
		{
			ShowDialogBox(1);
		}
	}

	private void SrtSubtitleTools()
	{	

		LogManager.WriteText("bEGIN SrtSubTitle ");
		// Finds a subtitle for a file. DLNA items get the first srt entry the server lists, or
		// else its first entry. Local items look next to the video for the same base name with
		// .srt, then .smi, then an .idx and .sub pair. Example: /sdcard/m/film.avi tries
		// /sdcard/m/film.srt first. A path without a dot loads nothing.
		if (m_isDVD == false)
		{
			if (subtitleBrowser!=null)
			{
				subtitleBrowser.setVisibility(View.GONE);
			}
			// DLNA video clears the subtitle instead of searching for a file.
			if (mediaState.getStateMedia()==MediaState.DLNA_VIDEO)
			{
				SelectSubtitleThrough(-1,"");
			}else{
				String m_srtFilePath;

				// The playlist entry is used while the cursor is inside the list; otherwise the
				// intent path is used.
				if ((mediaItemsOptions!=null) && (m_CursorDirection.currentMovieIndex < mediaItemsOptions.size()))
				{
					m_srtFilePath = mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
				}
				else
				{
					m_srtFilePath = path;
				}

				// Cleared before the search, so settings from the previous file never carry over.
				subtitle.m_srtParams = null;
				File f;
				if (m_srtFilePath.lastIndexOf(".")>= 0)
				{
					m_srtFilePath = m_srtFilePath.substring(0,m_srtFilePath.lastIndexOf(".")); 

					if (subtitleBrowser!=null)
					{
						subtitleBrowser.setVisibility(View.GONE);
					}

					try
					{
						f = new File(m_srtFilePath +".srt");
						if(f.exists()==true)
						{
							subtitle.m_srtParams  =new SubtitleParams();
							subtitle.m_srtParams.disableSubtitle=false;
							subtitle.m_srtParams.subtitleFilePath= m_srtFilePath +".srt";
							subtitle.m_srtParams.subtitleType=SubtitleParams.SRT_SUBTITLE; 												
							subtitle.SetFilePath( m_srtFilePath +".srt");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.VISIBLE);
							}
							return;
						}else{
							LogManager.WriteText("can't create TextSubtitle ");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.GONE);
							}
						}

					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());
						if (subtitleBrowser!=null)
						{
							subtitleBrowser.setVisibility(View.GONE);
						}
					}

					try
					{
						f = new File(m_srtFilePath +".smi");
						if(f.exists()==true)
						{
							subtitle.m_srtParams  =new SubtitleParams();
							subtitle.m_srtParams.disableSubtitle=false;
							subtitle.m_srtParams.subtitleFilePath= m_srtFilePath +".smi";
							subtitle.m_srtParams.subtitleType=SubtitleParams.SMI_SUBTITLE; 												
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.VISIBLE);
							}
							subtitle.SetFilePath( m_srtFilePath +".smi");
							return;
						}else{
							LogManager.WriteText("can't create TextSubtitle ");
							if (subtitleBrowser!=null)
							{
								subtitleBrowser.setVisibility(View.GONE);
							}
						}

					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());
						if (subtitleBrowser!=null)
						{
							subtitleBrowser.setVisibility(View.GONE);
						}

					}


					try
					{
						f = new File(m_srtFilePath +".idx");
						if(f.exists()==true)
						{
							f = new File(m_srtFilePath +".sub");
							if(f.exists()!=true)
							{
								return;
							}
							// The VobSub renderer takes the base path without extension. Both
							// files must exist; a missing .sub returns with nothing loaded.
							vobSubRender.SetVobFilePath(m_srtFilePath, 0L, 0);
							vobSubRender.InitVobSub(viewForSubtitle);
						}else{							
							LogManager.WriteText("has no VubSub subtitle= " );												}
					}
					catch(Exception ex)
					{
						LogManager.WriteText("Error text = "+ ex.getMessage());

					}
					LogManager.WriteText("End Subtitle Function\n");
				}
			}
		}

	}

	void changeLowResImage()
	{

		// Sets the resolution icon and marks the matching row of the low resolution list. On the
		// engine path the codec query at index 1 gives row 0 for 100, row 1 for 50 and row 2 for
		// any other value. The hardware path shows its own icon and leaves the list alone.
		if(playVideoViaHardCode==1)
		{
			m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_hw"));
		}
		else
		{
			int[] m_lowres = new int [2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(1,m_lowres);		
			int pos=2;

			if(m_lowres[0]==100)
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_three"));
				pos=0;
			}
			else if(m_lowres[0]==50)
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_two"));
				pos=1;
			}	
			else
			{
				m_info_LowRess.setImageResource(res.GetDrawable(this.getBaseContext(),"btn_sw_one"));
			}	
			((TextAdapter)m_LowResSelection.getAdapter()).setLowResPos(pos);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void StartDVDPlayback() {
		// Starts DVD playback after message 100. It checks again that no other connection is
		// counted, since time has passed since the start button. It then prepares the renderer and
		// subtitle panel, switches the menu to its see-through look, keeps the screen on and
		// plays.
		LogManager.WriteText("StartDVDPlayback started");
		int toatlConnects = pfplayer.getWrapperObj()
				.WrapperGetConnectionsCount();
		LogManager.WriteText("pfplayer.getWrapperObj() .WrapperGetConnectionsCount() === "
				+ toatlConnects);
		if (toatlConnects >= 1) {
			ShowDialogBox(2);
		} else {
			// The title tab is locked while a title plays; ShowDVDTopMenu and message 60 enable it
			// again.
			titleSelection.setEnabled(false);
			error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo); 
			videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1]);
			// activityForm 1 makes pause, keys and the settings panel behave as in playback.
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
				// A StackOverflowError while loading backgrounds triggers a garbage collection,
				// and playback goes on without them.
				System.gc();
			} catch (Exception p) {
			}
 			viewForHardware.setVisibility(View.GONE);
			videoRender.setSubTitlePanel(viewForSubtitle, m_isDVD);
			changeLowResImage();
			// for vobVub
			int[] wh = new int[2];

			// The subtitle panel takes its size from the codec query at index 2, or from the video
			// size when that query fails.
			if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(2, wh) < 0) {
				LogManager.WriteText("Errrrrrrrrrrrrrrrror Text --------------");
				wh[0] = videoInfo[0];
				wh[1] = videoInfo[1];
			}
			viewForSubtitle.setSize(wh[0], wh[1]);
			// Sets unitsPerSecond for the engine's microseconds before playback starts, alongside
			// showing the controls and setting taochDowdUp.
			m_changeTime.unitsPerSecond = 1000000;
			closeFunctionallyControlls(View.VISIBLE);

        m_useControl_second.taochDowdUp = true;
			// change size
			GetFullVideoSize();

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
				lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				lp.screenBrightness = 255;
			}
			getWindow().setAttributes(lp);
			play();
		}
	}

	/**
	 * Returns from DVD playback to the top menu: title tab selected, opaque backgrounds, screen
	 * allowed to turn off and activityForm 2. The title list is reloaded, which also selects title
	 * 1 and chapter 1 again.
	 */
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

	/**
	 * Moves the side zones to topPadding and puts the reset zone just above, by its own height.
	 * Example: topPadding 300 with a 50-pixel reset zone puts it at 250.
	 */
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
		pr2.topMargin = topPadding - ((RelativeLayout.LayoutParams) m_topResetClick
				.getLayoutParams()).height;
		m_topResetClick.setLayoutParams(pr2);
	}

	/**
	 * Toggles the timing zones for a subtitle at topPadding. For text subtitles, a release more
	 * than 5 pixels right or left of the press counts as a swipe and is ignored. Hiding sets
	 * closeTime to -100, so the countdown stays off; showing sets it to 5.
	 */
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
		// Updates the text subtitle view; picture subtitles bypass it. "show" loads the HTML line
		// and, unless isChange is set, places the view 100 pixels above the bottom. Any other type
		// ignores html and blanks the view while cancelchangeText is -1. While cancelchangeText is
		// not -1, shows raise it and clears lower it.
		if (subtitle == null || subtitleBrowser == null) {
			return;
		}
		LogManager.WriteText("Begin  UpdateBrawser ----");
		if (vobSubRender == null || (!vobSubRender.isExists())) {
			if (subtitle.m_srtParams == null
					|| subtitle.m_srtParams.disableSubtitle)
				return;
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
						// The 150 ms sleep after loading an empty page blocks the calling thread
						// before the real line loads.
						Thread.sleep(150);
					} catch (Exception pp) {

					}
					// A view narrower than 10 pixels is widened to 50 and reloaded.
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

	/**
	 * Text subtitle lines from SrtSmiSubtitleThread: the line's HTML and "show", or "" and "clear".
	 */
	@Override
	public void OnUpdateDataListener(String parentId, String sender) {
		UpdateBrawser(parentId, sender);
	}

	void checkingVideoStateAndPlay(final boolean isThread) {
		LogManager.WriteText("Start Player\n");
		// isChangingFile stays true until StarVideoPlaybacktByThread clears it.
		// PlayMovieNextOrBack returns early while it is true, so repeated next/back requests are
		// dropped.
		this.isChangingFile = true;
		this.subtitle.Stop();
		this.vobSubRender.Stop();
		this.timeControl.stopTimeTimer();
		// checkState is set to 4 under the engine lock before the stop, so PlayingInfo turns the
		// renderers' end reports into -5 rather than message 4, which would close the player.
		synchronized (pfplayer.wrapper) {
			this.m_useControl_second.checkState = 4;
			LogManager.WriteText("Before Stop 1");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.WriteText("After Stop 2");
		}
		// A hardware player is released outright; no renderer state is awaited for it.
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
			// State 4 is set just before WrapperStop. Once the state becomes -5 or -1, or on the
			// last pass, playback starts from inside the loop and returns.
			while (index-- > 0) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					LogManager.WriteText( ex.toString());
				}

				synchronized (this.m_useControl_second) {
					LogManager.WriteText( "--------WAIT |||||||####"
							+ this.m_useControl_second.checkState);
					if (this.m_useControl_second.checkState == 4
							&& StreamCount > 0 && index > 2)
						continue;

					if (this.m_useControl_second.checkState == -5
							|| this.m_useControl_second.checkState == -1 || index == 0) {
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

		// Covers the cases the wait loop did not run: hardware playback or nothing playing.
		if (!isPlaying || this.playVideoViaHardCode == 1) {
			this.StarVideoPlaybacktByThread(isThread);
		}
	}

	/**
	 * isThread true means the caller is already a worker, so the change runs inline; otherwise a
	 * new thread runs it while the spinner shows. isChangingFile clears only after
	 * VideoPlayingChange returns, including any retries.
	 */
	private void StarVideoPlaybacktByThread(final boolean isThread) {
		if (isThread) {
			VideoPlayingChange(true);
			this.isChangingFile = false;
		} else {
			this.dlnaLoadingProgress.setVisibility(View.VISIBLE);
			this.bufferingInfo.setText(null);
			this.bufferingInfo.setVisibility(View.GONE);
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {

					VideoPlayingChange(true);
					isChangingFile = false;
				}
			});
			th.start();
		}
	}

	/**
	 * Moves the cursor with wraparound and sets path from the new item. Example with 4 items: back
	 * from 0 gives 3, and next from 3 gives 0.
	 */
	private void CheckMoviePosition(int NextOrBack){
		
		if (NextOrBack ==0) { // back
			
			if (m_CursorDirection.currentMovieIndex <= 0)
				m_CursorDirection.currentMovieIndex = mediaItemsOptions.size();

			LogManager.WriteText( "Current Position = id "
					+ m_CursorDirection.currentMovieIndex);
			path = "";
			synchronized (m_CursorDirection) {
				m_CursorDirection.currentMovieIndex--;
			}
		} else { // Next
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
		path =mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
	}
	void PlayMovieNextOrBack(int NextOrBack, final boolean isThread) {

		// Ignored during a change, for DVDs, and when the list has fewer than two items.
		if (this.isChangingFile || m_isDVD) {
			return;
		}

		LogManager.WriteText("start Checking  old Path= " + path);

		if (mediaItemsOptions == null || mediaItemsOptions.size() <= 1)
			return;

		CheckMoviePosition(NextOrBack);
		// The direction is kept so that a rejected file skips the same way.
		checkPlayMovieNextOrBack = NextOrBack;
		checkingVideoStateAndPlay(isThread);
	}

	private void checkTouchEvent(MotionEvent event){

		// Handles the end of a touch, and any release closes the low resolution popup. A selected
		// VobSub picture opens its timing zones. Otherwise an open option dialog is closed, and a
		// short move counts as a tap that toggles the controls.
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
						// Example on an 800 x 480 window: a move of 81 or more pixels sideways, or
						// 49 or more vertically, is a swipe and is ignored. Sideways moves are
						// also ignored during a file change or DLNA preparation.
						if (isChangingFile || ((mediaState.getStateMedia() == MediaState.DLNA_VIDEO) && isHardwareLoading)
								|| w > windowWidth * 0.10)
							return;
					} else {
						if (h > windowHeight * 0.10)
							return;
					}

					// Together with the press handler in initComponents this gives a toggle. A
					// press on hidden controls shows them and clears taochDowdUp, this release
					// sets it, and the release of the next tap hides them.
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
	/**
	 * Fits the video's aspect ratio inside the screen and centres it. Example on 800 x 480: 16:9
	 * (1.778) would need 853 pixels of width, so it becomes 800 x 450 at y 15; 4:3 becomes 640 x
	 * 480 at x 80.
	 */
	private void GetAspectRatioVideoSize() {
		double[] asp = new double[2];
		pfplayer.getWrapperObj().WrapperGetVideoAspectRatio(asp);
		LogManager.WriteText("--------------aspect Ratio ---- " + asp[0]);

		final double ratio = asp[0];

		int m_SurfaceW = 0, m_SurfaceH = 0;
		int sw = windowWidth;
		int sh = windowHeight;
		// The renderer's screen size, when known (not -1), replaces the window size.
		if (viewForDrawing.getVideoRender().getScreenWidth() != -1) {
			sw = viewForDrawing.getVideoRender().getScreenWidth();
			sh = viewForDrawing.getVideoRender().getScreenHeight();
		}

		if (sh * ratio > sw) {

			m_SurfaceW = sw;
			m_SurfaceH = (int) ((sw / ratio));
		} else {
			m_SurfaceH = sh;
			m_SurfaceW = (int) (sh * ratio);
		}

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

	/**
	 * The GL panel gets padding and size. Files also move the hardware surface, while DVDs hide
	 * it.
	 */
	private void changeSize(int w, int h, int x, int y) {

		viewForDrawing.setMoviePadding(x, y, w, h);

		if (!m_isDVD) {

			((RelativeLayout.LayoutParams) (viewForHardware.getLayoutParams())).height = h;
			((RelativeLayout.LayoutParams) (viewForHardware.getLayoutParams())).width = w;
			((RelativeLayout.LayoutParams) viewForHardware.getLayoutParams())
					.setMargins(x, y, 0, 0);
		} else if (viewForHardware.getVisibility() == View.VISIBLE) {
			viewForHardware.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the video at its own size when it fits; otherwise it shrinks it to the screen. Example
	 * on 800 x 480: 640 x 360 stays at x 80, y 60; 720 x 576 becomes 600 x 480; 1280 x 400 becomes
	 * 800 x 250; 1280 x 720 fills 800 x 480.
	 */
	private void GetOrgVideoSize() {
		int m_SurfaceW = 0, m_SurfaceH = 0;
		int sw = windowWidth;
		int sh = windowHeight;
		if (viewForDrawing.getVideoRender().getScreenWidth() != -1) {
			sw = viewForDrawing.getVideoRender().getScreenWidth();
			sh = viewForDrawing.getVideoRender().getScreenHeight();
		}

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

	/**
	 * Drops references to views, players and lists on destroy. handler becomes null, so threads
	 * that outlive the activity, such as the one in onWindowFocusChanged, check it before posting.
	 * mediaItemsOptions is static, so clearing it also empties the playlist for the next instance.
	 */
	private void clearAllVariavles() {
        if (m_isDVD) {
		    clearDvdImages();
		    if (equalizerWrapper != null) {
		        equalizerWrapper.disable();
		    }
		    equalizerWrapper = null;
        }
		LogManager.WriteText("Begin  clearAllVariavles");
		synchronized (this) {
            m_tCurrentTime = null;
			if (subtitle != null) {
				subtitle.m_srtParams = null;
			} 
			subtitle = null;
		}
		imgPlayPause = null;
		imgBack = null;
		imgNext = null;
        m_ichange = null;
  	    imgAspectRatio=null; 
		m_info_LowRess = null;
		imgVolumeView = null;
		viewForDrawing = null;
        viewForSubtitle = null;
        viewForHardware = null;
		topControl = null;
      	panelControls = null;
            m_tCurrentTime = null;
		m_srtSubtitleControl = null;
	
		subtitleBrowser = null;
		m_leftClick = null;
		m_rightClick = null;
		m_topResetClick = null;
        videoSeekBar = null;
		m_LowResLayout = null;
		m_LowResSelection = null;
		dlnaLoadingProgress = null;
		volumeSeekBar = null;
        audioRender = null;
		hardwarePlayer = null;
        videoRender = null;
        vobSubRender = null;
		m_CursorDirection = null;
		optionDialog = null;
		mediaItemsOptions = null;
		if (m_controlView != null) {
			m_controlView.removeAllViewsInLayout();
			m_controlView = null;
		}
		audioManager = null;
		
        if (m_DVD_controlListView != null) {
            m_DVD_controlListView.removeAllViewsInLayout();
            m_DVD_controlListView.setAdapter(null);
            m_DVD_controlListView = null;
        }
       
        if(dvdThread!=null){
             try {dvdThread.notifyAll();} catch (Exception e) {}
            dvdThread = null;
        }
        items = null;
        titleSelection = null;
          chapterSelection = null;
         audioSelection = null;
        subtitleSelection = null;
         textViewServerName = null;
		path = null;
        m_selectedObject=null;
		subtitle = null;
		movieFileName = null;
		progressDialog = null;
		m_DVD_content = null;
		m_btn_start = null;
		m_btn_stop = null;
		mLowResOptions = null;
		handler = null;
		mediaState = null;
		LogManager.WriteText("End  clearAllVariavles");
	}
	@Override
	protected void onDestroy() {
		LogManager.WriteText("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
		// Clears keep-screen-on, destroys the renderer's static state and then drops references.
		// Afterwards, images are unbound from the root of whichever layout the mode points to, and
		// failures there are ignored.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
		    lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			LogManager.WriteText("OKOK");
		}
		
		
		VideoRenderer.DestroyVideoRenderer();
		clearAllVariavles();
		try {
			if (activityForm == 2) {
				findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
				res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
			} else
				res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_MoviePlayRootLayout")));
		} catch (UnsupportedOperationException e) {
		} catch (Exception e) {
		}
		getResources().flushLayoutCache();
		System.gc();
        LogManager.WriteText("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================ENNNNNND");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The DVD menu stops normally. During playback, a close through AppClose (1) stops the
		// engine when checkState is -1 and releases the MediaPlayer. Any other stop pauses and
		// sets a resume hook on viewForHardware. The engine hook hides that surface again and
		// plays; the hardware branch saves the position and releases the player, so play() builds
		// a new one that seeks back.
		if (activityForm == 2)
			super.onStop();
		else {
			
			// 1: closed through AppClose; otherwise the activity only went to the background
			if(m_ClickHomeButton==1){
				try {
					if(activityForm==1){
						
					    timeControl.stopTimeTimer();
				       
					synchronized (m_changeTime) {
											isPlaying = false;
									}
				
				
					if (pfplayer.wrapper != null){
						synchronized (m_useControl_second) {
								LogManager.WriteText("Begin WrapperStop");
								if(m_useControl_second.checkState==-1){
									pfplayer.getWrapperObj().WrapperStop();
									
									}
								LogManager.WriteText("End WrapperStop");		
						}
					} 
					
					audioRender = null;
					
					if (hardwarePlayer != null) {
						hardwarePlayer.reset();
						hardwarePlayer.release();
					}
					hardwarePlayer = null;

				 }
				}catch (Exception e)
				{
				
				}
			}
			else
			{
				m_ClickHomeButton=2;
				pause();
				LogManager.WriteText("SE++++++++++++++++++=="+playVideoViaHardCode);
				if(playVideoViaHardCode!=1){
				    viewForHardware.setVisibility(View.VISIBLE);
				    viewForHardware.SetOnPlay(new OnMuviePlay() {
	
					@Override
					public void MediaPlay(int width, int height) {
						m_ClickHomeButton=0;
						viewForHardware.setVisibility(View.INVISIBLE);
						play();
						
					}
	
				});
				}
				else{
					isPutHomeButton = true;

					if (hardwarePlayer != null) {

						seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
						hardwarePlayer.stop();
						hardwarePlayer.reset();
						hardwarePlayer.release();
					}
					hardwarePlayer = null;
					viewForHardware.SetOnPlay(new OnMuviePlay() {

						@Override
						public void MediaPlay(int width, int height) {
							m_ClickHomeButton=0;
							if (vobSubRender != null && vobSubRender.isExists() && viewForSubtitle.getVisibility() != View.VISIBLE) {
								viewForSubtitle.setVisibility(View.VISIBLE);
							}
							play();
						}
					});
				}
			}
			
			super.onStop();
		}
	}
    @Override
    protected void onResume() {
        // Syncs the bar with the system volume; the bar's listener writes the same level back and
        // updates the mute icon.
        super.onResume();
       
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

	@Override
	protected void onUserLeaveHint() {
		// Home and similar exits mark the leave, so onPause does not pause and onCompletion
		// ignores completion.
		isPutHomeButton = true;
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogManager.WriteText("##########################VVVVVVVVVALLLLLLLLLLLLLLLUE  = " + hasFocus);

		// In the DVD menu, focus loss hides the surfaces and focus gain restores them through
		// message 102 after 1 s. During playback, focus returning after a Home exit only clears
		// isPutHomeButton. Focus returning with the GL surface hidden, as after onPause, restores
		// the surfaces, waits for the GL surface to be valid on the engine path, then plays
		// through message 302.
		if (activityForm == 2) {
			if (!hasFocus) {
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForHardware.setVisibility(View.GONE);
			}else{
                viewForHardware.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(handler!=null)
                            handler.sendEmptyMessage(102);
                    }
                }, 1000);
            }
            isPutHomeButton = true;
			super.onWindowFocusChanged(hasFocus);
		} else {
			if (isPutHomeButton) {
				// Gaining focus clears the flag; losing focus keeps it set.
				isPutHomeButton = hasFocus ? false : true;
				super.onWindowFocusChanged(hasFocus);
			} else {

				if (hasFocus && viewForDrawing.getVisibility() != View.VISIBLE) {

					Thread th = new Thread() {
						@Override
						public void run() {

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// handler and viewForDrawing are nulled in clearAllVariavles, so the
							// activity may have been destroyed during the sleep or the wait.
							if (handler != null)
								handler.sendEmptyMessage(102);
							 if(playVideoViaHardCode != 1){
								 
								 while (viewForDrawing != null && !viewForDrawing.getHolder().getSurface().isValid()) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

							 }
							if (handler != null)
								handler.sendEmptyMessage(302);
						}
					};
					th.start();

				}
				super.onWindowFocusChanged(hasFocus);
			}
		}
	}		
	
	@Override
	protected void onPause() {
		LogManager.WriteText("------------------------- OKOKOKOKOk----------");
		// Pauses and hides the surfaces only when the leave was not already marked by Home or a
		// loading dialog.
		if (activityForm != 2) {
			if (!isPutHomeButton) {
				viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForDrawing.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                pause();
			}
		}
		
		super.onPause();
		
	}

	/**
	 * Starts or resumes playback on the active path; a refused audio focus is only logged. The
	 * hardware path builds the MediaPlayer through playVideo when there is none. For DLNA that
	 * call returns at once, and playback starts later on message 302. The engine path starts the
	 * engine, then both renderers and the subtitles.
	 */
	public void play() {
		LogManager.WriteText("Begin Play Funtion");
		if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			LogManager.WriteText("AUDIOFOCUS_REQUEST_FAILED");
		} else
			LogManager.WriteText("AUDIOFOCUS_REQUEST_GRANTED");
		isPlaying = true;
		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
		if (playVideoViaHardCode == 1) {
			if ((hardwarePlayer != null || playVideo(path))) {
				if (hardwarePlayer != null) {
					timeControl.startTimeTimer();
					SrtSmiSubtitleThread.m_isHardware = true;
					subtitle.Run();
					// A position saved in onStop is applied once and then forgotten.
					if (seekPositionAfterPutHome != -1) {
						hardwarePlayer.seekTo((int) seekPositionAfterPutHome);
						seekPositionAfterPutHome = -1;
					}
					hardwarePlayer.start();
					vobSubRender.start();
					LogManager.WriteText("End Play Funtion");
				}

			}
			
		} else {
			try {
				LogManager.WriteText("Before wrapperPlay\n");
				error =pfplayer.getWrapperObj().WrapperPlay();
				LogManager.WriteText("After wrapperPlay\n");
			} catch (Exception e) {
				LogManager.WriteText(e.toString());
			}

			if (error < 0)
				LogManager.WriteText("Error has into WrapperPlay errorCode : " + error);
			videoRender.Run();
			audioRender.start();
			// The subtitle classes keep static flags for the active path; they are set here for
			// the engine.
			SrtSmiSubtitleThread.m_isHardware = false;
			ProDVD_VobSubRenderer.isHardware = false;
			vobSubRender.start();
			subtitle.Run();

			LogManager.WriteText("Playing");
			timeControl.startTimeTimer();
			LogManager.WriteText("End Play Funtion");
		}
	}

	/**
	 * m_ClickHomeButton 1 tells onStop that the activity is closing, not going to the background.
	 */
	public void AppClose() {
		LogManager.WriteText("Begin  AppClose Functio n");
		m_ClickHomeButton=1;
		finish();
		
	}

	private void SrTContolsOpenOrClose(int VisibleOrGone) {
		m_leftClick.setVisibility(VisibleOrGone);
		m_rightClick.setVisibility(VisibleOrGone);
		m_topResetClick.setVisibility(VisibleOrGone);

	}

	/**
	 * Restarts the current file at a chosen resolution: list row 0, 1 or 2 becomes flag 1, 2 or 3.
	 * A DVD first remembers its title. The stop and restart run on a worker thread behind the
	 * loading dialog.
	 */
	private void StartPlayWithLowRes(int pos) {
		softOptimizationFlag = pos + 1;
		if (m_isDVD) {
          
            m_aTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
        }
		StartLoading();

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				checkingVideoStateAndPlay(true);
			}
		});
		th.start();

	}

	@Override 
	public void onClick(View v) 
	{
		// Clicks on the container views themselves are ignored.
		String m_IDName= getResources().getResourceEntryName(v.getId());
		if (m_IDName.equals("ProDVD_topcontrol") || m_IDName.equals("ProDVD_panel_control") || m_IDName.equals("DVDSettingsContent"))
			return;

		if (m_useControl_second!=null && (v.getTag()!="Surface"))
		{
			// Restart the auto-hide countdown of the controls.
			m_useControl_second.secod=m_useControl_second.maxSecond;

			// Play the click animation on the pressed control.
			v.startAnimation(AnimationUtils.loadAnimation( v.getContext(),res.GetAnimId(getBaseContext(), "clicked_anim")));
		}

		// While DLNA video is loading through hardware, every button after this point is ignored.
		if (mediaState.getStateMedia()==MediaState.DLNA_VIDEO && isHardwareLoading) 
			return;

		if (m_IDName.equals("ProDVD_AspectRatio"))
		{
			// The modes cycle 0, 1, 2, 0 with each press.
			m_sizeMode++;
			m_sizeMode=m_sizeMode%3;

			if (m_sizeMode==0)
				GetFullVideoSize();
			else
			{
				if (m_sizeMode==1)
					GetAspectRatioVideoSize();
				else
					GetOrgVideoSize();
			}

			LogManager.WriteText("Asp ---------"+m_sizeMode);
		}
		else
		{
			if ((m_info_LowRess!=null) && (v.getId()==m_info_LowRess.getId())) 
			{
				// Only the engine path offers the low resolution choice, and only when the codec
				// query at index 3 returns 1. A second press while the popup is open closes it.
				if (playVideoViaHardCode!=1)
				{
					int [] value=new int[2]; 

					pfplayer.getWrapperObj().WrapperGetCodecTagParams(3, value);
					if (value[0]==1)
					{
						if (mLowResOptions.isStarted==false)
						{
							mLowResOptions.isStarted=true;

							new Thread(LowResAnimationRun,"LowResAnimation").start();
						}

						else
							mLowResOptions.NeedExit=true;
					}
				}
			}
			else
			{

				if (m_IDName.equals("dvdProviderName"))
				{
					// Server names come from DLNA only when a connection type is set. The list
					// gets the prefix-stripped names with their UUIDs, the active row is marked,
					// and the popup opens or closes.
					if (DlnaServer.getDlnaConnectionType()!=0)
					{
						int serverCount=pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(6, new String [] {""},DlnaServer.getDlnaConnectionType());
						LogManager.WriteText("Server Count is "+serverCount);

						if (serverCount>0)
						{
							String[] serversNameArray=new String[serverCount];
							String[] serversUIDArray=new String[serverCount];
							activeServerID=pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(serversNameArray,serversUIDArray,serverCount);

							serversNameArray=deleteStringPrefix("MovieStreamer", serversNameArray);

							dvdServerListView.setAdapter(new TextAdapter(this, serversNameArray, serversUIDArray));

							if (activeServerID>=0)
								((TextAdapter)dvdServerListView.getAdapter()).setSelectedChanged(activeServerID);

							if (this.mLowResOptions.isStarted==false)
							{
								this.mLowResOptions.isStarted=true;
								new Thread(LowResAnimationRun).start();
							}
							else
								mLowResOptions.NeedExit=true;
						}

					}
				}
				else
					if (m_IDName.equals("ProDVD_iMovieInfo")) //iMovieInfo.
					{
						if (optionDialog!=null)
						{
							if (optionDialog.getVisibility()==View.GONE)
							{
								String[] m_Name=new String[2];
								int[] m_streamCount=new int[4],m_ActiveIndex=new int[4];
								long [] fileSize=new long [1];
								int[] info=new int[4];


								// WrapperGetMediaInfo fills the format name, the video and audio
								// stream counts and the file size. The list then gets a header for
								// each kind and, when there is more than one stream, a numbered
								// line for each stream.
								pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, m_streamCount, m_ActiveIndex, fileSize);

								ArrayList<String> m_MediaInfo=new ArrayList<String>();

								TextView m_commment=(TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));

								m_commment.setTextColor(0xffffff00);
								m_commment.setText(LocalLanguage.getValue("id_34", "Media Info"));
								m_commment. setVisibility(View.VISIBLE);

								// For DLNA video the path comes from the current item
								// of mediaItemsOptions by cursor index; otherwise the local path
								// field is shown.
								m_MediaInfo.add(""+LocalLanguage.getValue("id_35", "File Path")+":           "+((mediaState.getStateMedia()==MediaState.DLNA_VIDEO)?( mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).displayName ) : path));

								m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format")+":              "+m_Name[0]);

								// Whole megabytes by integer division; under 1 MB the size is left
								// empty. Example: 734 003 200 bytes show as 700MB.
								int mb=(int) (fileSize[0]/(1024*1024));

								String m_fSize="";
								if (mb>0)
									m_fSize=mb+"MB ";

								m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size")+":            "+m_fSize);
								// Duration is the raw position value divided by unitsPerSecond; unitsPerSecond
								// of zero would throw for integer types.
								m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration")+":    "+LogManager.TimeString((int)(m_changeTime.m_CurrentPositionInfo[0]/m_changeTime.unitsPerSecond))+" sec");

								int VideoIndex=-1,AudioIndex=-1;
								if (m_streamCount[0]>0)
								{
									VideoIndex=m_MediaInfo.size();
									m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video"));
								}

								for (int 	k=0;k<m_streamCount[0];k++)
								{
									if (pfplayer.getWrapperObj().WrapperGetCodecInfo(0, k,info,m_Name)<0)
										break;

									if (m_streamCount[0]>1)
										m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video")+"["+(k+1)+"]");

									m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")+":              "+m_Name[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_41", "Width")+":               "+info[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_42", "Height")+":              "+info[1]);
									// Frame rate shown with at most two decimals.
									String txt=""+info[2]/(info[3]*1.0f); try{if (txt.indexOf(".")>=0) {int lastIndexOf=txt.lastIndexOf("."); txt=txt.substring(0,lastIndexOf+((txt.length()-txt.lastIndexOf(".")>2)?3:txt.length()-txt.lastIndexOf(".")));}}catch (Exception e){}
									// Example: 30000 / 1001 gives 29.97003, cut to "29.97"; 25 / 1
									// gives "25.0".
									m_MediaInfo.add(LocalLanguage.getValue("id_43", "Frame rate")+":       "+txt+"fps");
								}




								if (m_streamCount[1]>0)
								{
									AudioIndex=m_MediaInfo.size();
									m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
								}

								for (int k=0;k<m_streamCount[1];k++)
								{
									if(pfplayer.getWrapperObj().WrapperGetCodecInfo(1, k,info,m_Name)<0)
										break;


									if (m_streamCount[1]>1)
										m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio")+"["+(k+1)+"]");

									m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")+":              "+m_Name[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel")+":           "+info[0]);
									m_MediaInfo.add(LocalLanguage.getValue("id_46", "Sample rate")+":     "+info[1]);
								}



								String items[] = new String[m_MediaInfo.size()];
								for (int k = 0; k < m_MediaInfo.size(); k++)
									items[k]=m_MediaInfo.get(k);

								setListViewToTextAdapter(items);

								optionDialog.setVisibility(View.VISIBLE);
								optionDialog.setEnabled(true);

								LogManager.WriteText("VideoIndex = "+VideoIndex+"   Audio Index = "+AudioIndex);

								((TextAdapter)m_controlView.getAdapter()).setUpdateFonts(new int[]{VideoIndex,AudioIndex});

								isMediaInfoShowing=true;

							}
							else
							{
								CloseOptionDialog();
								isMediaInfoShowing=false;
								if (subtitle.m_srtParams!=null)
									subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;

							}
						}
					}
					else
						if (m_IDName.equals("ProDVD_iStop")) //iStop.
							stop();
						else  if (m_IDName.equals("ProDVD_iPlayAndPause")) //Play/Pause
						{
							if (isPlaying==false)
							{
								play();
							}
							else
								pause();

						}
						else
							if (m_IDName.equals("ProDVD_iBack"))// backBtn
							{
								synchronized (m_changeTime)
								{
									if (m_isDVD==false)
										PlayMovieNextOrBack(0,false);
									else
									{
										// On a DVD, back and next move one chapter within the
										// current title and stop at the first and last chapter.
										if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex()>=0)
										{

											int m_ChapterIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

											if (m_ChapterIndex!=0)
											{
												pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex-1);
												LogManager.WriteText("Pressed back Chapter");
											}
										}
									}
								}
							}
							else
								if (m_IDName.equals("ProDVD_iNext")) //nextBtn 
								{
									synchronized (m_changeTime)
									{
										if (m_isDVD==false)
											PlayMovieNextOrBack(1,false);
										else
										{
											if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex()>=0)
											{

												int m_ChapterIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();
												if (pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex())-1!=m_ChapterIndex)
												{
													pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex+1);
													LogManager.WriteText("Pressed Next Chapter");
												}
											}
										}
									}
								}
								else
									if (m_IDName.equals("ProDVD_iChange")) //changeBtn 
									{

										if (isMediaInfoShowing)
										{
											isMediaInfoShowing=false;
											optionDialog.setVisibility(View.GONE);
										}


										if (m_isDVD==false)
										{
											// The subtitle settings open only when
											// WrapperDLNAGetSubtitlesCount reports at least one; a
											// second press closes them.
											if (pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount()<=0)
											{
												Toast.makeText(this,LocalLanguage.getValue("id_100", "Subtitle not available."), Toast.LENGTH_SHORT).show();
												return ;

											}

											if (subtitle.m_srtParams==null)
											{
												subtitle.m_srtParams=new SubtitleParams();
												subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
											}

											if (subtitle.m_srtParams.m_srtTools!=SrtTools.SrtTools_None)
											{
												subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_None;
												CloseOptionDialog();
											}
											else
											{
												setMainSettings();

												optionDialog.setVisibility(View.VISIBLE);
												optionDialog.setEnabled(true);

												TextView m_top=(TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
												m_top.setText(LocalLanguage.getValue("id_50", "Subtitle Settings"));
												m_top.setTextColor(0xffffff00);
												m_top. setVisibility(View.VISIBLE);

												if (subtitle.m_srtParams.disableSubtitle)
													((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(0);
											}
										}
										else
										{

											// On a DVD this button toggles the settings panel.
											// Opening it pauses playback and starts on the chapter
											// tab.
											if (isOptionDialogShowing)
											{
												findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
												isOptionDialogShowing=false;
											}
											else
											{
												m_ActiveIndex=-1;
												v.clearAnimation();


												findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.VISIBLE);


												LogManager.WriteText("before call MoviePause");

												pause();

												lastSelectionDVD.setSelected(false);

												lastSelectionDVD=chapterSelection;



												lastSelectionDVD.setSelected(true);

												ChapterSelection();
												isOptionDialogShowing=true;
											}
										}
									}
									else 
									{
										int count=0;




										if (m_IDName.equals("dvdAudioContent"))
										{
											v.clearAnimation();
											lastSelectionDVD.setSelected(false);
											v.setSelected(true);
											lastSelectionDVD=v;


											// A negative count of audio streams clears the
											// list.
											if (( count=pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.AUDIO))<0)
											{
												clearList(true);
											}
											else
											{
												items=new String[count];

												if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(pfplayer.StreamMediaType.AUDIO, count, items)>0)
												{
													m_selectedObject=DVDOptions.Audio;
													m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));

													// During playback, a missing pending choice starts
													// from the stream the engine is playing.
													if ((activityForm==1 ) && (indexAudio==-1))
														indexAudio=pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.AUDIO);


													if (indexAudio==-1)
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.AUDIO), itemsFontSize);
													else
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(  indexAudio,itemsFontSize);

												}
												else 
												{
													clearList(true);
													showMessage(" no Found");
												}
											}
										}
										else
											if (m_IDName.equals("dvdChapterContent"))
											{
												lastSelectionDVD.setSelected(false);
												v.setSelected(true);
												lastSelectionDVD=v;
												v.clearAnimation();
												ChapterSelection();
											}
											else 
												if (m_IDName.equals("dvdTitleContent"))
												{
													v.clearAnimation();
													lastSelectionDVD.setSelected(false);
													v.setSelected(true);
													lastSelectionDVD=v;
													// The title tab lists every title with its duration
													// and highlights the current one; with no titles the
													// list shows "Not found".
													count=pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();

													if (count>0)
													{
														items=new String[count];
														for (int i = 0; i < count; i++) 
														{
															items[i]=LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i+1)+" ["+LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i))+"]";
														}


														m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
														((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex(), itemsFontSize);
														m_selectedObject=DVDOptions.Title;
														return;
													}



													clearList(true);

												}
												else 
													if (m_IDName.equals("dvdSubtitleContent"))
													{
														v.clearAnimation();
														lastSelectionDVD.setSelected(false);
														v.setSelected(true);
														lastSelectionDVD=v;
														count=pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.SUBTITLE);

														if (count<0)
														{
															clearList(true);
														}
														else
														{
															// One extra slot holds the "Disable" entry.
															items=new String[count+((activityForm==1)?1:0)];

															if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(pfplayer.StreamMediaType.SUBTITLE, count, items)>0)
															{
																m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));



																if ((activityForm==1 ) && (indexSubtitle==-1))
																	indexSubtitle=pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.SUBTITLE);

																// When the engine reports -1 for the active stream,
																// the pending choice points at Disable. Example: 3
																// streams and none active give indexSubtitle 3,
																// which the start button turns into -1.
																if (activityForm==1)
																{
																	items[count]=LocalLanguage.getValue("id_47", "Disable");
																	if (indexSubtitle==-1)
																		indexSubtitle=count;
																}

																if (indexSubtitle==-1)
																	((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.SUBTITLE), itemsFontSize);
																else
																	((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(indexSubtitle,itemsFontSize);

																m_selectedObject=DVDOptions.Subtitle;
															}
															else
															{
																clearList(true);
															}
														} 
													}
													else 
														if (m_IDName.equals("ProDVD_SubtitleBrauser"))
														{
														}
														else
															if (m_IDName.equals("ProDVD_srtSubtitleControl"))
															{
															}
															else
																if (m_IDName.equals("ProDVD_surfaceVIew"))
																{
																}
																else

																	if (m_IDName.equals("ProDVD_surfaceVIewForSubTitle"))
																	{

																	}
									}
			}
		}
	}

	/**
	 * Lists the chapters of the current title, numbered from 1. It highlights the pending chapter
	 * or, when there is none, the engine's current one.
	 */
	private void ChapterSelection()
	{

		int m_SelectionTitleIndex=pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
		int	count=pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(m_SelectionTitleIndex);
		LogManager.WriteText("Current Title Index = "+m_SelectionTitleIndex+"Chapter  Count "+count);

		if (count>0)
		{
			items=new String[count];
			for (int k = 0; k < count; k++)
				items[k]=LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k+1);

			m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, items));
			m_selectedObject=  DVDOptions.Chapter;

			if ((activityForm==1 ) && (indexChapter==-1))
				indexChapter=pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

			LogManager.WriteText( "$  _________________________((((((((((((((((((((((())=== "+	pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex()+"m_aIndexChapter   =="+indexChapter );


			if (indexChapter==-1)
				((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex() ,itemsFontSize);
			else
				((TextItemsAdapter)m_DVD_controlListView.getAdapter()).setSelectedChanged(indexChapter,itemsFontSize);
		}
		else
			clearList(true);
	}

	/**
	 * Switches from MediaPlayer to the engine renderers: it drops the player, shows the GL panel
	 * and sets microsecond units. Only a renderer result below -1 closes the activity; otherwise
	 * the subtitle classes forget the player.
	 */
	private void ResetPlayBackParams()
	{
		if(hardwarePlayer != null){
			hardwarePlayer.reset();
		}
		
		hardwarePlayer = null;
		playVideoViaHardCode = 0;
		isPlaying = false;
		viewForHardware.setVisibility(View.INVISIBLE);
		// Set unitsPerSecond for the engine's microseconds before the renderers take over.
		m_changeTime.unitsPerSecond=1000000;	
		viewForDrawing.setVisibility(View.VISIBLE);
		
		if(videoRender.InitVideoRenderer(videoInfo[0], videoInfo[1])  < -1)

		{
			AppClose();
		}
		else
		{
			SrtSmiSubtitleThread.player = null;
			ProDVD_VobSubRenderer.player = null;
			ProDVD_VobSubRenderer.isHardware = false;
		}		
		
	}
	/**
	 * Plays the file through MediaPlayer. For DLNA video it prepares on a worker thread
	 * and returns false right away. The outcome arrives as message 302 (ready) or 301 (failure).
	 * Any exception resets to the renderer path and posts message 300 after 1.5 s.
	 */
	private boolean playVideo(String path)
	{
		LogManager.WriteText("Begin playVideo ");
		boolean playStatus = false;
		try
		{			
			if(path != null)
			{
			if(hardwarePlayer != null)
			{
				// The earlier instance is released before it is dropped, and a new player is
				// always built below.
				hardwarePlayer.release();
				hardwarePlayer = null;
			}
			{
			hardwarePlayer = new MediaPlayer();
			}
			hardwarePlayer.reset();

			// For DLNA media, play from the real path reported by the wrapper when available
			String[] FileNames=new String[1];

			if(mediaState.getStateMedia() == MediaState.DLNA_VIDEO){
				if(pfplayer.getWrapperObj().WrapperDLNAGetRealPath(FileNames) > 0)
				{
						LogManager.WriteText("DLNA PATH="+FileNames[0]);
						hardwarePlayer.setDataSource(FileNames[0]);
				}
				else
					hardwarePlayer.setDataSource(path);
			}
			else
				hardwarePlayer.setDataSource(path);

			
			// Listeners go to this activity; buffering progress feeds the seek bar's secondary
			// progress.
			hardwarePlayer.setDisplay(viewForHardware.getHolder());
			hardwarePlayer.setOnBufferingUpdateListener(this);
			hardwarePlayer.setOnCompletionListener(this);
			hardwarePlayer.setOnPreparedListener(this);
			hardwarePlayer.setOnVideoSizeChangedListener(this);
			hardwarePlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					{
						
						
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
						bufferingInfo.setVisibility(View.VISIBLE);
						bufferingInfo.setText(LocalLanguage.getValue("id_105", "Buffering..."));
						
						// Gives 15 ticks of grace before SetCurrentTime restarts a stalled player;
						// -1 cancels it.
						hardwarePlayingTime=15;
						
					}
					
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END )
					{
						dlnaLoadingProgress.setVisibility(View.GONE);
						bufferingInfo.setVisibility(View.GONE);
						bufferingInfo.setText(null);
						hardwarePlayingTime=-1;
						
					}
					LogManager.WriteText("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%Info Variable variables what  = "+what+"---- extra  is:" +extra);
					return false;
				}
			});
			hardwarePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					
					LogManager.WriteText("###################################################################Error variables what  = "+what+"---- extra  is:" +extra);
					
					// Returning false makes MediaPlayer call onCompletion after an error, where
					// the early-completion check can switch to the engine path.
					return false;
				}
			});
			
			hardwarePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					LogManager.WriteText("Seek Completed ");
				}
			});

			LogManager.WriteText("KKKKKKKKKKKLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL                   __________________Seek Completed ");

			
			hardwarePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Static fields let the subtitle classes read time from this player.
			SrtSmiSubtitleThread.player = hardwarePlayer;
			ProDVD_VobSubRenderer.player = hardwarePlayer;
			ProDVD_VobSubRenderer.isHardware = true;
			
			
			
			if(mediaState.getStateMedia() == MediaState.DLNA_VIDEO){
				isPlaying =false;
				dlnaLoadingProgress.setVisibility(View.VISIBLE);
				isHardwareLoading=true;
				videoSeekBar.setEnabled(false);
				// DLNA streams are prepared off the UI thread; the result is reported through the handler
				Thread Th_prepare=new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {

							
							LogManager.WriteText("Begin  -------------\tm_hardPlayer.prepare();");
							hardwarePlayer.prepare();
							
							LogManager.WriteText("End  -------------\tm_hardPlayer.prepare();");
							
						} catch (IllegalStateException e) {
							
							
							LogManager.WriteText("E  IllegalStateException"+e.toString());
							handler.sendEmptyMessage(301);
							return;
							
						} catch (IOException e) {
							
							
							LogManager.WriteText("E  IOException"+e.toString());
							handler.sendEmptyMessage(301);
							return;
						}

						handler.sendEmptyMessage(302);
					}
				});
				// Setting both values to 1 lets onCompletion treat a completion before any real
				// position as a failure.
				m_changeTime.m_CurrentPositionInfo[0]=1;
				m_changeTime.m_CurrentPositionInfo[1]=1;
				Th_prepare.start();
				
				return playStatus;
			}
			else
			hardwarePlayer.prepare();

				playStatus = true;
			}
			else
			{
					return playStatus;
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogManager.WriteText("##############HARDWARE PROBLEM  ###############"+e.toString());
			// Any exception falls back to the engine path; message 300, posted 1.5 s later, starts
			// it on the UI thread.
			ResetPlayBackParams();
			Thread th = new Thread(new Runnable(



								) {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(300);	
				}
			});
			
			
			th.start();
			LogManager.WriteText(e.toString());
			return playStatus;
		}
		LogManager.WriteText("End playVideo");
		return playStatus;
	} 
	/**
	 * Pauses the active path and gives up audio focus; it does nothing in the DVD menu. isPlaying
	 * is cleared under the same lock SetCurrentTime takes before pausing for buffering.
	 */
	private void pause() {
		LogManager.WriteText("MoviePlayer started...");
		if(activityForm == 2)
		{
			return;
			
		}

		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));
		synchronized(dlnaLoadingProgress)
		{
			isPlaying = false;
		}

		subtitle.Pause();

		vobSubRender.Pause();


		if(playVideoViaHardCode == 1 && hardwarePlayer != null)
		{

			hardwarePlayer.pause();
			audioManager.abandonAudioFocus(audioFocusListener);

		}
		else
		{

			LogManager.WriteText("Before wrapperPause\n");

			pfplayer.getWrapperObj().WrapperPause();

			LogManager.WriteText("After wrapperPause\n");

			audioRender.pause();

			videoRender.Pause();


			audioManager.abandonAudioFocus(audioFocusListener);
		}
		
	}

	/**
	 * Example: 40% buffered sets the secondary progress to 400 of 1000.
	 */
	public void onBufferingUpdate(MediaPlayer arg0, int percent) 
	{	
		LogManager.WriteText("buffering percent =="+percent);	
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * percent/100);
		
	}	
	/**
	 * Handles hardware completion while playing. It is ignored in the background, after Home, or
	 * during DLNA preparation. A completion before 5000 ms in a longer stream, or while both
	 * values are still 1, switches to the engine (message 301); otherwise playback stops. Example:
	 * 3000 ms of 600000 ms is a failure, 598000 ms a normal end.
	 */
	public void onCompletion(MediaPlayer arg0) {
		
		LogManager.WriteText("onCompletion called");
		if ((playVideoViaHardCode != 0 && isPlaying)) {
			if(m_ClickHomeButton==2 || isPutHomeButton || (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading==true))
			{
				
			}
			else
			{
				LogManager.WriteText("current position ="+m_changeTime.m_CurrentPositionInfo[1]+"================  length"+m_changeTime.m_CurrentPositionInfo[0]);
				// Completion right at the start of a longer stream, or before any position was known, is treated as a failure
				if( 
						(m_changeTime.m_CurrentPositionInfo[1] < 5000 && m_changeTime.m_CurrentPositionInfo[0] > 5000) ||
						(m_changeTime.m_CurrentPositionInfo[1] == 1 && m_changeTime.m_CurrentPositionInfo[0] == 1)
					)

				{
					handler.sendEmptyMessage(301);
					
				}
				else
				stop();
			}
			
		} else 
		{			
			LogManager.WriteText("Exit On complete");
			return;
		}

	}
	/**
	 * Zero sizes are only logged, and the surface keeps its size.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			LogManager.WriteText("invalid video width(" + width + ") or height(" + height
							+ ")");
			return;
		}
	}
	public void onPrepared(MediaPlayer player)
	{
		
	}
	public void SetPlayingInfo(FilterState state ,int whatMedia )
	{
		PlayingInfo(state,whatMedia);
	}
	/**
	 * Called by a renderer at its end (1 audio, 0 video); only the second report, when the other
	 * renderer has already stopped, acts. With checkState -1 it stops the engine, with 4 it sets
	 * -5 for the waiting file change and returns, and otherwise it posts message 4. Example: video
	 * ends first and is only marked stopped; audio ends next and posts message 4.
	 */
	private synchronized void PlayingInfo(FilterState state,int whatMedia)
	{
		LogManager.WriteText(" Begin PlayingInfo  SetPlayINfo");

		StreamCount--;
		// 1 = audio stream, 0 = video stream
		if(whatMedia == 1 && videoRender.getState() == FilterState.FilterState_Stop)
		{
			LogManager.WriteText(" Begin Audio  SetPlayINfo"+m_useControl_second.checkState);
			if(m_useControl_second.checkState ==-1 )
			{
				synchronized(pfplayer.wrapper)
				{
					LogManager.WriteText("Before Stop");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.WriteText("After Stop");
		    	}
			}
			synchronized(m_useControl_second)
			{
	    		if(m_useControl_second.checkState == 4 )
		    	{
	    			m_useControl_second.checkState = -5;
							    			LogManager.WriteText(" Audio change   SetPlayINfo");
			    	return;
		    	}
	    	}
			if(handler != null)
			handler.sendEmptyMessage(4);
		}
		else if(whatMedia == 0 && audioRender.getState() == FilterState.FilterState_Stop)
		{
			LogManager.WriteText(" Begin Video  SetPlayINfo"+m_useControl_second.checkState);
			
	
			
			if(m_useControl_second.checkState ==-1 )
			{
				synchronized(pfplayer.wrapper)
				{
					LogManager.WriteText("Before Stop");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.WriteText("After Stop");
		    	}
			}
			synchronized(m_useControl_second)
			{
	    		if(m_useControl_second.checkState == 4 )
		    	{
			    			LogManager.WriteText(" Video change   SetPlayINfo");
			    			m_useControl_second.checkState = -5;
			    	return;
		    	}
	    	}
			if(handler != null)
			handler.sendEmptyMessage(4);
		}
		
		if(whatMedia == 0)
		{
			videoRender.setState(FilterState.FilterState_Stop);//Video Stop
		}
		if(whatMedia == 1)
		{
			audioRender.m_State = FilterState.FilterState_Stop;//Audio Stop
		}
		LogManager.WriteText(" End PlayingInfo  SetPlayINfo");
	}
	
	/**
	 * Sorts in place, ignoring case, and returns the same array. An exception in the comparator,
	 * such as from a null entry, makes the two entries compare as equal.
	 */
	public String[] GetSortString(String[] items)
	{
		Arrays.sort(items, new Comparator<String>() {
			public int compare(String object1, String object2) {
				int result = 0;
				try
				{
					String first = object1.toLowerCase();
					String second = object2.toLowerCase();
					if(first==null) {
						return 0;
					}
					
					result= first.compareToIgnoreCase(second);
				}
				catch(Exception e)
				{
					return 0;
				}
				return result; 
			}
		});
		return items;
	}
	
	void setPath()
	{
		// Lists the current folder for the subtitle file browser. Visible folders always appear,
		// files only when the m_srt filter accepts them, and ".." is added as a way up. The list
		// is sorted afterwards, so ".." moves with the sort; a leading '.' sorts before digits and
		// letters.
		File m_pFile = new File(subtitle.m_srtParams.subtitleFilePath);
		if (m_pFile.isDirectory()) {

			List<String> m_subList = new ArrayList<String>();
			// The listFiles() and list() indices are assumed to match, so each entry is read by
			// the same Index from both. A folder that cannot be read lists only "..".
			for (int Index = 0; m_pFile.listFiles() != null && Index < m_pFile.listFiles().length; Index++) 
			{
				if (m_pFile.listFiles()[Index].isHidden() == false) 
				{
					if (m_pFile.listFiles()[Index].isDirectory()) 
					{
						m_subList.add(m_pFile.list()[Index]);
					} else {
						if (ListItemAdapter.m_srt != null && ListItemAdapter.m_srt.getCompareFormats(m_pFile.list()[Index]) == true) 
						{
							m_subList.add(m_pFile.list()[Index]);
						}
					}
				}
			}
			{
				String[] m_selectableMenu = new String[m_subList.size() + 1];
				if(m_selectableMenu!=null && m_selectableMenu.length != 0)
					
				{
					
					// first entry navigates to the parent folder
					m_selectableMenu[0] = "..";

					
					for (int Index = 0; Index < m_subList.size(); Index++) 
					{
						m_selectableMenu[Index + 1] = m_subList.get(Index);
					}
					m_selectableMenu = GetSortString(m_selectableMenu);
					m_controlView.setAdapter(new ListItemAdapter(this, m_selectableMenu, true));
				}
				
			}

		}
	}
	void SetFonts()
	{
		// Font menu rows; the mode fields send the next row tap to the font branch of
		// SrtManualOptions.
		String[] Items ={LocalLanguage.getValue("id_51", "Font family"), LocalLanguage.getValue("id_52", "Size"), LocalLanguage.getValue("id_53", "Style"), LocalLanguage.getValue("id_54", "Color")};

		setListViewToTextAdapter(Items);
		
		//smi
		if(subtitle.m_srtParams.subtitleType==SubtitleParams.SMI_SUBTITLE)
		{
			// For smi subtitles, only position 1 (Size) stays enabled.
			int[] disablePositions={1,-1};
			((TextAdapter)m_controlView.getAdapter()).setDisablePosition(disablePositions);
		}
		
		subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_SrtFont;
		subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_None;
	}
	void setListViewToTextAdapter(String[] Items)
	{
		if(Items!=null){
			m_controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter)m_controlView.getAdapter()).SetAlpha(50);
		}
	}
	public void SelectSubtitleThrough(int Index,String m_Name)
	{
		// Picks a server-side subtitle for DLNA video; other media return at once. A negative
		// Index picks the first srt entry, or else the first entry, and loads it without starting
		// it, so play() runs it later. idx or sub go to the VobSub renderer, srt and smi go to the
		// text subtitle, and any other name is only logged.
		LogManager.WriteText("Begin SelectSubtitleThrough Index "+Index+"Name "+m_Name);
		if(mediaState.getStateMedia() != MediaState.DLNA_VIDEO)
			return;
		boolean isSeek=true;
		if(Index<0){
			isSeek=false;
		}
		
		
		// No index given: pick the first srt subtitle, or the first one available
		if(Index<0)
		{
			int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
			if(count<=0)
			{
				LogManager.WriteText("  WrapperDLNAGetSubtitlesCount is    "+count);
				return;
			}
			else
			{
				Index=0;
				String[] Names=new String[count];
				pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(Names, count);
				m_Name=Names[0];
				for(int k=0;k<count;k++)
				{
					if(Names[k].trim().toLowerCase().equalsIgnoreCase("srt"))
					{
						Index=k;
						m_Name=Names[k];
						break;
					}
				}
			}
		}
		
		int SubType = -1;

		if(m_Name =="srt" || m_Name.toLowerCase().equalsIgnoreCase("srt") )
		{
			SubType = SubtitleParams.SRT_SUBTITLE;
		}
		
		if(m_Name =="smi" || m_Name.toLowerCase().equalsIgnoreCase("smi") )
		{
			SubType = SubtitleParams.SMI_SUBTITLE;
		}
		
		long seekposition=0;
		// Seek position in ms: MediaPlayer already reports ms, and engine microseconds are divided
		// by 1000.
		if(isSeek)
		{
			if(playVideoViaHardCode == 1 && hardwarePlayer != null)
			{
				seekposition =hardwarePlayer.getCurrentPosition();
			}

			else
				seekposition =m_changeTime.m_CurrentPositionInfo[1]/1000;
			
		}
		subtitle.Stop();
		vobSubRender.Stop();
		if(m_rightClick!=null)
		{
			m_rightClick.setVisibility(View.GONE);		
			m_leftClick.setVisibility(View.GONE);
			m_topResetClick.setVisibility(View.GONE);
		}
		
		if(subtitleBrowser!=null)
		subtitleBrowser.setVisibility(View.GONE);
		
		String m_subtitleUrl[]=new String[2]; 
		
		if(m_Name =="idx" || m_Name.toLowerCase().equalsIgnoreCase("idx") || m_Name =="sub" || m_Name.toLowerCase().equalsIgnoreCase("sub"))
		{
			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(Index,m_Name,m_subtitleUrl); 
			vobSubRender.SetVobFilePath("", seekposition,1);
			vobSubRender.InitVobSub(viewForSubtitle);
			subtitleBrowser.loadData("", "text/html", "UTF-8");
			if(isSeek)
			vobSubRender.start();
		}
		else
		{
			if(SubType<0)
				LogManager.WriteText("Not  yet support this subtitle :"+m_Name+" Index ="+Index);
			else
			{
				LogManager.WriteText("Index "+Index+"Name "+m_Name);
				subtitle.m_srtParams = new SubtitleParams();
				subtitle.m_srtParams.disableSubtitle=false;
				subtitle.m_srtParams.subtitleFilePath=null;
				pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(Index,m_Name,m_subtitleUrl);
				subtitle.m_srtParams.subtitleType=SubType;
				if(subtitleBrowser!=null)
				{
					subtitleBrowser.setVisibility(View.VISIBLE);
				}
				// m_subtitleUrl[0] is filled by WrapperDLNASelectSubtitle with the subtitle URL.
				subtitle.SetUrl(m_subtitleUrl[0]);
				if(isSeek)
				{
					subtitle.SeekTo(seekposition);
					subtitle.Run();
				}
				LogManager.WriteText("-----------_URL----------------"+m_subtitleUrl[0]);
				LogManager.WriteText("End  SelectSubtitleThrough");
			}
		}
	}
	public boolean CompareIsFolder(int Index,String Name)
	{
		boolean isFolder=false;
		// Only local browsing checks the disk; DLNA names never count as folders.
		if(mediaState.getStateMedia() != MediaState.DLNA_VIDEO)
		{
		String m_sTemp=subtitle.m_srtParams.subtitleFilePath+"/"+Name;
		if(new File(m_sTemp).isDirectory())
		{
			isFolder=true;
		}
		}
		return isFolder;
	}
	private void setMainSettings()
	{
			// Main subtitle menu: Disable, Select File and Font. When no subtitle type is loaded,
			// the first disable slot is 1, or -1 for DLNA with no server subtitles. The second
			// slot is 0 when VobSub is loaded, otherwise -1.
			String[] Items = {LocalLanguage.getValue("id_47", "Disable"),LocalLanguage.getValue("id_48", "Select File"),LocalLanguage.getValue("id_49", "Font")};
			subtitle.m_srtParams.m_srtTools=SrtTools.SrtTools_Main;
			setListViewToTextAdapter(Items);
			
			if(subtitle.m_srtParams.subtitleType==-1)
			{
				int[] disablePositions=new int[2]; 
				if(mediaState.getStateMedia() == MediaState.DLNA_VIDEO)
				{
				int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if(count<=0)
				{
					disablePositions[0]=-1;
				}
				else
					disablePositions[0]=1;
				}
				else
					disablePositions[0]=1;
				disablePositions[1]=vobSubRender.isExists()?0:-1;
				((TextAdapter)m_controlView.getAdapter()).setDisablePosition(disablePositions);
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{		
		// Handles rows of every list. The low resolution and server lists share a branch. In the
		// DVD menu a different server starts a ThreadCheckDvd that is given the handler; during
		// playback the row restarts the file at that resolution.
		if (parent.getId()==res.GetId(getBaseContext(), "ProDVD_LowResList") || parent.getId()==res.GetId(getBaseContext(), "ProDVD_ServerList"))
		{

			if (activityForm==2)
			{
				mLowResOptions.NeedExit=true;
				
				if (position!=activeServerID)
				{
					StartLoading();
					
					if (dvdThread!=null)
						dvdThread=null;
					
					dvdThread=new ThreadCheckDvd(handler,true);
					
					textViewServerName.setText(parent.getAdapter().getItem(position).toString());
					activeServerID=position;
					TextAdapter txAd=(TextAdapter)parent.getAdapter();
					dvdThread.setSelectedServerName(txAd.items[position],txAd.uuid[position]);


					dvdThread.start();
				}
				return;
			}
			else
			{
				StartPlayWithLowRes(position);
				mLowResOptions.NeedExit=true;
			}
			
		}
		else
		{
			// With media info showing, any row only closes it.
			if(isMediaInfoShowing)
			{
				CloseOptionDialog();				
				isMediaInfoShowing=false;					
				return;				
			}
			
			
			if (m_isDVD || subtitle.m_srtParams==null || subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_None)
			{
				// During playback, DVD rows only set pending choices for the start button; in the
				// top menu they apply at once.
				isOptionDialogShowing=activityForm==1;
				if (isOptionDialogShowing)
				{
					switch (m_selectedObject)
					{
						case Chapter:				
							indexChapter=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;

						case Audio:
							indexAudio=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case Subtitle:	
							indexSubtitle=position;
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;			
			
					}
					
				}
				else
				{
					LogManager.WriteText("-------------------------ISO -----------");
					switch (m_selectedObject)
					{
						case Chapter:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectChapter(position)>0)
							{
								showMessage("selected chapter "+(position+1));
							}
							else{
								showMessage("can't selected chapter");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case Audio:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(pfplayer.StreamMediaType.AUDIO,position)>0)
							{
								showMessage("selected audio "+(position+1));
							}
							else 
							{
								showMessage("can't selected audio");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
						case Subtitle:				
							
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(pfplayer.StreamMediaType.SUBTITLE,position)>0)
							{
								showMessage("selected subtitle "+(position+1));
							}
							else 
							{
								showMessage("can't selected subtitle");
							}
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;	
							
							
						case Title:
							if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(position)>0)
							{
								showMessage("Title selected "+(position+1));
							}
							else
							{
								showMessage("Can't select title");
							}
							
							setTitleInfo(LocalLanguage.getValue( "id_62", "Title")+" "+(position+1), LogManager.TimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(position)));

							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
	
						case Menu:
							((TextItemsAdapter) m_DVD_controlListView.getAdapter()).setSelectedChanged(position,itemsFontSize);
							break;
							
				
					}
					
					
				}
				return;
			}
			else
			{
				SrtManualOptions(v,position);
			}
		}
	}
	
	
	/**
	 * Only logs the text; no message is shown to the user.
	 */
	private void showMessage(String txt)
	{

		LogManager.WriteText(txt);
	}
	
	
	
	/**
	 * Fills either the DVD list or the option list with a single "Not found" row.
	 */
	private void clearList(boolean isDVD)
	{
		LogManager.WriteText("Clear List");
		if (isDVD)
			m_DVD_controlListView.setAdapter(new TextItemsAdapter(this, new String[]{LocalLanguage.getValue("id_59", "Not found")}));
		else
			m_controlView.setAdapter(new TextAdapter(this, new String[]{LocalLanguage.getValue("id_59", "Not found")},null));
	}
	
	
	/**
	 * Acts on a subtitle menu row according to m_srtTools: the main menu, the file browser or the
	 * font menus.
	 */
	void SrtManualOptions(View convertView,int index)
	{
		if (subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_Main)
		{
			if (index==0)
			{		
				// Disable works only when a subtitle is loaded. The tick on the row is set as
				// subtitles turn off and removed as they turn back on, and the VobSub renderer
				// gets the same state.
				if(subtitle.exists() || vobSubRender.isExists())
				{
					ImageView img=(ImageView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_selectedImage"));
					if (img!=null)
					{
						if (subtitle.m_srtParams.disableSubtitle==true)
							img.setImageBitmap(null);
						else
							img.setImageResource(res.GetDrawable(getBaseContext(),"prodvd_selected_png"));	
					
						UpdateBrawser("","");
						vobSubRender.setDisableSubtitle(!subtitle.m_srtParams.disableSubtitle );					
						subtitle.m_srtParams.disableSubtitle=!subtitle.m_srtParams.disableSubtitle;
						CloseOptionDialog();	
						
						subtitle.m_srtParams.m_srtTools =	SrtTools.SrtTools_None;	
					}
					else
					{
						LogManager.WriteText("not fount img");	
					}
					
				}
					
				
			}
			else 
			if (index==1)
			{

				subtitle.m_srtParams.m_srtTools =	SrtTools.SrtTools_SrtFileSelection;

				// The file filter accepts .srt, .smi, .sub and .idx names that are files in the
				// folder being browsed.
				ListItemAdapter.m_srt=new CompareFormatsListener() {				
					@Override
					public boolean getCompareFormats(String fileName) {
						try 
						{
							LogManager.WriteText("CompareFormatsListener "+fileName);
							return 	(fileName.toLowerCase().endsWith(".srt") 
									|| fileName.toLowerCase().endsWith(".smi")
									|| fileName.toLowerCase().endsWith(".sub") 
									|| fileName.toLowerCase().endsWith(".idx"))
								&& new File(subtitle.m_srtParams.subtitleFilePath+"/"+fileName).isFile();
						} catch (Exception e) {
							return false;
						}
					}
					@Override
					public boolean getCompareIsFolder(int Index,String Name) {
						return CompareIsFolder(Index, Name);
					}
				};
				
				// DLNA video: subtitle names are read through the DLNA wrapper
				if (mediaState.getStateMedia()==MediaState.DLNA_VIDEO){
					int count=pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
					// With no subtitles reported, the main menu stays, and so does its mode.
					if (count<=0)
					{
						subtitle.m_srtParams.m_srtTools =	SrtTools.SrtTools_Main;
						return;
					}
					String[] m_StringNames=new String[count];
					
					if (pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames,count)>=0){
						m_controlView.setAdapter(new ListItemAdapter(this,m_StringNames,true));	
						
						return;
					}
				}
				
				// Browsing starts in the folder of the playing item, or in external storage when
				// its path has no '/' after the first character.
				String Path=mediaItemsOptions.get(m_CursorDirection.currentMovieIndex).fullPath;
				
				
				if(Path.lastIndexOf("/")>0)
					subtitle.m_srtParams.subtitleFilePath=Path.substring(0, Path.lastIndexOf("/"));
				else 
					subtitle.m_srtParams.subtitleFilePath=Environment.getExternalStorageDirectory().getPath();

				setPath();
			}else if (index==2){
				if(subtitle.m_srtParams.subtitleType!=-1)
					SetFonts();
				
			}
	
		}
		else if(subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_SrtFileSelection)
		{

			if (mediaState.getStateMedia()==MediaState.DLNA_VIDEO){
				subtitle.Stop();
				
			
				SelectSubtitleThrough(index,((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString());
				setMainSettings();
			}
			else{
			if (index==0)
			{
				// Row 0 climbs one folder but stops at "/", at "/system" and at paths of two
				// characters or fewer. Example: /sdcard/movies becomes /sdcard, and /sdcard
				// becomes /.
				if (subtitle.m_srtParams.subtitleFilePath!="/" && subtitle.m_srtParams.subtitleFilePath!="/system" && subtitle.m_srtParams.subtitleFilePath.length()>2)
				{
					if(subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/")==0){
						subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/")+1);
					}else
						subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf("/"));
							
					setPath();
				}
			}
			else 
			{
				// Other rows append the row's name: a folder is listed, and a subtitle file is
				// loaded.
				subtitle.m_srtParams.subtitleFilePath=subtitle.m_srtParams.subtitleFilePath+"/"+((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString();
				
				if ((new File(subtitle.m_srtParams.subtitleFilePath)).isDirectory()==true)
				{

					setPath();	

				}	
				else
				{
					try{
					String m_pathTemp=subtitle.m_srtParams.subtitleFilePath.toLowerCase();
				
					if ((m_pathTemp.endsWith(".srt") || m_pathTemp.endsWith(".smi") 
							|| (m_pathTemp.endsWith(".idx") || m_pathTemp.endsWith(".sub")))
							&& (new File(subtitle.m_srtParams.subtitleFilePath)).isFile()==true)
					{
								LogManager.WriteText("set Srt Path="+subtitle.m_srtParams.subtitleFilePath );	
								subtitle.Stop();
								vobSubRender.Stop();
							
								if (subtitleBrowser!=null)
									subtitleBrowser.setVisibility(View.GONE);
								
								
								// .smi and .srt set their subtitle types. Any other accepted
								// extension goes to the VobSub renderer.
								if (m_pathTemp.endsWith(".smi"))
								{
									if(subtitle.m_srtParams!=null)
									subtitle.m_srtParams.subtitleType=SubtitleParams.SMI_SUBTITLE;
								}
								else
									if (!m_pathTemp.endsWith(".srt"))
									{
											// VobSub gets the base path and the current time in
											// ms, and starts at once.
											long time;
											if (playVideoViaHardCode==1)
												time= hardwarePlayer.getCurrentPosition();
											else
												time=m_changeTime.m_CurrentPositionInfo[1]/1000L;
											
											vobSubRender.SetVobFilePath(subtitle.m_srtParams.subtitleFilePath.substring(0,subtitle.m_srtParams.subtitleFilePath.lastIndexOf(".")),time,0);
											
											vobSubRender.InitVobSub(viewForSubtitle);	
											
											vobSubRender.start();	


											subtitleBrowser.loadData("", "text/html", "UTF-8");
							  				setMainSettings();
							  				return;
									}
									else
									{
										if(subtitle.m_srtParams!=null)
										subtitle.m_srtParams.subtitleType=SubtitleParams.SRT_SUBTITLE;
									}
								
								UpdateBrawser("","");
								setMainSettings();
								subtitle.SetFilePath(subtitle.m_srtParams.subtitleFilePath);
								
								subtitleBrowser.clearFormData();
								subtitleBrowser.cancelLongPress();
								subtitleBrowser.clearFocus();
								
								// The text subtitle seeks to the current time in ms before it
								// runs.
								if (playVideoViaHardCode==1)
									subtitle.SeekTo(hardwarePlayer.getCurrentPosition());
								else
								{
									pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(m_changeTime.m_CurrentPositionInfo);								
									subtitle.SeekTo(m_changeTime.m_CurrentPositionInfo[1]/1000L);
								}
								
								if (subtitleBrowser!=null)
								subtitleBrowser.setVisibility(View.VISIBLE);	
								
								subtitle.Run();						

					}
					}catch (Exception F){}
				}
			}
			}
			
		}	
		else if(subtitle.m_srtParams.m_srtTools==SrtTools.SrtTools_SrtFont)
		{
			String text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();			
						
			if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_None)
			{
			
				if (text.equals(LocalLanguage.getValue("id_52", "Size")))
				{
					String[] item=	
						new String[]{ "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "36", "40"};

					setListViewToTextAdapter(item);
					// A stored choice is used first. Otherwise the default size is found by binary
					// search, which works because every entry has two digits. Example: a default
					// of 22 gives row 6, and a value that is not listed gives a negative row.
					if(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE]!=-1)
					{
						((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE]);
					}
					else
					{
						 int defaultIndex = Arrays.binarySearch(item, "" + ProDVD_Subtitle.defaultFontSize);					
						 ((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(defaultIndex);
					}
					subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Size;
					
				}
				else if(subtitle.exists()  && subtitle.m_srtParams.subtitleType!=SubtitleParams.SMI_SUBTITLE)
				{

					// Family, style and color apply only to a loaded subtitle that is not SMI.
					if (text.equals(LocalLanguage.getValue("id_51", "Font family")))
					{
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_FontFamily;
						
						String[] items=ProDVD_Subtitle.readAllFonts();
						setListViewToTextAdapter(items);
						if(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY]);
						}	
					}
					else
					if (text.equals(LocalLanguage.getValue("id_53", "Style")))
					{
						
						String[] item=	
						new String[]{ LocalLanguage.getValue("id_55", "Normal"),LocalLanguage.getValue("id_56", "Bold"),LocalLanguage.getValue("id_57", "Italic"),LocalLanguage.getValue("id_58", "Underline")};
						setListViewToTextAdapter(item);
						if(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE]);
						}						
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Style;		
						
					}
					else
					{
						setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);
						if(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR]!=-1)
						{
							((TextAdapter)m_controlView.getAdapter()).setSelectedChanged(subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR]);
						}									
						subtitle.m_srtParams.fontParams=SrtFontParams.SrtFontParams_Color;
					}
				
				}
			}
			else if (subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Color)
			{		
				// A chosen value is stored with its row, and the style object is created if
				// missing. The line is redrawn and the menu returns to the font rows.
				subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR]=index;
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontColor=		((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();

				UpdateBrawser(subtitle.getCurrentSubtitle(),"");
				SetFonts();				
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Size)
			{
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontSize=((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();				
				subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE]=index;
				UpdateBrawser(subtitle.getCurrentSubtitle(),"");
				SetFonts();
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_Style)
			{
				text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();
				// Translated labels map back to fixed style names; anything else becomes
				// Underline.
				if (text.equals(LocalLanguage.getValue("id_55", "Normal")))
					text="Normal";
				else if (text.equals(LocalLanguage.getValue("id_56", "Bold")))
					text="Bold";
				else if (text.equals(LocalLanguage.getValue("id_57", "Italic")))
					text="Italic";
				else 
					text="Underline";
				
				subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE]=index;
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontStyle=text;
				UpdateBrawser(subtitle.getCurrentSubtitle(),"");	
				SetFonts();
			}
			else if(subtitle.m_srtParams.fontParams==SrtFontParams.SrtFontParams_FontFamily)
			{
				LogManager.WriteText("set font family back ");
				text=	((TextView)convertView.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText().toString();
				LogManager.WriteText("Set Family name = "+text);
				if (subtitle.m_srtParams.htmlStyle==null) subtitle.m_srtParams.htmlStyle=new htmlFontStyle();
				subtitle.m_srtParams.htmlStyle.fontFamily=text;
				subtitle.m_srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY]=index;
				UpdateBrawser(subtitle.getCurrentSubtitle(),""); 
				SetFonts();				
			}			
		}
	}
}
