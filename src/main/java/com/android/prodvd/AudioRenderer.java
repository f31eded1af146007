/*
 * Plays PCM audio decoded by the native wrapper through an AudioTrack on a worker thread. start
 * fetches the first buffer, which fills info with the format, builds the track and then loops: it
 * writes a buffer and fetches the next until the wrapper returns a stop code or start runs again.
 * Stops are reported through m_State and, when a listener is set, through SetPlayingInfo. pause,
 * stop and getState guard m_State with the instance lock.
 */
package com.android.prodvd;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioRenderer {

	FilterState m_State = FilterState.FilterState_Stop;
	/**
	 * The wrapper fills info on each fetch: [0] is the byte count in buffer to write, [1] is the
	 * channel count (1 means mono, any other value stereo) and [2] is the sample rate.
	 */
	static int[] info = new int[3];
	/**
	 * The buffer is static, so every instance hands the same array to the wrapper.
	 */
	private static byte[] buffer = new byte[192001];
	private AudioTrack soundPlayer;
	/**
	 * It is volatile so that a running worker sees at once when start replaces it.
	 */
	private volatile Thread audioThread = null;
	PlaybackFinishedListener audioComm = null;

	public AudioRenderer() {
		m_State = FilterState.FilterState_None;
		LogManager.WriteText("SetConstructor into Audio Renderer");
	}

	public void setOnPlayingEndDecectListener(PlaybackFinishedListener audioComm) {
		this.audioComm = audioComm;
	}

	public void initAudioRenderer() {
		m_State = FilterState.FilterState_Init;
	}

	public void start() {

		LogManager.WriteText("Begin Start of AudioRenderer...");

		// Replacing audioThread makes any older thread fail its currentThread == audioThread check
		// and leave its loops; the new thread waits for it to end before it takes the track.
		final Thread previous = audioThread;
		if (audioThread != null)
			audioThread = null;

		m_State = FilterState.FilterState_Run;

		audioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread currentThread = Thread.currentThread();
				LogManager.WriteText(" begin Thread func Into AudioRenderer ----------------1");
				try {
					if (previous != null)
						previous.join();
				} catch (InterruptedException e) {
				}
				// After the old thread has joined, the track it left behind is released, so only
				// one thread owns soundPlayer.
				if (soundPlayer != null) {
					soundPlayer.release();
					soundPlayer = null;
				}

				int n1 = 1;
				// This loop only fetches the first buffer, so that info holds the format before
				// the track is built; it ends with break on the first non-negative count.
				while (currentThread == audioThread && soundPlayer == null) {
					LogManager.WriteText(" before  WrapperGetAudioBuffer  ----------------2");
					n1 = pfplayer.getWrapperObj().WrapperGetAudioBuffer(info,
							buffer);
					LogManager.WriteText(" after WrapperGetAudioBuffer ----------------2");
					// -11: no data yet, try again
					if (n1 == pfplayer.FILE_SEEK)
						continue;
					// Any other negative code before playback ends the thread and reports Stop,
					// and no track is built.
					if (n1 < 0) {
						synchronized (AudioRenderer.this) {
							if (audioComm != null) {
								audioComm.SetPlayingInfo(
										FilterState.FilterState_Stop, pfplayer.StreamMediaType.AUDIO);
							}
							m_State = FilterState.FilterState_Stop;
						}
						soundPlayer = null;
						LogManager
								.WriteText("End Thread func Into AudioRenderer ");
						return;
					}
					break;
				}

				if (currentThread == audioThread) {
					if (soundPlayer == null) {
						// The minimum size depends on the rate and the channel count, so it is
						// computed from the info of the first buffer.
						int minBufferSize = AudioTrack.getMinBufferSize(info[2],
								info[1] == 1 ? AudioFormat.CHANNEL_OUT_MONO
										: AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_16BIT);
						LogManager.WriteText("%%%%%%%%%%%% audio Buffer "
								+ minBufferSize);
						soundPlayer = new AudioTrack(
								AudioManager.STREAM_MUSIC,
								info[2],
								info[1] == 1 ? AudioFormat.CHANNEL_OUT_MONO
										: AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
								AudioTrack.MODE_STREAM);
					}
					try {
						if (soundPlayer != null)
							soundPlayer.play();
					} catch (Exception ex) {
						LogManager.WriteText("soundPlayer.play   ");
						synchronized (AudioRenderer.this) {
							m_State = FilterState.FilterState_Stop;
						}
						if (audioComm != null) {
							audioComm.SetPlayingInfo(
									FilterState.FilterState_Stop, pfplayer.StreamMediaType.AUDIO);
						}
						return;
					}
					// n starts at 1 so that the first pass writes the buffer already fetched. For
					// example, fetches of 4096, -11, 4096 and then END_OF_FILE write twice: -11
					// skips the write but keeps the loop going.
					int n = 1;
					do {
						if (n >= 0) {
							if (soundPlayer != null)
								soundPlayer.write(buffer, 0, info[0]);
						}
						n = pfplayer.getWrapperObj().WrapperGetAudioBuffer(
								info, buffer);

					} while (currentThread == audioThread && (n >= 0 || n == pfplayer.FILE_SEEK));
					try {
						if (soundPlayer != null) {
							soundPlayer.stop();
							soundPlayer.flush();
							soundPlayer.release();
							soundPlayer.reloadStaticData();
							soundPlayer = null;
						}
						// Only these codes report Stop; a thread that leaves the loop because
						// start replaced it ends without telling the listener.
						if (n == pfplayer.END_OF_FILE || n == pfplayer.FILE_STOP || n == pfplayer.FILE_FORCE_POST || n == pfplayer.INVALID_STATE
								|| n == pfplayer.FILE_ABORT || n == pfplayer.FILE_PAUSE_AND_STOP) {
							synchronized (AudioRenderer.this) {
								if (audioComm != null) {
									audioComm
											.SetPlayingInfo(
													FilterState.FilterState_Stop,
													pfplayer.StreamMediaType.AUDIO);
								}
								m_State = FilterState.FilterState_Stop;
							}
						}
					} catch (Exception ex) {
						LogManager
								.WriteText(" Exception func Into AudioRenderer ");
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						;
					}
					LogManager.WriteText("Exit Number value======" + n);
					LogManager.WriteText("End Thread func Into AudioRenderer ");
					return;
				}
			}
		});
		audioThread.start();
		LogManager.WriteText("Audio Renderer started");
	}

	/**
	 * Pause only records the state for getState and leaves the track and the worker thread alone.
	 */
	public void pause() {

		LogManager.WriteText("Begin Pause of AudioRenderer...");

		synchronized (this) {
			m_State = FilterState.FilterState_Pause;
		}
	}

	/**
	 * Stop records the state under the lock and halts the current track, but leaves audioThread as
	 * it is.
	 */
	public void stop() {

		LogManager.WriteText("Begin Stop of AudioRenderer...");

		synchronized (this) {
			m_State = FilterState.FilterState_Stop;
		}
		if (soundPlayer != null)
			soundPlayer.stop();

	}

	/**
	 * Destroy stops and flushes the track and drops the reference; an exception from the track is
	 * only logged.
	 */
	public void destroy() {
		try {
			if (soundPlayer != null) {
				soundPlayer.stop();
				soundPlayer.flush();
				soundPlayer = null;
			}
		} catch (Exception ex) {
			LogManager.WriteText("Can't  delete SountPlay is null");
		}
	}

	public FilterState getState() {
		synchronized (this) {
			return m_State;
		}
	}
}
