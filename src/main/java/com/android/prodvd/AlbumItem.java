package com.android.prodvd;

import android.graphics.Bitmap;

/**
 * One album of the music library: its name and its cover bitmap, shared with the album's tracks.
 */
public class AlbumItem {

	/**
	 * Starts as the library's unknown name, so an album read without a name still has one to show.
	 */
	private String albumName = ProDVD_FileSearch.m_Unknown;
	private Bitmap bmp = null;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public void setBitmap(Bitmap bmp) {
		this.bmp = bmp;
	}

	@Override
	protected void finalize() throws Throwable {
		// The bitmap is shared with the album's tracks, so it is dropped here, not recycled.
		bmp = null;
		super.finalize();
	}
}
