package com.android.prodvd;

/**
 * One SRT or SMI cue: start and end time in ms and its text. The text starts empty, since the SRT
 * parser appends each line to it.
 */
public class SubtitleItem {

	/**
	 * Both times are in ms and stay 0 until set, so an unset cue starts and ends at 0.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private String text = "";

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
