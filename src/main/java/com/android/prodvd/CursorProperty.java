package com.android.prodvd;

class CursorProperty {
	public float currentToachX = -1;
	public float currentToachY = -1;
	public float lastToachX = -1;
	public float lastToachY = -1;
	public float audioValumeY;// for toch devices

	/**
	 * -1 means no card is active.
	 */
	public int currentMovieIndex = -1; // Индекс активной карточки (вывод
										// информации о фильме)
}
