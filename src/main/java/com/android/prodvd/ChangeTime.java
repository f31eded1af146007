package com.android.prodvd;

class ChangeTime
{
	long[] m_CurrentPositionInfo=new long[2]; 
	boolean isClickTouch=false;
	/**
	 * Starts at 1000000 until a real elapsed value is stored.
	 */
	public int elapsed=1000000;
}
