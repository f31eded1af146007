package com.android.prodvd;

/**
 * Callback told that a renderer's stream (0 video, 1 audio) has reached the given filter state.
 */
interface PlaybackFinishedListener {

	void SetPlayingInfo(FilterState state, int streamType);

}
