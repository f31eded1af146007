/*
 * Mutable holder of touch, timing and check-state fields with starting defaults.
 */
package com.android.prodvd;

class syncclass
{
	 public int     secod;
     public boolean isTouch         = false;
     public int     maxSecond       = 10;
     public boolean taochDowdUp     = true;
     public int     checkState      = -1;   
}
