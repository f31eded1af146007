/*
 * Draws bitmaps on a SurfaceView by locking the holder's canvas, clearing it to transparent,
 * drawing and posting. drawbmp scales the src rectangle set by setSize into the dest rectangle set
 * by SetOrgRectange, so both must be set before it is called. drawVobSub draws unscaled at a given
 * position. surfaceChanged hands the new size once to the OnMuviePlay callback.
 */
package com.android.prodvd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

///<summary>
///The <see cref="Panel"> class.
///</summary>
public class Panel extends SurfaceView implements SurfaceHolder.Callback  {

	/**
	 * Both rectangles are replaced while holding the Panel's monitor.
	 */
	private  Rect  dest;
	private  Rect  src;
	private  OnMuviePlay  m_OnPlay;
	 
	/**
	 * Only the one-argument drawbmp uses this field, and surfaceDestroyed clears it.
	 */
	Canvas  canvas;
	 
	public void SetOnPlay( OnMuviePlay l){
           m_OnPlay=l;		
		}
	 
	/**
	 * Takes a width and height, not edges, so (10,20,300,200) gives Rect(10,20,310,220).
	 */
	public  void  SetOrgRectange(int l,int t,int w,int h){
		   
		synchronized(this){
		   dest =  new Rect(l,t,w+l,h+t);
		}
		
	}
	
	public  void  setSize(int w,int h){
    LogManager.WriteText("===Before  Editing  w="+w+"=====Heiht = "+h);
	synchronized(this){
	    // Covers the whole source bitmap, so a 720x480 frame gives Rect(0,0,720,480).
	    src =  new Rect(0,0,w,h);;
	 }
	}
	
    public Panel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }
    
    public void   Init(){
    	getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().setSizeFromLayout();
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public Panel(Context context, AttributeSet attrs, int defstyle)
    {
        super(context, attrs,defstyle);
        Init();
        // Only this constructor puts the surface in the media overlay layer, above a regular
        // SurfaceView in the same window.
        setZOrderMediaOverlay(true);
    }
    public Panel(Context context)
    {
        super(context);
        Init();
    }


  /**
   * As a synchronized method it holds the same monitor as setSize and SetOrgRectange.
   */
  public synchronized int  drawVobSub(Bitmap bmp, boolean  ispg,float top,float left ) throws Exception{
           
	    Canvas canvas = getHolder().lockCanvas();
	    try {
           synchronized (getHolder())  {
	            // Clearing to transparent erases the previous image even when ispg is false or bmp
	            // is null, leaving the surface empty.
	            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
	            if (ispg&&bmp!=null)
	            {
	                   canvas.drawBitmap(bmp,left, top, null);
	            }
	       }
	    } finally {
	     if (canvas != null)
	         getHolder().unlockCanvasAndPost(canvas);
	    }
         return 1;
	}
 
    public  int drawbmp(Bitmap bmp,boolean  ispg ) throws Exception{

        
    	 Canvas canvas = getHolder().lockCanvas();
    	 try {
    	  synchronized (getHolder())  {
	            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR );
	            if (ispg&&bmp!=null)
	            {
	            	   
	                  // Scales the whole source into dest, for example 720x480 into
	                  // Rect(0,60,800,540).
	                  canvas.drawBitmap(bmp, src, dest, null);
	            }
	       }
    	 } finally {
	      if (canvas != null)
	          getHolder().unlockCanvasAndPost(canvas);
    	 }
          return 1;
	}
	
    public  int drawbmp(Bitmap bmp) throws Exception{
            
	        canvas  = getHolder().lockCanvas();
	        try {
             synchronized (getHolder())  {
            	  
            	 // The surface is cleared only when dest starts more than 3 pixels from the top or
            	 // left edge, so areas outside dest are reset. Otherwise the frame is drawn
            	 // straight over the old one.
            	 if(dest.top>3 ||dest.left>3 ) canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR );
		         canvas.drawBitmap(bmp, src, dest, null);
	        }
	        } finally {
	      if (canvas != null)
	          getHolder().unlockCanvasAndPost(canvas);
	        }
          return 1;
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 
		// Fires once. Later size changes do not call the callback again.
		if(m_OnPlay!=null){
	    	 	m_OnPlay.MediaPlay(width, height);
	    	 	m_OnPlay=null;
	    		
	        }
			
		}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 
		 
		 canvas=null;
		 
	}
	
}
