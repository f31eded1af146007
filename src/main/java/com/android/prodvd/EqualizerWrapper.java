package com.android.prodvd;

import android.media.audiofx.Equalizer;

/**
 * Switches an Equalizer on and off for DVD playback. The DVD audio track does not expose its
 * session, so the Equalizer is attached to session 0, the output mix.
 */
public class EqualizerWrapper {

	private Equalizer m_equalizer = null;

	public void enable() {
		// Made again on the first enable after a disable, since disable releases it and drops the
		// reference.
		if (m_equalizer == null)
			m_equalizer = new Equalizer(0, 0);
		m_equalizer.setEnabled(true);
	}

	public void disable() {
		if (m_equalizer != null) {
			m_equalizer.setEnabled(false);
			m_equalizer.release();
			m_equalizer = null;
		}
	}
}
