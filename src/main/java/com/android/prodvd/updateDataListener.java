package com.android.prodvd;

/**
 * Callback fired when data under parentId changes; sender identifies the source.
 */
interface updateDataListener 
{
	void OnUpdateDataListener(String parentId, String sender);
}
