/*
 * A callback pair that answers yes or no for a format string and for an indexed item name.
 */
package com.android.prodvd;

interface CompareFormatsListener
{
	boolean getCompareFormats(String formatStr);
	boolean getCompareIsFolder(int index,String itemName);
}
