package com.android.prodvd;

/**
 * Callback for text subtitle lines: the line's HTML and the action, "show", or "" and "clear".
 */
interface updateDataListener 
{
	void OnUpdateDataListener(String text, String action);
}
