/*
 * Draws video frames on a GLSurfaceView by handing each frame to the pfplayer wrapper, with the
 * static lock guarding the play flag and surface setup. onSurfaceChanged stores the surface size
 * with the larger side as width, reinitializes GL and fires the panel's one-shot m_OnPlay
 * callback. onDrawFrame either handles a pending texture change and skips drawing that frame, or,
 * while playing, draws one frame. A negative draw result other than FILE_SEEK stops playback,
 * switches the panel to RENDERMODE_WHEN_DIRTY and, for the listed end codes, notifies the listener
 * and closes GL.
 */
package com.android.prodvd;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLVideoRenderer implements  GLSurfaceView.Renderer{

		private GLPanel glPanel;
		/**
		 * Set without taking the lock. The next onDrawFrame reads it under the lock, reinitializes
		 * GL instead of drawing, and clears it.
		 */
		private boolean changeTexture;
		private boolean isPlaying;
		/**
		 * Last result of drawVideoFrame. A negative value means a seek or the end of playback.
		 */
		private int hr;
		/**
		 * Both dimensions stay -1 until the first process call, which uses that pair to detect the
		 * first surface size.
		 */
		private int screenWidth;
		private  int screenHeight;
		/**
		 * Static, so every renderer instance shares it. It guards isPlaying, the changeTexture
		 * check and the whole of process.
		 */
		public static Object lock=new Object();
		PlaybackFinishedListener  m_videocomm=null;
		
		public  GLVideoRenderer(GLPanel panel){
			super();
			glPanel=panel;
			changeTexture=false;
			isPlaying=false;
			screenWidth=-1;
			screenHeight=-1;
		}
		
		public void setChangeTexture(boolean changeTexture) {
			this.changeTexture = changeTexture;
		}
		
		public void setPlaying(boolean isPl){
			
			synchronized(lock) {
				isPlaying  = isPl;
			}
		}
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			LogManager.WriteText("---------------------onSurfaceCreated()");
			pfplayer.getWrapperObj().closeOpenGL();
			pfplayer.getWrapperObj().initOpenGL();
		}

		public  void setMoviePadding(int left, int top, int w,int h)
		{
			pfplayer.getWrapperObj().originalPas(left, top, w,h);
		}
		public int getScreenWidth() {
			return screenWidth;
		}
		public int getScreenHeight() {
			return screenHeight;
		}
		public  void setOnPlayingEndDecectListener(PlaybackFinishedListener l){
		 
		     m_videocomm=l; 
		}
		
		/**
		 * Runs under lock from onSurfaceChanged. The dimensions are stored landscape, so a 480x800
		 * surface gives screenWidth 800 and screenHeight 480.
		 */
		public void process(int width,int height){
	 
			boolean isSetFullScreen=false;
			 // Only the first call sets the full-screen padding, because both dimensions are still
			 // -1 then.
			 if(screenHeight==-1&&screenWidth==-1){
		      isSetFullScreen=true;
		      }
		 
		 
		        if(width>height)
		        {	
		        	this.screenWidth=width;
		        	this.screenHeight=height;
		        }
		        else
		        {
		        	this.screenWidth=height;
		        	this.screenHeight=width;
		        }
		        
			 if(isSetFullScreen){
				  this.setMoviePadding(0,0,screenWidth,screenHeight);
			    	LogManager.WriteText("--process()"+this.screenWidth+"+=========="+this.screenHeight);
			 
			            }
				  pfplayer.getWrapperObj().closeOpenGL();
			      pfplayer.getWrapperObj().initOpenGL();
			      LogManager.WriteText("------------process()"+this.screenWidth+"+ =="+this.screenHeight);
	 
			 LogManager.WriteText("Killing texture");
			 
		     	// The callback gets the raw, unswapped width and height and is then cleared, so
		     	// later size changes do not call it again.
		     	if( glPanel.m_OnPlay != null) {
		     		    glPanel.m_OnPlay.MediaPlay(width,height);
				    	glPanel.m_OnPlay=null;
				    }
		     	
		     	// When reached through onSurfaceChanged, this lowers the priority of the GL
		     	// rendering thread itself.
		     	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			LogManager.WriteText("onSurfaceChanged()");
			gl.glViewport(0, 0, width, height);
			synchronized(lock) {
			    process(width,height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			
			synchronized(lock) {
				
				// A reinit request takes priority over drawing, and the frame is skipped.
				if(changeTexture){
					
					pfplayer.getWrapperObj().closeOpenGL();
					pfplayer.getWrapperObj().initOpenGL();
					changeTexture=false;
					return;
					
				} else {
				
				    if(!isPlaying)return; 
				 } 

				}
			
			// Drawing runs outside the lock, so setPlaying callers are not held up for the length
			// of a draw.
			try{
					hr=pfplayer.getWrapperObj().drawVideoFrame();
					if(hr<0)
					{
						LogManager.WriteText("Video Renderer Thread is Finish came flag is :"+hr);
						// A seek result counts as a normal frame, and playback goes on.
						if(hr==pfplayer.FILE_SEEK){
						   hr=1;
					    }
						else {
							// these codes stop playback and release the GL resources
							if(hr==pfplayer.END_OF_FILE || hr==pfplayer.FILE_STOP
									|| hr==pfplayer.FILE_FORCE_POST || hr == pfplayer.INVALID_STATE
									|| hr==pfplayer.FILE_ABORT || hr==pfplayer.FILE_PAUSE_AND_STOP){
							   if( m_videocomm!=null){
								   m_videocomm.SetPlayingInfo( FilterState.FilterState_Stop,pfplayer.StreamMediaType.VIDEO);
							   }
							   pfplayer.getWrapperObj().closeOpenGL();
						    }
							// Every other negative code stops continuous rendering and clears
							// isPlaying under the lock, so later onDrawFrame calls return early.
							hr=100;
							glPanel.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						    synchronized(lock) {
						        isPlaying=false;
						    }
						}
					}
				
			}catch(Exception e){
			}

		}

}
