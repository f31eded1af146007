/*
 * Drives a GL video panel and a separate subtitle panel for playback through the native pfplayer
 * wrapper. InitVideoRenderer records the video size and hides the GL panel, setSubTitlePanel sizes
 * the subtitle view and allocates a shared ARGB bitmap, and Run makes both panels visible and
 * starts a background thread. That thread repeatedly asks the native layer to fill the bitmap and
 * draws it. A filled subtitle stays up for a time the native call returns, counted down in 100 ms
 * steps, and Pause and SeekTo cut that countdown short through the shared SubtitleShowTimeControl.
 * Replacing or clearing subtitleThread ends the loop, and DestroyVideoRenderer recycles the bitmap
 * under the class lock.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;

class VideoRenderer
{
        private GLPanel                     m_panel;
        private Panel                         m_PgView;
        /**
         * Static, so every instance and DestroyVideoRenderer share one bitmap; the subtitle thread
         * fills it while holding the VideoRenderer.class lock.
         */
        private static Bitmap                 m_pg_bmp;
        /**
         * Set by InitVideoRenderer; setSubTitlePanel falls back to these for the bitmap size.
         */
        private int                         m_VideoWidth;
        private int                         m_VideoHeight;
        /**
         * Shared with the subtitle thread; its display time and showing flag are changed under its
         * own monitor by that thread, Pause and SeekTo.
         */
        private SubtitleShowTimeControl        m_subtitleObj;
        private FilterState                 state; 
        /**
         * Volatile so a running subtitle thread sees Run or Destroy replace or clear it; the
         * thread's loop continues only while this still equals the thread's own reference.
         */
        private volatile Thread              subtitleThread;
        
        
        public VideoRenderer(GLPanel _panel)
        {
                      
            m_panel = _panel;
            m_subtitleObj = new SubtitleShowTimeControl();
            state = FilterState.FilterState_Stop;
            
        }
        
        public void setSubTitlePanel(Panel _pg_panel, boolean isDVD)
        {
            // Only index 1 is read, as the subtitle stream count; DVD sources get the count
            // returned directly instead.
            int strinfo[] = new int[2];
            if(!isDVD){
                pfplayer.getWrapperObj().WrapperGetStreamsInfo(pfplayer.StreamMediaType.SUBTITLE, strinfo);
            }else
            {
                strinfo[1] = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.SUBTITLE);
            }
            // With no subtitle streams the bitmap is released and m_PgView is not assigned; a
            // subtitle thread started later sees a null bitmap and returns at once.
            if(strinfo[1] <= 0 ){
                if(m_pg_bmp != null){
                    m_pg_bmp.recycle();
                    m_pg_bmp = null;
                }
                LogManager.WriteText("Subtitle Files there is no   " + strinfo[1]);
                return;
            }
            m_PgView = _pg_panel;
            int[] wh  = new int[2];
            if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(2, wh) < 0) {
                // fall back to the video size
                LogManager.WriteText("Incorrect size for Subtitle  --------------");
                // Both are 0 unless InitVideoRenderer has already run, so it must come first for
                // this fallback to give a real size.
                wh[0] = m_VideoWidth;
                wh[1] = m_VideoHeight;
            }
            if(m_PgView!=null)
            {
                m_PgView.setSize(wh[0], wh[1]);
            }
            // The old bitmap is recycled before allocating at the new size; an OutOfMemoryError
            // leaves m_pg_bmp null, which makes the subtitle thread exit immediately.
            if(m_pg_bmp != null){
                m_pg_bmp.recycle();
                m_pg_bmp = null;
            }
            
            try{
                m_pg_bmp = Bitmap.createBitmap(wh[0],
                        wh[1], Bitmap.Config.ARGB_8888);
            }catch (OutOfMemoryError e) {
                
                LogManager.WriteText("Video Renderer Subtitle Bitmap error OutOfMemoryError: "+ e.toString() );
            }
        }
    public void setOnPlayingEndDecectListener(PlaybackFinishedListener l)
    {
        m_panel.getVideoRender().setOnPlayingEndDecectListener(l);
    }
    public int InitVideoRenderer(int width, int height) {
        LogManager.WriteText("------------------------inIT viDEO rENDERRR-------------wDTH");
        m_VideoHeight = height;
        m_VideoWidth = width;
        pfplayer.getWrapperObj().initOpenGL();
        //if the glSurfaceView becames visible again 
      
        if (m_panel.getVisibility() == View.VISIBLE) {
            m_panel.getVideoRender().setChangeTexture(true);
            m_panel.requestRender();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
        }
        // The panel stays hidden and renders only on request until Run makes it visible and
        // continuous.
        m_panel.setVisibility(View.GONE);
        m_panel.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
          
        // Returns 1 whatever initOpenGL reported.
        return 1;
    }

    /**
     * Static because it only touches native OpenGL state and the shared bitmap; the bitmap is
     * recycled under the class lock, which a subtitle thread holds while the native layer fills it.
     */
    public static synchronized int DestroyVideoRenderer() {
        

        pfplayer.getWrapperObj().closeOpenGL();
        
        
        
        if (m_pg_bmp != null) {
            m_pg_bmp.recycle();
            m_pg_bmp = null;
        }
        return 1;

    }
    
    public int Run() {
        
        LogManager.WriteText("Begin Run of VideoRenderer");
        state = FilterState.FilterState_Run;
        LogManager.WriteText("Before setPlaying flag");
        m_panel.getVideoRender().setPlaying(true);
        
        LogManager.WriteText("After setPlaying flag");
        if (m_panel.getVisibility() != View.VISIBLE) {
            m_panel.setVisibility(GLSurfaceView.VISIBLE);
        }
        m_panel.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Without a subtitle panel only the video side starts.
        if(m_PgView == null){
            LogManager.WriteText("End Run of VideoRenderer");
            return 1;
        }
        
        if (m_PgView.getVisibility() != View.VISIBLE) {
            m_PgView.setVisibility(GLSurfaceView.VISIBLE);
        }
        
        // Dropping the old reference is what stops a previous subtitle thread, because its loop
        // compares itself with this field; that thread is not joined.
        if(subtitleThread != null ){
            subtitleThread = null;
        }
        subtitleThread = new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
                int ret = 1;
                // Checked once at start; a null bitmap means setSubTitlePanel found no streams or
                // could not allocate.
                if (m_pg_bmp == null) {
                    return;
                }                       
                Thread currentThread = Thread.currentThread();
                LogManager.WriteText("subtitle Thread start");
                // Polls every 100 ms until the subtitle surface is valid, repeating the check
                // under the panel's monitor, before any drawing.
                while (!(m_PgView).getHolder().getSurface().isValid()) {
                    synchronized (m_PgView) {
                        if((m_PgView).getHolder().getSurface().isValid())
                        {
                            break;
                        }else{
                            LogManager.WriteText(" Checking time == INVISIBLE " + (m_PgView.getVisibility() == View.VISIBLE) + 
                                    " and INVISIBLE" + (m_PgView.getVisibility() == View.INVISIBLE));
                            
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LogManager.WriteText("Exeption Thread");
                    }
                }
                    
                LogManager.WriteText(" Subtitle DVD center Thread start");
                // Draws once with flag false when nothing is marked as showing.
                if(!m_subtitleObj.isShowing()){
                    try{
                    m_PgView.drawbmp(m_pg_bmp, false);
                   }catch(Exception e){
                       LogManager.WriteText("Subtitle thread Exception " + e.toString());
                   }
                }
                    
                // runs until the thread is replaced or the subtitle buffer reports an error
                while (ret > 0 && currentThread == subtitleThread) {
                    try
                    {
                        // Counts the display time down in 100 ms steps; for example 350 becomes
                        // 250, then 150, then 50, where 50 - 100 < 0 ends the wait. Pause clearing
                        // the showing flag also ends it early.
                        while (m_subtitleObj.getDisplayTime() > 0 ) {
                            synchronized (m_subtitleObj) {
                                if (m_subtitleObj.getDisplayTime() - 100 < 0
                                        || !m_subtitleObj.isShowing()) {
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            synchronized (m_subtitleObj) {
                                m_subtitleObj
                                        .setDisplayTime(m_subtitleObj
                                                .getDisplayTime() - 100);
                            }
                        }
                        // Below 100 the subtitle has run out, or SeekTo set -1, so the panel is
                        // drawn with flag false; a wait cut short by Pause leaves a larger value
                        // and skips this.
                        if ( m_subtitleObj.getDisplayTime() < 100 ) {
                            m_PgView.drawbmp(m_pg_bmp, false);
                        }
                        LogManager.WriteText("==========WrapperGetSubtitleBuffer ============="
                                        +Thread.currentThread().getId());
                        // Holding the class lock keeps DestroyVideoRenderer from recycling the
                        // bitmap while the native call fills it; the null check catches a recycle
                        // that happened first.
                        synchronized (VideoRenderer.class) {
                            if (m_pg_bmp == null)
                                break;
                            ret = pfplayer.getWrapperObj().WrapperGetSubtitleBuffer(m_pg_bmp);
                        }
                        LogManager.WriteText("subtitle Thread =============" +ret);
                        
                        // Both results redraw with flag false and fetch again; ret is reset to 1
                        // so the outer loop condition still holds.
                        if (ret == 0 ||  ret == pfplayer.FILE_SEEK ) {
                            LogManager.WriteText("subtitle Thread continue" + ret +"<br/>");
                            m_PgView.drawbmp(m_pg_bmp, false);
                            ret = 1;
                            continue;
                        } 
                        
                        // FILE_PAUSE is negative, so after marking the subtitle as showing, the
                        // check below still ends the thread.
                        if(ret == pfplayer.FILE_PAUSE){
                            m_subtitleObj.setShowing(true);
                        }   

                        if (ret < 0 || m_pg_bmp == null) {
                            LogManager.WriteText("subtitle Thread break " +ret+"<br/>");
                            break;
                        }
                        // A positive result is a fresh subtitle: it is drawn with flag true, and
                        // ret becomes the display time counted down at the top of the next pass.
                        m_PgView.drawbmp(m_pg_bmp, true);
                        LogManager.WriteText("After Drawing m_pg_bmp");
                        synchronized (m_subtitleObj) {
                            m_subtitleObj.setDisplayTime(ret);
                            m_subtitleObj.setShowing(true);
                        }
                       
                       
                    }catch(Exception ex){
                        // Any exception in a pass ends the thread rather than retrying.
                        LogManager.WriteText("DVD Drawing Exeption Thread=> " + ex.toString());
                        break;
                    }
                }
                LogManager.WriteText("-------------------Subtitle Thread end<br/>");
            }
        });
        subtitleThread.start();
        LogManager.WriteText("End Run of VideoRenderer");
        return 1;

    }
    
    /**
     * Reads and writes through these two methods hold this instance's monitor.
     */
    public FilterState getState() {
        synchronized (this) {
            return state;
        }
    }

    public void setState(FilterState st) {
        synchronized (this) {
            state = st;
        }
    }
    /**
     * Only clears the showing flag, so the subtitle thread leaves its countdown at its next check;
     * no native pause is issued here.
     */
    public int Pause() 
    {
        synchronized (m_subtitleObj) 
        {
            m_subtitleObj.setShowing(false);
        }
        
        return 1;
    }
    /**
     * A display time of -1 skips the countdown entirely, so the next pass draws with flag false
     * and then fetches again.
     */
    public int SeekTo() {
        synchronized (m_subtitleObj) 
        
        {
            m_subtitleObj.setShowing(false);
            m_subtitleObj.setDisplayTime(-1);
        }
        return 1;
    }
    /**
     * Clearing the field ends the subtitle loop at its next condition check; the thread is not
     * interrupted, so it may first finish a sleep or a native fetch. OpenGL and the bitmap are
     * released separately by DestroyVideoRenderer.
     */
    public void Destroy()
    {
        try
        {
            if(subtitleThread!=null)
            {
                subtitleThread = null;
            }

        } 
        catch(Exception ex)
        {
            LogManager.WriteText(ex.toString());
        }
        
        
    }
}
