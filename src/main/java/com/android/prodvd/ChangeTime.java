package com.android.prodvd;

class ChangeTime
{
	long[] m_CurrentPositionInfo=new long[2]; 
	boolean isClickTouch=false;
	/**
	 * Position units per second: 1000000 for the engine's positions, 1000 for the MediaPlayer's.
	 */
	public int unitsPerSecond=1000000;
}
