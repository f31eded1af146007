/*
 * Names the active subtitle tool: main, file selection, font, or none.
 */
package com.android.prodvd;

enum SrtTools {
	SrtTools_None, 
	SrtTools_Main, 
	SrtTools_SrtFileSelection, 
	SrtTools_SrtFont
}
