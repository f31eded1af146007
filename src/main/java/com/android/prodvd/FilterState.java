/*
 * Lifecycle states that renderers report through getState and listener callbacks.
 */
package com.android.prodvd;

enum FilterState {
	FilterState_None, FilterState_Init, FilterState_Run, FilterState_Pause, FilterState_Stop, FilterState_Destroy
}
