/*
 * Callback that receives a surface's width and height once its size is known.
 */
package com.android.prodvd;

interface OnMuviePlay {

	void MediaPlay(int w,int h);
	
}
