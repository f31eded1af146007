/*
 * Callback that UpdateTimeControl runs once a second while its timer runs.
 */
package com.android.prodvd;

interface UpdateTimeListener
{
	void UpdateTime();
}
