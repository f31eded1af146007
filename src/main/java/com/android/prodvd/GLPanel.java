/*
 * A GL surface view that installs a GLVideoRenderer bound to itself when built, and redraws only
 * on request. getVideoRender exposes that renderer, setMoviePadding forwards to it, and SetOnPlay
 * stores a playback callback.
 */
package com.android.prodvd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLPanel extends GLSurfaceView 
{
	private GLVideoRenderer ren;
	public OnMuviePlay m_OnPlay;
	
	public GLPanel(Context context, AttributeSet attrs)
	{		
		super(context,attrs);
		setRenderer();
	}
	public void  SetOnPlay(OnMuviePlay onPlay)
	{
		m_OnPlay=onPlay;
	}
	
	private void setRenderer()
	{
		ren = new GLVideoRenderer(this);
		setRenderer(ren);
		requestFocus();
		// GLSurfaceView accepts setRenderMode only after setRenderer, so this order is required.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	GLVideoRenderer getVideoRender() {
		return ren;
	}

	public void setMoviePadding(int left, int top, int w, int h) 
	{
		ren.setMoviePadding(left, top, w, h);
	}	
}
