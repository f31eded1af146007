package com.android.prodvd;

/**
 * Callback told which position is playing and in what filter state.
 */
interface PlaybackFinishedListener {

	void SetPlayingInfo(FilterState state, int position);

}
